/*
 * Shows one repair proposal handed in through the hosting activity's intent and lets the user go
 * on to accept it. onCreateView binds the views, reads the ProposalInfo stored under OFFER_KEY and
 * calls initData. initData fills the station card, the comment, the sorted visit-date intervals,
 * the price, the duration and the job and part rows, then posts a GetOrderInfoById request for the
 * proposal's request id. The Otto bus answers with OnOrderByIdEvent, which onOrder uses to put the
 * order code in the title, and a ProposalAcceptedEvent closes the host activity.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.AcceptOfferDateActivity;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.activities.ViewStationActivity;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.customview.StationInfoCardView;
import com.dalvoto.model.DateTimeItem;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.RepairParts;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ViewOfferFragment extends AbstractAppFragment {
    /**
     * Extra key under which the ProposalInfo travels both into this screen and on to
     * AcceptOfferDateActivity.
     */
    public static final String OFFER_KEY="of_k";
    /**
     * Prefix placed before the order code in the action bar title.
     */
    public static final String SHARP="#";

    private View rootView;
    private TextView timeView;
    private TextView commentView;
    private TextView dateTimeView;
    private TextView approxPriceView;
    private TextView minPrice;
    private LinearLayout jobsContainer;
    private LinearLayout partsContainer;

    /**
     * Set once in onCreateView; every later method and click listener reads it without a null
     * check, except the price history button.
     */
    private ProposalInfo offerInfo;
    private StationInfoCardView stationInfoCardView;
    private LinearLayout datesContainer;

    /**
     * Filled by DateUtils.buildVisitDates and then sorted in place; each interval of each item
     * becomes one row in datesContainer.
     */
    private List<DateTimeItem> dates=new ArrayList<DateTimeItem>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.view_offer_fr,container,false);
        timeView=(TextView)rootView.findViewById(R.id.date_time);
        commentView=(TextView)rootView.findViewById(R.id.comment);
        dateTimeView=(TextView)rootView.findViewById(R.id.date_time_type);
        approxPriceView=(TextView)rootView.findViewById(R.id.aprox_price);
        minPrice=(TextView)rootView.findViewById(R.id.price);
        jobsContainer=(LinearLayout)rootView.findViewById(R.id.jobs_container);
        partsContainer=(LinearLayout)rootView.findViewById(R.id.parts_container);
        stationInfoCardView=(StationInfoCardView)rootView.findViewById(R.id.station_info);
        datesContainer=(LinearLayout)rootView.findViewById(R.id.dates_container);
        ((TextView)rootView.findViewById(R.id.first_label)).setText(getString(R.string.offered_price_view_offer));
        ((TextView)rootView.findViewById(R.id.second_label)).setText(getString(R.string.repair_time));
        // Precondition: the hosting activity's intent carries a ProposalInfo under OFFER_KEY,
        // because initData dereferences it directly.
        offerInfo=(ProposalInfo)getActivity().getIntent().getExtras().getSerializable(OFFER_KEY);
        ((ImageView)rootView.findViewById(R.id.fab_btn)).setImageResource(R.drawable.ic_apply_button);
        ((TextView)rootView.findViewById(R.id.fab_label)).setText(getString(R.string.accept_offer));
        // The button and the label below do the same thing, so a tap on either opens the date
        // acceptance screen with this proposal.
        rootView.findViewById(R.id.fab_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),AcceptOfferDateActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable(OFFER_KEY,offerInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.fab_label).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),AcceptOfferDateActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable(OFFER_KEY,offerInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }});
        rootView.findViewById(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the price history needs the request id of a loaded proposal.
                if (offerInfo!=null) startPriceHistory(offerInfo.getRequestId());
            }
        });
        // Runs only after all views are bound, because initData writes into them.
        initData();
        return rootView;
    }



    /**
     * Once the proposal has been accepted there is nothing left to show here, so the host activity
     * is closed.
     */
    @Subscribe
    public void onAcceptProposal(ProposalAcceptedEvent ev){
        getActivity().finish();
    }

    /**
     * Fills every section from offerInfo and finally asks for the order; the title is set later,
     * in onOrder, when the reply arrives.
     */
    private void initData(){
        stationInfoCardView.fillData(offerInfo.getStation());
        // The distance comes from the proposal itself, unlike the accepted-order screen, which
        // takes it from its intent.
        stationInfoCardView.setDistance(DistanceUtilities.convertDistanceToString(offerInfo.getDistanceToUser()));
        stationInfoCardView.getAddressContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStationMap();
            }
        });
        // The comment and its heading are hidden together when the comment is null or empty, and
        // both are shown otherwise.
        if (TextUtils.isEmpty(offerInfo.getComment())) {
            rootView.findViewById(R.id.view_offer_fr_comment_title).setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.view_offer_fr_comment_title).setVisibility(View.VISIBLE);
            commentView.setText(offerInfo.getComment());
            commentView.setVisibility(View.VISIBLE);
        }
        if (offerInfo.getVisitDates()!=null){
            DateUtils.buildVisitDates(dates, offerInfo.getVisitDates(), true);
            // Sorts ascending by each item's date, so rows appear in calendar order whatever order
            // the proposal lists them in.
            Collections.sort(dates,new Comparator<DateTimeItem>(){
                @Override
                public int compare(DateTimeItem lhs, DateTimeItem rhs) {
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });
            // Both formats use the device's default locale and time zone. Each row shows the
            // start's day, two spaces, then the start and end times. For example, an interval from
            // 09:00 to 11:30 ends in "09:00 - 11:30", and only the start contributes the day.
            DateFormat formatFirst = new SimpleDateFormat("dd MMM yyyy");
            DateFormat formatSecond = new SimpleDateFormat("HH:mm");
            Iterator<DateTimeItem> iterator = dates.iterator();
            while (iterator.hasNext()) {
                // An item may hold several intervals, and each becomes its own row, so an item
                // with two intervals adds two rows.
                for (DateTimeItem.DateTimeInterval interval : iterator.next().getIntervals()){
                    // Both ends pass through DateUtils.addCurrentTimeZone before they are
                    // formatted.
                    Date start=DateUtils.addCurrentTimeZone(interval.getDateStart());
                    Date end=DateUtils.addCurrentTimeZone(interval.getDateEnd());

                    View dateRoot=View.inflate(getActivity(), R.layout.view_offer_date_item,null);
                    TextView dateTime=(TextView)dateRoot.findViewById(R.id.date_time);
                    String dateText=formatFirst.format(start);
                    String timeText=formatSecond.format(start)+" - "+formatSecond.format(end);
                    dateTime.setText(dateText+"  "+timeText);
                    datesContainer.addView(dateRoot);
                }
            }


        }
        ((TextView)rootView.findViewById(R.id.price)).setText(PricesUtilities.convertPriceToString(offerInfo.getProposalPrice()));
        ((TextView)rootView.findViewById(R.id.right_info)).setText(offerInfo.getWorkDuration()+" "+getResources().getQuantityString(R.plurals.days_plurals, offerInfo.getWorkDuration()));
        // The jobs and parts totals are summed from their own rows, separately from the proposal
        // price written just above.
        viewJobs();
        viewParts();
        rootView.findViewById(R.id.station_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ViewStationActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("s_k",offerInfo.getStation());
                intent.putExtras(bundle);
                intent.putExtra("d_k",offerInfo.getDistanceToUser());
                startActivity(intent);
            }
        });
        // The reply arrives as OnOrderByIdEvent and is handled by onOrder.
        GetOrderInfoById ev=new GetOrderInfoById(12,offerInfo.getRequestId());
        eventBus.post(ev);
    }

    public void startStationMap(){
        Intent intent=new Intent(getActivity(),MapStationActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("station_key",offerInfo.getStation());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Leaves the title unchanged when the event carries no order. Otherwise the title is the
     * offer_for text, a line break, then "#" and the order code.
     */
    @Subscribe
    public void onOrder(OnOrderByIdEvent ev){
        OrderInfo orderInfo=ev.getInfo();
        if (orderInfo!=null){
            getActionBarActivity().setTitle(getString(R.string.offer_for)+"\n"+SHARP+orderInfo.getCode());
        }
    }

    /**
     * Clears old rows first, so a rebuild never duplicates them, and sums the job costs as it
     * goes. For example, costs of 1500 and 500 give 2000, which goes to aprox_price; with no jobs
     * that view shows a zero price.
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
                // Each row keeps its job object as its tag.
                root.setTag(jobInfo);
                jobsContainer.addView(root);
            }
        }
        ((TextView)rootView.findViewById(R.id.aprox_price)).setText(PricesUtilities.convertPriceToString(price));
    }

    /**
     * Follows the same pattern as viewJobs for repair parts. When the list is null or empty, the
     * whole parts section is hidden and parts_price still receives the zero total.
     */
    private void viewParts(){
        partsContainer.removeAllViews();
        double price=0;
        if (offerInfo.getDetails().getRepairParts()!=null&&offerInfo.getDetails().getRepairParts().size()>0){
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
