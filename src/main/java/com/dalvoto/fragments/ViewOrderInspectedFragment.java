/*
 * Shows one order's selected proposal: the station, the visit date, the offered price, the repair
 * duration, and the job and part rows with their totals. onCreateView binds the views, reads the
 * distance and order id from the hosting activity's intent, posts a GetOrderInfoById request on
 * the event bus and returns the layout with no order data in it. The data arrives later in
 * onOrderById, which stores the order and its selected proposal in fields and calls initData to
 * fill the views and attach click handlers. Each handler reads the offerInfo field when it fires,
 * so it always acts on the proposal from the latest non-null response.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.activities.ViewStationActivity;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.model.AverageRating;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.RepairParts;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

public class ViewOrderInspectedFragment extends AbstractAppFragment {

    /**
     * Intent extra keys for the distance (a double) and the order id (a string); the strings match
     * those in ViewOrderProcessFragment, so one intent can launch either screen.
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
    private TextView stationName;
    private RatingBar stationRating;
    private TextView stationDist;
    private TextView stationAddress;
    private ImageView stationImageView;
    private ProposalInfo offerInfo;
    /**
     * Distance to the station as passed in the intent; it is only formatted for display and
     * forwarded to the station screen, never recomputed here.
     */
    private double distance;
    private OrderInfo orderInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_order_inspected_layout, container, false);
        timeView = (TextView) rootView.findViewById(R.id.date_time);
        dateTimeView = (TextView) rootView.findViewById(R.id.date_time);
        approxPriceView = (TextView) rootView.findViewById(R.id.aprox_price);
        minPrice = (TextView) rootView.findViewById(R.id.price);
        jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
        partsContainer = (LinearLayout) rootView.findViewById(R.id.parts_container);
        stationName = (TextView) rootView.findViewById(R.id.proposal_station_name);
        stationRating = (RatingBar) rootView.findViewById(R.id.proposal_station_rating);
        stationDist = (TextView) rootView.findViewById(R.id.proposal_station_dist);
        stationAddress = (TextView) rootView.findViewById(R.id.station_address);
        stationImageView = (ImageView) rootView.findViewById(R.id.proposal_item_image);

        ((TextView) rootView.findViewById(R.id.first_label)).setText(getString(R.string.offered_price));
        ((TextView) rootView.findViewById(R.id.second_label)).setText(getString(R.string.repair_time));

        // A missing extra yields 0, so the distance label then shows the formatted zero.
        distance = getActivity().getIntent().getDoubleExtra(DISTANCE_KEY,  0);

        // Only the order id from the intent goes into the request; the reply is handled
        // asynchronously by onOrderById, so nothing order-specific is drawn here.
        GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);

        rootView.findViewById(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offerInfo stays null until a response with a non-null order arrives, so taps
                // before then do nothing.
                if(offerInfo != null) {
                    startPriceHistory(offerInfo.getRequestId());
                }
            }
        });

        return rootView;
    }

    /**
     * Otto calls this when an OnOrderByIdEvent is posted on a bus this fragment is registered
     * with; a null order leaves the screen and any earlier proposal untouched.
     */
    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        this.orderInfo = ev.getInfo();
        if(orderInfo != null) {
            offerInfo = orderInfo.getSelectedProposal();
            // With order code 1042 the title reads the localized order string followed by "
            // #1042".
            getActionBarActivity().setTitle(getString(R.string.order) + " #" + orderInfo.getCode());
            initData();
        }
    }

    /**
     * Requires a non-null offerInfo whose station and address are non-null; only the rating and
     * photo get null checks.
     */
    private void initData() {
        stationName.setText(offerInfo.getStation().getName());
        stationAddress.setText(offerInfo.getStation().getAddress().toString());

        //setting rating value to view
        AverageRating ratingval = offerInfo.getStation().getRating();
        // With no rating the bar keeps its layout default; otherwise the average is truncated, so
        // 4.7 sets progress 4.
        if(ratingval != null) {
            stationRating.setProgress((int) ratingval.getAverage());
        }

        // Picasso loads the photo asynchronously into the view; with no photo the image is set to
        // GONE, so it takes no space.
        if(offerInfo.getStation().getPhoto() != null) {
            String url = offerInfo.getStation().getPhoto().getUrl();
            Picasso.with(getActivity()).load(url).into(stationImageView);
        } else {
            stationImageView.setVisibility(View.GONE);
        }

        // With no visit date the label keeps whatever text the layout gave it.
        if(offerInfo.getVisitDate() != null) {
            dateTimeView.setText(DateUtils.formatUserFriendly(offerInfo.getVisitDate()));
        }

        stationDist.setText(DistanceUtilities.convertDistanceToString(distance));

        ((TextView) rootView.findViewById(R.id.price)).setText(PricesUtilities.convertPriceToString(offerInfo.getProposalPrice()));

        ((TextView) rootView.findViewById(R.id.right_info)).setText(offerInfo.getWorkDuration() + " "
                + getResources().getQuantityString(R.plurals.days_plurals, offerInfo.getWorkDuration()));

        // Set distance to stations
        stationDist.setText(DistanceUtilities.convertDistanceToString(distance));

        // Each list builds its own total from its rows, so these totals can differ from the
        // proposal price shown above.
        viewJobs();
        viewParts();

        // The distance and address labels both open the map for the station of the current
        // offerInfo.
        stationDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStationMap();
            }
        });

        stationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStationMap();
            }
        });

        // Passes the station under ViewStationFragment.STATION_KEY and the distance under its
        // DISTANCE_KEY, the keys that fragment reads in onCreateView.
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
     * The station goes in under the literal key "station_key", which differs from every key
     * constant in these fragments.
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
        // Clearing first means a repeated response replaces the rows instead of adding duplicates.
        jobsContainer.removeAllViews();
        // Starts at 0 and stays there when there are no jobs, so the total label then shows the
        // formatted zero.
        double  price = 0;
        // A null list and an empty list both skip the loop; getDetails() itself is assumed
        // non-null.
        if (offerInfo.getDetails().getJobs() != null && offerInfo.getDetails().getJobs().size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (ProposalDetails.RepairingJobs jobInfo : offerInfo.getDetails().getJobs()) {
                // Inflated without a parent, so addView gives the row the container's default
                // layout params.
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(jobInfo.job.getName());
                // Costs of 1500 and 700 give a total of 2200.
                price += jobInfo.cost;
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(jobInfo.cost));
                // The tag keeps the job model with its row.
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
        // Works like viewJobs and reuses the job row layout; unlike the process screen, the parts
        // section stays visible when there are no parts.
        partsContainer.removeAllViews();
        double price = 0;
        if (offerInfo.getDetails().getRepairParts() != null && offerInfo.getDetails().getRepairParts().size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (RepairParts part : offerInfo.getDetails().getRepairParts()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(part.getName());
                // Part prices of 300 and 450 give a parts total of 750.
                price += part.getPrice();
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(part.getPrice()));
                root.setTag(part);
                partsContainer.addView(root);
            }
        }
        ((TextView) rootView.findViewById(R.id.parts_price)).setText(PricesUtilities.convertPriceToString(price));
    }

}
