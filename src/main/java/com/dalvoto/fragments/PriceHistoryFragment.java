/*
 * Shows an order's price history in expandable panels: an estimate from the car class, the offered
 * price, and, once the order is done, the final price. Creation shows a progress overlay and posts
 * an order request on the event bus. The OnOrderByIdEvent response fills the order field and the
 * proposal panels. If the order has jobs, a car-class request is also posted, and its
 * OnCarClassByIdEvent response builds a JobPriceCalculator and fills the estimate panel. The order
 * must therefore arrive before the class response, and the posting order ensures this.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.api.events.request.GetCarClassByIdEvent;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.customview.PriceExpandableView;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.OrderStatus;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.RepairParts;
import com.dalvoto.utils.JobPriceCalculator;
import com.dalvoto.utils.PricesUtilities;

import java.util.ArrayList;
import java.util.List;

public class PriceHistoryFragment extends AbstractAppFragment {
    public static final String ORDER_ID_KEY = "o_k";
    private PriceExpandableView supposed;
    private PriceExpandableView offered;
    private PriceExpandableView afterVehicleInspected;
    private PriceExpandableView finalHistory;
    private View rootView;
    private OrderInfo order;
    private JobPriceCalculator jobCalculator;
    private CarClassInfo carClassInfo;
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.price_history_fr, container, false);

        supposed = (PriceExpandableView) rootView.findViewById(R.id.supposed);
        offered = (PriceExpandableView) rootView.findViewById(R.id.offered);
        afterVehicleInspected = (PriceExpandableView) rootView.findViewById(R.id.after_vehicle_inspection);
        finalHistory = (PriceExpandableView) rootView.findViewById(R.id.final_history);

        // The overlay belongs to the activity and stays visible until the delayed hide in
        // onOrderById.
        getActionBarActivity().findViewById(R.id.over_progress_container).setVisibility(View.VISIBLE);
        // The order id is read from the hosting activity's intent under ORDER_ID_KEY, not from
        // fragment arguments.
        GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);

        return rootView;
    }

    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        order = ev.getInfo();

        // With a null order no panel is filled, but the overlay is still hidden after the delay.
        if(order != null) {
            initData();
        }

        // The overlay is looked up through the activity when the delay ends, not when it is
        // scheduled, and only if the fragment is still attached then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActionBarActivity().findViewById(R.id.over_progress_container).setVisibility(View.GONE);
                }
            }
        }, 300);
    }

    @Subscribe
    public void onCarClassById(OnCarClassByIdEvent ev) {
        // Only the first car-class response is used, so later responses neither rebuild the
        // calculator nor add a second copy of the estimate details.
        if(carClassInfo == null) {
            carClassInfo = ev.getClassInfo();
            createJobsCalculator();
            calculateSupposed();
        }
    }

    private void createJobsCalculator() {
        jobCalculator = new JobPriceCalculator(carClassInfo);
    }

    private void initData() {
        if(order.getJobs() != null && order.getJobs().size() != 0) {
            // The car class comes from the current user's car, not from the order.
            GetCarClassByIdEvent event = new GetCarClassByIdEvent(12, UserDataManager.getInstance().getCurrentUserCar().getClassId());
            eventBus.post(event);
        }

        // Proposal prices appear only when a proposal is selected and the status id is above
        // Cancelled's. From Done onward, the offered panel shows the details history and the final
        // panel shows the current details. Before Done, the current details go into the offered
        // panel.
        if(order.getSelectedProposal() != null && order.getOrderStatus().getId() > OrderStatus.Cancelled.getId()) {
            if(order.getOrderStatus().getId() >= OrderStatus.Done.getId()) {
                calculateDetails(order.getSelectedProposal().getDetailsHistory(), offered, R.string.offered_history);
                calculateDetails(order.getSelectedProposal().getDetails(), finalHistory, R.string.final_history);
            } else {
                calculateDetails(order.getSelectedProposal().getDetails(), offered, R.string.offered_history);
            }
        }
    }

    /**
     * Null details leave the panel untouched. Job costs and part prices are summed as ints while
     * each line is formatted on its own, and a section is added for each non-null list, even an
     * empty one.
     */
    private void calculateDetails(ProposalDetails details, PriceExpandableView view, int descriptionId) {
       if(details != null) {
           view.setVisibility(View.VISIBLE);
           List<String> jnames = new ArrayList<>();
           List<String> jvalues = new ArrayList<>();
           List<String> pnames = new ArrayList<>();
           List<String> pvalues = new ArrayList<>();
           int jobPrice = 0;
           if(details.getJobs() != null) {
               for(ProposalDetails.RepairingJobs info : details.getJobs()) {
                   jnames.add(info.job.getName());
                   jvalues.add(PricesUtilities.convertPriceToString(info.cost).toString());
                   jobPrice+= info.cost;
               }
           }

           int partsPrice = 0;

           if(details.getRepairParts() != null) {
               for(RepairParts info : details.getRepairParts()) {
                   pnames.add(info.getName());
                   pvalues.add(PricesUtilities.convertPriceToString(info.getPrice()).toString());
                   partsPrice+= info.getPrice();
               }
           }

           // For example, jobs of 1500 and 700 plus one part of 300 give 2500 in both the title
           // and the total. A sum of 0 leaves the title and total unset, while the description and
           // sections are still added.
           double allPrice = partsPrice + jobPrice;
           if(allPrice != 0) {
               view.setTitle(PricesUtilities.convertPriceToString(allPrice).toString());
               view.setTotal(PricesUtilities.convertPriceToString(allPrice).toString());
           }
           view.setDescription(getString(descriptionId));

           if(details.getJobs() != null) {
               view.addDetails(getString(R.string.tasks), jnames, jvalues, PricesUtilities.convertPriceToString(jobPrice).toString());
           }
           if(details.getRepairParts() != null) {
               view.addDetails(getString(R.string.parts), pnames, pvalues, PricesUtilities.convertPriceToString(partsPrice).toString());
           }

       }
    }

    /**
     * Requires order and jobCalculator, so it is called only from onCarClassById. The panel total
     * and the tasks subtotal both come from calculateAllPrice, not from adding up the per-job
     * values shown.
     */
    private void calculateSupposed() {
        supposed.setVisibility(View.VISIBLE);
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for(JobInfo info : order.getJobs()) {
            names.add(info.getName());
            values.add(PricesUtilities.convertPriceToString(jobCalculator.calculatePrice(info)).toString());
        }
        double allPrice = jobCalculator.calculateAllPrice(order.getJobs());
        supposed.setTitle(PricesUtilities.convertPriceToString(allPrice).toString());
        supposed.setTotal(PricesUtilities.convertPriceToString(allPrice).toString());
        supposed.setDescription(getString(R.string.supposed_history));
        supposed.addDetails(getString(R.string.tasks), names, values, PricesUtilities.convertPriceToString(allPrice).toString());
    }
}
