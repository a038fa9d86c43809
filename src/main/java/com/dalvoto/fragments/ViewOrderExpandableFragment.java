/*
 * Shows the selected proposal of an order as a price and repair-time summary, plus a details panel
 * of jobs and parts that the user can expand and collapse. onCreateView binds the views and posts
 * an order request; onOrderById stores a non-null answer and calls initData. initData fills the
 * summary, wires the expand button and both collapse buttons, and builds the rows. expand and
 * collapse switch the same three views in opposite directions, and nothing responds to a tap until
 * the first order arrives.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.RepairParts;
import com.dalvoto.utils.PricesUtilities;

public class ViewOrderExpandableFragment extends AbstractAppFragment {

    /**
     * Intent extra key whose value is the order id sent with the request.
     */
    public static final String ORDER_ID_KEY = "o_i_k";
    public static final String STATION_IMAGE_KEY = "s_i_k";
    public static final String ORDER_CODE_KEY = "o_code_k";

    private View rootView;
    private TextView price;
    private TextView repairTime;
    private TextView worksTotal;
    private TextView partsTotal;
    private LinearLayout jobsContainer;
    private LinearLayout partsContainer;
    /**
     * Null until the response arrives; initData and both row builders read the selected proposal
     * from it again each time.
     */
    private OrderInfo orderInfo;
    private View expandBtn;
    private View collapseBtn;
    private LinearLayout detailsContainer;
    /**
     * Shown in place of the details panel while it is collapsed.
     */
    private View stubView;
    private View collapseBtn1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_order_expandable, container, false);
        price = (TextView) rootView.findViewById(R.id.price);
        repairTime = (TextView) rootView.findViewById(R.id.right_info);
        worksTotal = (TextView) rootView.findViewById(R.id.jobs_price);
        partsTotal = (TextView) rootView.findViewById(R.id.parts_price);
        jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
        partsContainer = (LinearLayout) rootView.findViewById(R.id.parts_container);
        detailsContainer = (LinearLayout) rootView.findViewById(R.id.details_container);
        expandBtn = rootView.findViewById(R.id.expand_btn);
        collapseBtn = rootView.findViewById(R.id.collapse_btn);
        collapseBtn1 = rootView.findViewById(R.id.collapse_btn_1);
        ((TextView) rootView.findViewById(R.id.first_label)).setText(R.string.price);
        ((TextView) rootView.findViewById(R.id.second_label)).setText(R.string.repair_time);
        stubView = rootView.findViewById(R.id.stub_view);
        // The answer is delivered later to onOrderById.
        GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);
        return rootView;
    }

    /**
     * A null info sets orderInfo to null but leaves the views as they were. The buttons get no
     * listeners before the first non-null order, so expand does nothing until then.
     */
    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        orderInfo = ev.getInfo();
        if (orderInfo != null) {
            initData();
        }
    }

    /**
     * expand and collapse change the same three views in opposite ways. GONE also removes a view
     * from the layout, so the stub and the details panel take each other's space.
     */
    private void expand() {
        expandBtn.setVisibility(View.GONE);
        stubView.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.VISIBLE);
    }

    private void collapse() {
        expandBtn.setVisibility(View.VISIBLE);
        stubView.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.GONE);
    }

    private void initData() {

        // The selected proposal must not be null. The duration is both the shown number and the
        // plural quantity, so 1 gives "1 " followed by the singular form.
        ProposalInfo offer = orderInfo.getSelectedProposal();
        price.setText(PricesUtilities.convertPriceToString(offer.getProposalPrice()));
        repairTime.setText(offer.getWorkDuration() + " " + getResources().getQuantityString(R.plurals.days_plurals, offer.getWorkDuration()));
        // setOnClickListener replaces any earlier listener, so wiring again on each response does
        // not stack handlers.
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand();
            }
        });
        collapseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse();
            }
        });
        // A second collapse button with the same behaviour.
        collapseBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse();
            }
        });
        viewJobs();
        viewParts();
    }

    /**
     * Clears the container, then adds one row per job while summing the costs. For example, 40.0
     * and 60.0 give a works total of 100.0. A null or empty list leaves no rows and shows 0.0.
     */
    private void viewJobs() {
        jobsContainer.removeAllViews();
        double price = 0.0;
        ProposalInfo offer = orderInfo.getSelectedProposal();
        if (offer.getDetails().getJobs() != null && offer.getDetails().getJobs().size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (ProposalDetails.RepairingJobs jobInfo : offer.getDetails().getJobs()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(jobInfo.job.getName());
                price += jobInfo.cost;
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(jobInfo.cost));
                root.setTag(jobInfo);
                jobsContainer.addView(root);
            }
        }
        worksTotal.setText(PricesUtilities.convertPriceToString(price));
    }

    /**
     * Same pattern for parts. The parts section's visibility is never changed here, so an order
     * without parts shows an empty list with a total of 0.0.
     */
    private void viewParts() {
        partsContainer.removeAllViews();
        double price = 0.0;
        ProposalInfo offer = orderInfo.getSelectedProposal();
        if (offer.getDetails().getRepairParts() != null && offer.getDetails().getRepairParts().size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (RepairParts repairParts : offer.getDetails().getRepairParts()) {
                View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                ((TextView) root.findViewById(R.id.name)).setText(repairParts.getName());
                price += repairParts.getPrice();
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(repairParts.getPrice()));
                root.setTag(repairParts);
                partsContainer.addView(root);
            }
        }

        partsTotal.setText(PricesUtilities.convertPriceToString(price));
    }
}
