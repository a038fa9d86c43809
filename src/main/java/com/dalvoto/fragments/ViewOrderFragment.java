/*
 * Shows an open order: title, offer count, the minimum price and distance when there are offers,
 * the client comment, visit time with its part of day, the station types as read-only checkboxes,
 * the self-parts answer, and a job list priced by car class. onCreateView finishes the activity
 * when there is no current user car; otherwise it binds the views, shows a progress overlay and
 * requests the order. onOrderById fills the page through initData and then requests the car class
 * of the current car. onCarClassById builds the job price calculator, builds the job rows, sets
 * the approximate price, and hides the overlay after a delay. The order matters, because the
 * calculator exists only after the car class answer, and that request is sent only after the order
 * arrives.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.ViewPropolalsActivity;
import com.dalvoto.api.events.request.GetCarClassByIdEvent;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.VisitOrderDayType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.JobPriceCalculator;
import com.dalvoto.utils.LabelUtils;
import com.dalvoto.utils.PricesUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ViewOrderFragment extends AbstractAppFragment {

    public static final String ORDER_ID_KEY = "o_i_k";
    public static final String VEHICLE_ID_KEY = "v_i_k";
    public static final String ORDER_CODE_KEY = "o_code_k";

    /**
     * Null until onCarClassById; viewJobs and calculateApproxPrice use it, so they can run only
     * after it is built.
     */
    private JobPriceCalculator jobCalculator;
    private View rootView;
    private TextView timeView;
    private TextView commentView;
    private TextView dateTimeView;
    private TextView mileageView;
    private TextView approxPriceView;
    private TextView minPrice;
    private LinearLayout jobsContainer;
    private OrderInfo orderInfo;
    private String vehicleId;
    private CarClassInfo carClassInfo;
    /**
     * Created in onCreateView on the main thread, so the delayed runnables it posts run on that
     * thread.
     */
    private Handler handler;
    private View totalInfoView;
    private LinearLayout stationTypesContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_order_fr, container, false);
        // With no current car the activity is closed and the fields stay unbound, but the inflated
        // view is still returned.
        if (UserDataManager.getInstance().getCurrentUserCar() == null) {
            getActivity().finish();
        } else {
            timeView = (TextView) rootView.findViewById(R.id.date_time);
            mileageView = (TextView) rootView.findViewById(R.id.mileage);
            commentView = (TextView) rootView.findViewById(R.id.comment);
            dateTimeView = (TextView) rootView.findViewById(R.id.date_time_type);
            vehicleId = getActivity().getIntent().getStringExtra(VEHICLE_ID_KEY);
            approxPriceView = (TextView) rootView.findViewById(R.id.aprox_price);
            minPrice = (TextView) rootView.findViewById(R.id.price);
            jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
            totalInfoView = rootView.findViewById(R.id.total_info_view);
            // The overlay belongs to the activity layout, not this fragment's, and stays visible
            // until the car class response has been handled.
            getActivity().findViewById(R.id.over_progress_container).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.first_label)).setText(getString(R.string.minimum_price_crop));
            ((TextView) rootView.findViewById(R.id.second_label)).setText(getString(R.string.minimum_distance_crop));
            ((TextView) rootView.findViewById(R.id.fab_label)).setText(getString(R.string.offers));
            View viewButton = rootView.findViewById(R.id.fab_btn);
            handler = new Handler();
            // The button and its label open the same proposals screen. The vehicle id sent is the
            // one in the order, not the one from this screen's intent.
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap before the order response arrives does nothing.
                    if (orderInfo == null) {
                        return;
                    }
                    Intent in = new Intent(getActivity(), ViewPropolalsActivity.class);
                    in.putExtra(ORDER_ID_KEY, orderInfo.getId());
                    in.putExtra(ORDER_CODE_KEY, orderInfo.getCode());
                    in.putExtra(VEHICLE_ID_KEY, orderInfo.getVehicleId());
                    startActivity(in);
                }
            });
            rootView.findViewById(R.id.fab_label).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (orderInfo == null) {
                        return;
                    }
                    Intent in = new Intent(getActivity(), ViewPropolalsActivity.class);
                    in.putExtra(ORDER_ID_KEY, orderInfo.getId());
                    in.putExtra(ORDER_CODE_KEY, orderInfo.getCode());
                    in.putExtra(VEHICLE_ID_KEY, orderInfo.getVehicleId());
                    startActivity(in);
                }
            });
            ((ImageView) viewButton).setImageResource(R.drawable.ic_empty_offer_button);
            // The answer is delivered later to onOrderById.
            GetOrderInfoById ev = new GetOrderInfoById(12, getActivity().getIntent().getStringExtra(ORDER_ID_KEY));
            eventBus.post(ev);
            rootView.findViewById(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here the history is keyed by the order id.
                    if (orderInfo != null) {
                        startPriceHistory(orderInfo.getId());
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Only a non-null info replaces orderInfo. After the page is filled, a car class request is
     * posted using the class id of the current user's car.
     */
    @Subscribe
    public void onOrderById(OnOrderByIdEvent ev) {
        OrderInfo info = ev.getInfo();
        if (info != null) {
            orderInfo = info;
            if (orderInfo != null) {
                initData();
                GetCarClassByIdEvent event = new GetCarClassByIdEvent(12, UserDataManager.getInstance().getCurrentUserCar().getClassId());
                eventBus.post(event);
            }
        }
    }

    /**
     * One row per job, with its price computed by the calculator but hidden. The divider is hidden
     * only on the last row, so three jobs show dividers under the first two. The container is
     * cleared first, so a new car class answer reprices without duplicating rows.
     */
    private void viewJobs() {
        jobsContainer.removeAllViews();
        if (orderInfo != null) {
            List<JobInfo> jobs = orderInfo.getJobs();
            if (jobs != null && jobs.size() > 0) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                for (int i = 0; i < jobs.size(); i++) {
                    JobInfo jobInfo = jobs.get(i);
                    View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                    ((TextView) root.findViewById(R.id.name)).setText(jobInfo.getName());
                    TextView priceView = ((TextView) root.findViewById(R.id.value));
                    priceView.setVisibility(View.GONE);
                    priceView.setText(PricesUtilities.convertPriceToString(jobCalculator.calculatePrice(jobInfo)));
                    root.setTag(jobInfo);
                    if (i == jobs.size() - 1) {
                        root.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    jobsContainer.addView(root);
                }
            }
        }
    }

    /**
     * A null or empty job list gives empty text; otherwise the calculator totals all jobs at once.
     */
    private void calculateApproxPrice() {
        if (orderInfo.getJobs() == null || orderInfo.getJobs().size() == 0) {
            approxPriceView.setText("");
        } else {
            approxPriceView.setText(PricesUtilities.convertPriceToString(jobCalculator.calculateAllPrice(orderInfo.getJobs())));
        }
    }

    /**
     * Each car class answer rebuilds the calculator and then redraws the rows and the total, in
     * that order, since both depend on the new calculator.
     */
    @Subscribe
    public void onCarClassById(OnCarClassByIdEvent ev) {
        carClassInfo = ev.getClassInfo();
        createJobsCalculator();
        viewJobs();
        calculateApproxPrice();
        // The overlay is hidden after a 500 ms delay. The view is looked up again at that point,
        // and a null result is ignored, as is a fragment detached by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() is null once the fragment has been detached.
                View progressView = getActivity() == null ? null : getActivity().findViewById(R.id.over_progress_container);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * The calculator is tied to one car class, so a new class means a new calculator.
     */
    private void createJobsCalculator() {
        jobCalculator = new JobPriceCalculator(carClassInfo);
    }

    /**
     * The offers count is shown even when it is 0. With zero offers, both summary fields show the
     * not-available label and the total block is hidden.
     */
    private void initData() {
        getActionBarActivity().setTitle(getString(R.string.order) + " #" + orderInfo.getCode());
        Date visitDate = orderInfo.getVisitDate();
        ((TextView) rootView.findViewById(R.id.fab_label_on_btn)).setText(String.valueOf(orderInfo.getOffersCount()));
        rootView.findViewById(R.id.fab_label_on_btn).setVisibility(View.VISIBLE);
        if (orderInfo.getOffersCount() != 0) {
            minPrice.setText(PricesUtilities.convertPriceToString(orderInfo.getMinPrice()));
            ((TextView) rootView.findViewById(R.id.right_info)).setText(DistanceUtilities.convertDistanceToString(orderInfo.getMinDistance()));
            totalInfoView.setVisibility(View.VISIBLE);
        } else {
            minPrice.setText(getString(R.string.not_available_label));
            ((TextView) rootView.findViewById(R.id.right_info)).setText(getString(R.string.not_available_label));
            totalInfoView.setVisibility(View.GONE);
        }
        String comment = orderInfo.getClientComment();
        // TextUtils.isEmpty treats null and "" the same, so either one hides both the comment
        // title and the comment text.
        if (TextUtils.isEmpty(comment)) {
            rootView.findViewById(R.id.view_order_fr_comment_title).setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.view_order_fr_comment_title).setVisibility(View.VISIBLE);
            commentView.setText(orderInfo.getClientComment());
            commentView.setVisibility(View.VISIBLE);
        }
        // The hour comes from the visit date in the local time zone. The label comes from the
        // first VisitOrderDayType whose start is at or below the hour and whose end is above it.
        // With a start of 9 and an end of 13, hour 12 matches but hour 13 does not. If no type
        // matches, the label keeps its earlier text.
        if (visitDate != null) {

            Calendar visitD = GregorianCalendar.getInstance();
            visitD.setTime(visitDate);
            timeView.setText(DateUtils.formatOrderShow(visitD.getTime()));
            int hour = visitD.getTime().getHours();
            for (VisitOrderDayType t : VisitOrderDayType.values()) {
                if (hour >= getResources().getInteger(t.getStartHourRes())
                        && hour < getResources().getInteger(t.getEndHourRes())) {
                    dateTimeView.setText(getString(t.getResStringId()));
                    break;
                }
            }
        }
        // The container is cleared so a repeated response does not add rows twice; null station
        // types are skipped.
        stationTypesContainer = ((LinearLayout) rootView.findViewById(R.id.state_types));
        stationTypesContainer.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (orderInfo.getStationTypes() != null) {
            for (StationType t : orderInfo.getStationTypes()) {
                if (t != null) {
                    View v = inflater.inflate(R.layout.station_checkbox_view, null, false);
                    TextView textView = ((TextView) v.findViewById(R.id.text));
                    textView.setText(t.getResId());
                    CheckBox checkBox = ((CheckBox) v.findViewById(R.id.check_box));
                    // The checked-look drawable and the disabled state make each row display-only.
                    checkBox.setButtonDrawable(R.drawable.check_box_checked_in_disable_state);
                    checkBox.setEnabled(false);
                    stationTypesContainer.addView(v);
                }
            }
        }
        // The check_box view is used as a TextView, which works because CheckBox extends TextView,
        // and it gets the yes or no label for the order's with-parts flag.
        View check_layout = rootView.findViewById(R.id.parts_checkbox);
        ((TextView) check_layout.findViewById(R.id.text)).setText(getString(R.string.self_parts));
        ((TextView) check_layout.findViewById(R.id.check_box)).setText(LabelUtils.yesNoConst(orderInfo.isWithParts()));

    }

}
