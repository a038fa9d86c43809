/*
 * Shows an order that is in progress: its selected proposal's station, visit date, offered price,
 * duration, and job and part rows with totals. onCreateView reads the distance and order id from
 * the activity intent, posts a GetOrderInfoById request on the event bus and returns the empty
 * layout. When the OnOrderByIdEvent arrives, onOrderById stores the order and proposal and calls
 * initData. initData lets a StationInfoCardView draw the station, fills the rest, and attaches
 * handlers that read offerInfo when they fire.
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

public class ViewOrderProcessFragment extends AbstractAppFragment {

    /**
     * The key strings match those in ViewOrderInspectedFragment, so the same intent extras work
     * for either screen.
     */
    public static final String DISTANCE_KEY = "d_k";
    public static final String ORDER_ID_KEY = "o_i_k";

    private View rootView;
    private TextView timeView;
    private TextView dateTimeView;
    private TextView approxPriceView;
    private TextView minPrice;
    private LinearLayout jobsContainer;
    private LinearLayout partsContainer;
    /**
     * Draws the station; initData fills it and makes its address container open the map.
     */
    private StationInfoCardView stationInfoCardView;
    private ProposalInfo offerInfo;
    private double distance;
    private OrderInfo orderInfo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_order_process_fr, container, false);
        timeView = (TextView) rootView.findViewById(R.id.date_time);
        dateTimeView = (TextView) rootView.findViewById(R.id.date_time);
        approxPriceView = (TextView) rootView.findViewById(R.id.aprox_price);
        minPrice = (TextView) rootView.findViewById(R.id.price);
        jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
        partsContainer = (LinearLayout) rootView.findViewById(R.id.parts_container);
        stationInfoCardView = (StationInfoCardView) rootView.findViewById(R.id.station_info);

        ((TextView) rootView.findViewById(R.id.first_label)).setText(getString(R.string.offered_price_on_process_view));
        ((TextView) rootView.findViewById(R.id.second_label)).setText(getString(R.string.repair_time_on_process_view));

        // Defaults to 0 when the extra is missing.
        distance = getActivity().getIntent().getDoubleExtra(DISTANCE_KEY,  0);

        // The reply comes back asynchronously through onOrderById, so the layout stays empty until
        // then.
        GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);

        rootView.findViewById(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a non-null order has set offerInfo.
                if(offerInfo != null) {
                    startPriceHistory(offerInfo.getRequestId());
                }
            }
        });

        return rootView;
    }

    /**
     * Runs when an OnOrderByIdEvent is posted on a bus this fragment is registered with; a null
     * order changes nothing.
     */
    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        this.orderInfo = ev.getInfo();
        if(orderInfo != null) {
            offerInfo = orderInfo.getSelectedProposal();
            // For code 1042 the title is the localized order string followed by " #1042".
            getActionBarActivity().setTitle(getString(R.string.order) + " #" + orderInfo.getCode());
            initData();
        }
    }

    /**
     * Requires a non-null offerInfo with a station; the card receives the already formatted
     * distance string.
     */
    private void initData() {
        stationInfoCardView.fillData(offerInfo.getStation());
        stationInfoCardView.setDistance(DistanceUtilities.convertDistanceToString(distance));

        // Only the address container opens the map; the rest of the card opens the station screen
        // through the handler set below.
        stationInfoCardView.getAddressContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStationMap();
            }
        });

        // Without a visit date the label keeps its layout text.
        if(offerInfo.getVisitDate() != null) {
            dateTimeView.setText(DateUtils.formatUserFriendly(offerInfo.getVisitDate()));
        }
        ((TextView) rootView.findViewById(R.id.price)).setText(PricesUtilities.convertPriceToString(offerInfo.getProposalPrice()));

        ((TextView) rootView.findViewById(R.id.right_info)).setText(offerInfo.getWorkDuration() + " "
                + getResources().getQuantityString(R.plurals.days_plurals, offerInfo.getWorkDuration()));

        // The section totals are summed from the rows and are separate from the proposal price set
        // above.
        viewJobs();
        viewParts();

        // R.id.station_info is the card view itself, so this handler covers taps on the card
        // outside its address container and sends the station and distance under
        // ViewStationFragment's keys.
        rootView.findViewById(R.id.station_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewStationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable( ViewStationFragment.STATION_KEY, offerInfo.getStation());
                intent.putExtras(bundle);
                intent.putExtra(ViewStationFragment.DISTANCE_KEY, distance);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the literal key "station_key" rather than any constant in these fragments.
     */
    public void startStationMap() {
        Intent intent = new Intent(getActivity(), MapStationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("station_key", offerInfo.getStation());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Add jobs views to layout
     */
    private void viewJobs() {
        // Clearing keeps a repeated response from duplicating rows.
        jobsContainer.removeAllViews();
        // Stays 0 for a null or empty job list, which still sets the total label to the formatted
        // zero.
        double price = 0;
        if (offerInfo.getDetails().getJobs() != null && offerInfo.getDetails().getJobs().size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (ProposalDetails.RepairingJobs jobInfo : offerInfo.getDetails().getJobs()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(jobInfo.job.getName());
                // Costs of 1200 and 800 add up to 2000.
                price += jobInfo.cost;
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString( jobInfo.cost));
                // The tag keeps the job model on its row.
                root.setTag(jobInfo);
                jobsContainer.addView(root);
            }
        }
        ((TextView) rootView.findViewById(R.id.works_total_price)).setText(PricesUtilities.convertPriceToString(price));
    }

    /**
     * Add parts views to layout
     */
    private void viewParts() {
        // Parts reuse the job row layout.
        partsContainer.removeAllViews();
        double price = 0;
        if (offerInfo.getDetails().getRepairParts() != null && offerInfo.getDetails().getRepairParts().size() > 0) {
            // The section's visibility is set in both branches, so a later response can show it
            // again after hiding it.
            rootView.findViewById(R.id.parts).setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (RepairParts part : offerInfo.getDetails().getRepairParts()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(part.getName());
                // Part prices of 250 and 100 give a total of 350.
                price += part.getPrice();
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(part.getPrice()));
                root.setTag(part);
                partsContainer.addView(root);
            }
        } else {
            // With no parts the whole parts section is GONE, though its total label is still set
            // to the formatted zero.
            rootView.findViewById(R.id.parts).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.parts_price)).setText(PricesUtilities.convertPriceToString(price));
    }

}
