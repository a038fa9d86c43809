/*
 * Shows a ready order for the user to accept. On creation it posts a GetOrderInfoById request with
 * code 12 on the event bus and keeps the accept button disabled. When OnOrderByIdEvent arrives, it
 * takes the order's selected proposal and fills in the station card, title, price and duration,
 * then builds checkable rows for jobs and parts. Accept posts a SendBillingInfoEvent with code
 * 120. The billing response re-enables the button and opens PaymentActivity. Error events for code
 * 120 re-enable the button, hide the progress overlay and show a modal error. Whether accept is
 * enabled after loading depends only on BuildConfig.IS_SUPPORT.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.BuildConfig;
import com.dalvoto.R;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.activities.PaymentActivity;
import com.dalvoto.activities.ViewStationActivity;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.request.SendBillingInfoEvent;
import com.dalvoto.api.events.respond.OnBillingInfoEvent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.customview.StationInfoCardView;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.RepairParts;
import com.dalvoto.model.Station;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

public class OrderReadyAcceptFragment extends AbstractAppFragment implements View.OnClickListener {

    /**
     * These keys are read from the hosting activity's intent extras. DISTANCE_KEY's value "d_k" is
     * also the literal used to pass the distance on to ViewStationActivity.
     */
    public static final String ORDER_ID_KEY = "o_i_k";
    public static final String DISTANCE_KEY = "d_k";
    public static final String STATION_IMAGE_KEY = "s_i_k";

    private View rootView;
    private LinearLayout jobsContainer;
    private LinearLayout partsContainer;
    /**
     * Set from the selected proposal when the order arrives and null until then. Handlers that run
     * earlier either guard against null or can only be reached after it is set.
     */
    private ProposalInfo offerInfo;
    /**
     * needToCheck and checked only accumulate; they are never compared, so the accept state does
     * not depend on them.
     */
    private int needToCheck;
    private int checked;

    private StationInfoCardView stationInfoCardView;
    /**
     * Taken from the intent, defaulting to 0 when absent. It is formatted for the station card and
     * forwarded unchanged to ViewStationActivity.
     */
    private double distance;

    private ImageView acceptBtn;
    /**
     * Holds the latest order from OnOrderByIdEvent. It is only used to read the selected proposal
     * and the order code for the title.
     */
    private OrderInfo orderInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_ready_accept_layout, container, false);

        jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
        partsContainer = (LinearLayout) rootView.findViewById(R.id.parts_container);
        stationInfoCardView = (StationInfoCardView) rootView.findViewById(R.id.station_info);

        distance = getActivity().getIntent().getDoubleExtra(DISTANCE_KEY, 0);

        ((TextView) rootView.findViewById(R.id.first_label)).setText(getString(R.string.overall_price_on_ready_view));
        ((TextView) rootView.findViewById(R.id.second_label)).setText(getString(R.string.repair_time_on_ready_view));

        acceptBtn = (ImageView) rootView.findViewById(R.id.fab_btn);
        acceptBtn.setOnClickListener(this);

        TextView declineBtn = (TextView) rootView.findViewById(R.id.fab_label_left);
        declineBtn.setTextColor(getResources().getColor(R.color.error_color));
        declineBtn.setText(R.string.decline_label);

        ((TextView) rootView.findViewById(R.id.fab_label)).setText(R.string.accept_label);

        // Accept stays disabled until the order arrives and initData runs checkCompleteChecking.
        acceptBtn.setImageResource(R.drawable.ic_apply_button_disable);
        // The button is enabled only from checkCompleteChecking, which first runs after the order
        // loads, so no billing request can be posted before offerInfo exists.
        acceptBtn.setEnabled(false);

        // Code 12 tags this request. The error handlers below react only to 120, so failures of
        // this request are not handled in this class.
        GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
        eventBus.post(ev);

        rootView.findViewById(R.id.price_history_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The price history button is live before the order loads, so a tap in
                        // that window is ignored.
                        if (offerInfo != null) {
                            startPriceHistory(offerInfo.getRequestId());
                        }
                    }
                });

        return rootView;
    }

    /**
     * offerInfo must be set. This is only reached from the address listener installed in
     * onOrderById.
     */
    public void startStationMap() {
        Intent intent = new Intent(getActivity(), MapStationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("station_key", offerInfo.getStation());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        orderInfo = ev.getInfo(); // хранится объект заказа, выбранное предложение в свойстве selectedProposal
        // A null order leaves the screen unfilled and the accept button disabled.
        if (orderInfo != null) {
            offerInfo = orderInfo.getSelectedProposal();
            stationInfoCardView.fillData(offerInfo.getStation());
            stationInfoCardView.setDistance(DistanceUtilities.convertDistanceToString(distance));
            stationInfoCardView.getAddressContainer()
                    .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startStationMap();
                                            }
                                        }
                    );

            // This is the same view as stationInfoCardView. Taps on its address container go to
            // the map through the inner listener, and taps elsewhere on the card open
            // ViewStationActivity.
            rootView.findViewById(R.id.station_info)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ViewStationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("s_k", offerInfo.getStation());
                            intent.putExtras(bundle);
                            intent.putExtra("d_k", distance);
                            startActivity(intent);
                        }
                    });

            // For an order with code 1042, the title becomes the order string followed by "
            // #1042".
            getActionBarActivity().setTitle(getString(R.string.order) + " #" + orderInfo.getCode());
            initData();
        }
    }

    /**
     * Requires offerInfo and its details to be non-null, because every line below reads them
     * without checks.
     */
    private void initData() {
        ((TextView) rootView.findViewById(R.id.price)).setText(PricesUtilities.convertPriceToString(offerInfo.getProposalPrice()));
        ((TextView) rootView.findViewById(R.id.right_info)).setText(offerInfo.getWorkDuration() + " " + getResources().getQuantityString(R.plurals.days_plurals, offerInfo.getWorkDuration()));

        viewJobs();
        viewParts();

        // Runs after both lists are built, since building them adds to needToCheck.
        checkCompleteChecking();
    }

    private void viewJobs() {
        // Clearing first keeps a repeated order event from adding a second copy of every row.
        jobsContainer.removeAllViews();

        // A null or empty job list leaves the container empty. Unlike parts, the jobs section
        // stays visible.
        if (offerInfo.getDetails().getJobs() != null && offerInfo.getDetails().getJobs().size() > 0) {
            needToCheck += offerInfo.getDetails().getJobs().size();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (ProposalDetails.RepairingJobs jobInfo : offerInfo.getDetails().getJobs()) {

                // Inflating with a null parent drops the item root's layout_ attributes, so
                // addView applies the container's default layout params.
                View root = inflater.inflate(R.layout.job_accepting_item, null, false);

                ((TextView) root.findViewById(R.id.name)).setText(jobInfo.job.getName());
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(jobInfo.cost));

                root.setTag(jobInfo);

                ((CheckBox) root.findViewById(R.id.check_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A check adds 1 and an uncheck subtracts 1, so checked is the net number
                        // of ticked rows. The refresh that follows does not read it.
                        checked += (isChecked) ? 1 : -1;
                        checkCompleteChecking();
                    }
                });

                // Tapping anywhere on the row toggles its checkbox. That fires the listener above,
                // so row taps and box taps go through the same counting path.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cBox = ((CheckBox) v.findViewById(R.id.check_box));
                        cBox.setChecked(!cBox.isChecked());
                    }
                });

                jobsContainer.addView(root);
            }
        }
    }

    /**
     * Mirrors viewJobs for repair parts, except that an empty or null list hides the whole parts
     * section.
     */
    private void viewParts() {
        partsContainer.removeAllViews();

        if (offerInfo.getDetails().getRepairParts() != null && offerInfo.getDetails().getRepairParts().size() > 0) {
            needToCheck += offerInfo.getDetails().getRepairParts().size();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (RepairParts part : offerInfo.getDetails().getRepairParts()) {
                View root = inflater.inflate(R.layout.job_accepting_item, null, false);

                ((TextView) root.findViewById(R.id.name)).setText(part.getName());
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString(part.getPrice()));

                root.setTag(part);
                ((CheckBox) root.findViewById(R.id.check_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checked += (isChecked) ? 1 : -1;

                        checkCompleteChecking();
                    }
                });

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cBox = ((CheckBox) v.findViewById(R.id.check_box));
                        cBox.setChecked(!cBox.isChecked());
                    }
                });

                partsContainer.addView(root);
            }
        } else {
            // Hides the section view with id parts, not just the empty container.
            rootView.findViewById(R.id.parts).setVisibility(View.GONE);
        }
    }

    /**
     * The result depends only on the build flag: builds with IS_SUPPORT false get an enabled
     * accept button, and support builds keep it disabled. Row checks do not change it.
     */
    private void checkCompleteChecking() {
        if (!BuildConfig.IS_SUPPORT) {
            acceptBtn.setImageResource(R.drawable.ic_apply_button);
            acceptBtn.setEnabled(true);
        } else {
            acceptBtn.setImageResource(R.drawable.ic_apply_button_disable);
            acceptBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_btn:
                loadBillingInfo();
                // Disabled right after posting to block duplicate billing requests. onBillingInfo
                // or the error handlers for code 120 enable it again.
                acceptBtn.setEnabled(false);
                break;
        }
    }

    private void loadBillingInfo() {
        // Code 120 links this request to the error handlers below. The request id of the selected
        // proposal and the current user session are sent along.
        SendBillingInfoEvent ev = new SendBillingInfoEvent(120, offerInfo.getRequestId(), UserDataManager.getInstance().getUserSession());
        eventBus.post(ev);
    }

    @Subscribe
    public void onBillingInfo(OnBillingInfoEvent billingInfoEvent) {
        BillingInfo billingInfo = billingInfoEvent.getBillingInfo();
        // Re-enabled before the null checks, so a response missing data still frees the button.
        acceptBtn.setEnabled(true);
        if(offerInfo!=null && offerInfo.getStation()!=null && billingInfo!=null) {
            startPaymentActivity(billingInfo, offerInfo.getStation());
        }
    }

    private void startPaymentActivity(BillingInfo billingInfo, Station station) {
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("PaymentActivity:MODE", billingInfo.getMode());
        // "PaymentActivity:BILLING_INFO" is the same key that PaymentFragment reads from its
        // arguments in onCreate.
        intent.putExtra("PaymentActivity:BILLING_INFO", billingInfo);
        intent.putExtra("PaymentActivity:STATION", station);
        startActivity(intent);
    }

    @Subscribe
    public void onRetrofitError(RetrofitErrorEvent event) {
        // Errors from other requests, including the order request with code 12, are ignored here.
        if (event.getRequestEvent().getRequestCode() == 120) {
            acceptBtn.setEnabled(true);
            // The overlay is looked up in the activity's view hierarchy, not in this fragment's
            // root.
            getActivity().findViewById(R.id.over_progress_container).setVisibility(View.GONE);
            CroutonDialogProvider.showModalNotification(getActivity(), NotificationType.Error, event.getError().getMessage(), getString(R.string.back), "");
        }
    }

    @Subscribe
    public void onApiError(ApiErrorEvent event) {
        if (event.getParentEvent().getRequestCode() == 120) {
            acceptBtn.setEnabled(true);
            getActivity().findViewById(R.id.over_progress_container).setVisibility(View.GONE);

            String mes = getString(R.string.error_unexpected_server_error);
            // Falls back to the generic server error text when the list is null or empty, and
            // otherwise shows only the first error's message.
            if (event.getErrors() != null && event.getErrors().size() > 0) {
                mes = event.getErrors().get(0).getMessage();
            }
            CroutonDialogProvider.showModalNotification(getActivity(), NotificationType.Error, mes, getString(R.string.back), "");
        }
    }
}
