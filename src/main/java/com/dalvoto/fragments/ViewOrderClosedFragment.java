/*
 * Shows a closed order through its selected proposal: the station card, visit date, offered price,
 * repair time, and the lists of jobs and parts with their totals. onCreateView binds the views,
 * reads the distance and the order id from the hosting activity's intent, and posts an order
 * request on the event bus. The answer arrives in onOrderById, which stores the order and its
 * selected proposal and then calls initData, which fills the views through viewJobs and viewParts.
 * offerInfo is the state they all share, and the click handlers read it too, so nothing can be
 * filled or opened before that answer arrives.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.activities.ViewStationActivity;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.customview.StationInfoCardView;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.RepairParts;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

public class ViewOrderClosedFragment extends AbstractAppFragment {

    /**
     * Intent extra keys. ORDER_ID_KEY holds the order id string, and DISTANCE_KEY holds a double
     * that is also passed on to the station details screen.
     */
    public static final String ORDER_ID_KEY = "o_i_k";
    public static final String DISTANCE_KEY = "d_k";

    private View rootView;
    private TextView timeView;
    private TextView dateTimeView;
    private TextView approxPriceView;
    private TextView minPrice;
    private LinearLayout jobsContainer;
    private LinearLayout partsContainer;
    /**
     * Both are null until the order response arrives; offerInfo is the order's selected proposal,
     * and every fill step and click handler here reads it.
     */
    private OrderInfo orderInfo;
    private ProposalInfo offerInfo;
    private StationInfoCardView stationInfoCardView;
    private double distance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_order_closed_fr, container, false);
        timeView = (TextView) rootView.findViewById(R.id.date_time);

        dateTimeView = (TextView) rootView.findViewById(R.id.date_time);
        approxPriceView = (TextView) rootView.findViewById(R.id.aprox_price);
        minPrice = (TextView) rootView.findViewById(R.id.price);
        jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
        partsContainer = (LinearLayout) rootView.findViewById(R.id.parts_container);
        stationInfoCardView = (StationInfoCardView) rootView.findViewById(R.id.station_info);

        ((TextView) rootView.findViewById(R.id.first_label)).setText(getString(R.string.offered_price_on_archive_view));

        ((TextView) rootView.findViewById(R.id.second_label)).setText(getString(R.string.repair_time_on_archive_view));

        // getDoubleExtra returns 0 when the extra is missing, so the station card then shows the
        // converted text for a zero distance.
        distance = getActivity().getIntent().getDoubleExtra(DISTANCE_KEY, 0);

        // The answer comes back later to onOrderById, so the views keep their layout defaults
        // until then.
        GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);
        rootView.findViewById(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the response does nothing. The history is keyed by the proposal's
                // request id, not by the order id.
                if (offerInfo != null) {
                    startPriceHistory(offerInfo.getRequestId());
                }
            }
        });
        return rootView;
    }

    /**
     * Event bus handler for the order response. A null info still overwrites orderInfo, but
     * offerInfo and the views keep what they had.
     */
    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        orderInfo = ev.getInfo();
        if (orderInfo != null) {
            // offerInfo must be set before initData, because initData and the row builders read
            // only offerInfo.
            offerInfo = orderInfo.getSelectedProposal();
            getActionBarActivity().setTitle(getString(R.string.order) + " #" + orderInfo.getCode());
            initData();
        }
    }

    /**
     * Requires offerInfo to have a station and details. The work duration is used both as the
     * number shown and as the plural quantity, so 3 gives "3 " followed by the plural form for
     * three.
     */
    private void initData() {
        stationInfoCardView.fillData(offerInfo.getStation());
        stationInfoCardView.setDistance(DistanceUtilities.convertDistanceToString(distance));
        stationInfoCardView.getAddressContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStationMap();
            }
        });

        // With no visit date, the date text keeps whatever the layout holds.
        if (offerInfo.getVisitDate() != null) {
            dateTimeView.setText(DateUtils.formatUserFriendly(offerInfo.getVisitDate()));
        }

        ((TextView) rootView.findViewById(R.id.price)).setText(PricesUtilities.convertPriceToString(offerInfo.getProposalPrice()));
        ((TextView) rootView.findViewById(R.id.right_info)).setText(offerInfo.getWorkDuration() + " " + getResources().getQuantityString(R.plurals.days_plurals, offerInfo.getWorkDuration()));
        // Each builder clears its container first, so a repeated response replaces the rows
        // instead of adding a second copy.
        viewJobs();
        viewParts();
        // A tap on the whole card opens station details, while the address container inside it
        // opens the map, as set above.
        rootView.findViewById(R.id.station_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), ViewStationActivity.class);
                Bundle b = new Bundle();
                // The station travels as a Serializable extra, and the distance is sent on under
                // the same DISTANCE_KEY this screen read it from.
                b.putSerializable("s_k", offerInfo.getStation());
                in.putExtras(b);
                in.putExtra(DISTANCE_KEY, distance);
                startActivity(in);
            }
        });
    }

    /**
     * Reads offerInfo, so it works only after the order response has arrived.
     */
    public void startStationMap() {
        Intent in = new Intent(getActivity(), MapStationActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("station_key", offerInfo.getStation());
        in.putExtras(b);
        startActivity(in);
    }

    /**
     * Adds one row per job and sums the costs as it goes. For example, costs 100.0 and 250.5 give
     * two rows and a total of 350.5. A null or empty list gives no rows and a total of 0.0.
     * getDetails() must not be null.
     */
    private void viewJobs() {
        jobsContainer.removeAllViews();
        double price = 0.0;
        if (offerInfo.getDetails().getJobs() != null && offerInfo.getDetails().getJobs().size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (ProposalDetails.RepairingJobs jobInfo : offerInfo.getDetails().getJobs()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(jobInfo.job.getName());
                price += jobInfo.cost;
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(jobInfo.cost));
                // The row keeps its model object as its tag.
                root.setTag(jobInfo);
                jobsContainer.addView(root);
            }
        }
        ((TextView) rootView.findViewById(R.id.works_total_price)).setText(PricesUtilities.convertPriceToString(price));
    }

    /**
     * Works like viewJobs for parts, but it also shows or hides the parts section. The parts total
     * is set in both branches, so it reads 0.0 when there are no parts.
     */
    private void viewParts() {
        partsContainer.removeAllViews();
        double price = 0.0;
        if (offerInfo.getDetails().getRepairParts() != null && offerInfo.getDetails().getRepairParts().size() > 0) {
            // Made visible explicitly because an earlier response may have hidden it.
            rootView.findViewById(R.id.parts).setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (RepairParts repairParts : offerInfo.getDetails().getRepairParts()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(repairParts.getName());
                price += repairParts.getPrice();
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(repairParts.getPrice()));
                root.setTag(repairParts);
                partsContainer.addView(root);
            }
        } else {
            // A later response with parts shows it again above.
            rootView.findViewById(R.id.parts).setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.parts_price)).setText(PricesUtilities.convertPriceToString(price));
    }
}
