/*
 * Shows an order whose proposal has already been accepted, loaded by id rather than passed in
 * whole. onCreateView reads the order id and the distance from the hosting activity's intent and
 * posts GetOrderInfoById. Nothing is filled in until the Otto bus delivers OnOrderByIdEvent.
 * onOrderById then takes the order's selected proposal, sets the title to the order code and calls
 * initData, which fills the station card, visit date, price, duration and job and part rows.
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

public class ViewOrderAcceptedFragment extends AbstractAppFragment {

    public static final String ORDER_ID_KEY="o_i_k";
    /**
     * Read from this screen's intent, and the same string is passed as the distance key to
     * ViewStationActivity.
     */
    public static final String DISTANCE_KEY="d_k";

    private View rootView;
    private TextView timeView;
    private TextView dateTimeView;
    private TextView approxPriceView;
    private TextView minPrice;
    private LinearLayout jobsContainer;
    private LinearLayout partsContainer;

    /**
     * Stays null until the first order arrives, so the price history button does nothing before
     * then.
     */
    private ProposalInfo offerInfo;

    private OrderInfo orderInfo;

    private StationInfoCardView stationInfoCardView;

    /**
     * Defaults to 0 when the intent has no DISTANCE_KEY extra; it is shown on the station card and
     * forwarded to ViewStationActivity.
     */
    private double distance;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.view_order_inspection_layout,container,false);
        timeView=(TextView)rootView.findViewById(R.id.date_time);
        dateTimeView=(TextView)rootView.findViewById(R.id.date_time);
        approxPriceView=(TextView)rootView.findViewById(R.id.aprox_price);
        minPrice=(TextView)rootView.findViewById(R.id.price);
        jobsContainer=(LinearLayout)rootView.findViewById(R.id.jobs_container);
        partsContainer=(LinearLayout)rootView.findViewById(R.id.parts_container);
        stationInfoCardView=(StationInfoCardView)rootView.findViewById(R.id.station_info);
        ((TextView)rootView.findViewById(R.id.first_label)).setText(getString(R.string.offered_price_on_station_wait_view));
        ((TextView)rootView.findViewById(R.id.second_label)).setText(getString(R.string.repair_time_on_station_wait_view));
        distance=getActivity().getIntent().getDoubleExtra(DISTANCE_KEY,0);
        // The reply arrives as OnOrderByIdEvent and is handled by onOrderById, which fills the
        // screen.
        GetOrderInfoById ev=new GetOrderInfoById(12,getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);

        rootView.findViewById(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offerInfo!=null) startPriceHistory(offerInfo.getRequestId());
            }
        });

        return rootView;
    }

    /**
     * Ignores events without an order. Each event that carries one replaces orderInfo and
     * offerInfo and rebuilds the screen.
     */
    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev){
        orderInfo=ev.getInfo();
        if (orderInfo!=null) {
            // The accepted proposal drives every section, and the title is the order text, " #"
            // and the code.
            offerInfo = orderInfo.getSelectedProposal();
            getActionBarActivity().setTitle(getString(R.string.order)+" #"+orderInfo.getCode());
            initData();
        }
    }

    /**
     * Can run once per order event; the listeners are replaced each time, and the job and part
     * rows are rebuilt from scratch.
     */
    private void initData(){
        stationInfoCardView.fillData(offerInfo.getStation());

        // The distance here comes from the intent, not from the proposal.
        stationInfoCardView.setDistance(DistanceUtilities.convertDistanceToString(distance));

        stationInfoCardView.getAddressContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStationMap();
            }
        });

        // Left untouched when the proposal has no visit date, so the view keeps whatever text it
        // already had.
        if (offerInfo.getVisitDate()!=null)
            dateTimeView.setText(DateUtils.formatUserFriendly(offerInfo.getVisitDate()));
        ((TextView)rootView.findViewById(R.id.price)).setText(PricesUtilities.convertPriceToString(offerInfo.getProposalPrice()));
        ((TextView)rootView.findViewById(R.id.right_info)).setText(offerInfo.getWorkDuration()+" "+getResources().getQuantityString(R.plurals.days_plurals, offerInfo.getWorkDuration()));
        viewJobs();
        viewParts();
        rootView.findViewById(R.id.station_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ViewStationActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("s_k",offerInfo.getStation());
                intent.putExtras(bundle);
                intent.putExtra("d_k",distance);
                startActivity(intent);
            }
        });
    }

    public void startStationMap(){
        Intent intent=new Intent(getActivity(),MapStationActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("station_key",offerInfo.getStation());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Rebuilds the job rows from scratch and writes their summed cost to works_total_price. For
     * example, costs of 800 and 200 give 1000, and with no jobs the total shows zero.
     */
    private void viewJobs(){
        jobsContainer.removeAllViews();
        double price=0;
        if (offerInfo.getDetails().getJobs()!=null&&offerInfo.getDetails().getJobs().size()>0){
            LayoutInflater inflater=getActivity().getLayoutInflater();
            for(ProposalDetails.RepairingJobs jobInfo:offerInfo.getDetails().getJobs()){
                View root=inflater.inflate(R.layout.job_in_order_item,null,false);
                ((TextView)root.findViewById(R.id.name)).setText(jobInfo.job.getName());
                price+=jobInfo.cost;
                ((TextView)root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(jobInfo.cost));
                root.setTag(jobInfo);
                jobsContainer.addView(root);
            }
        }
        ((TextView)rootView.findViewById(R.id.works_total_price)).setText(PricesUtilities.convertPriceToString(price));
    }

    /**
     * Works like viewJobs for parts, but the parts section is made visible when there are parts
     * and hidden otherwise. A later order event can therefore show the section again after an
     * earlier one hid it.
     */
    private void viewParts(){
        partsContainer.removeAllViews();
        double price=0;
        if (offerInfo.getDetails().getRepairParts()!=null&&offerInfo.getDetails().getRepairParts().size()>0){
            rootView.findViewById(R.id.parts).setVisibility(View.VISIBLE);
            LayoutInflater inflater=getActivity().getLayoutInflater();
            for(RepairParts part:offerInfo.getDetails().getRepairParts()){
                View root=inflater.inflate(R.layout.job_in_order_item,null,false);
                ((TextView)root.findViewById(R.id.name)).setText(part.getName());
                price+=part.getPrice();
                ((TextView)root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(part.getPrice()));
                root.setTag(part);
                partsContainer.addView(root);
            }

        } else rootView.findViewById(R.id.parts).setVisibility(View.GONE);
        ((TextView)rootView.findViewById(R.id.parts_price)).setText(PricesUtilities.convertPriceToString(price));

    }

}
