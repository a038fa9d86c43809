/*
 * Builds a service order for the user's current car and posts it on the event bus. It edits the
 * order shared through UserDataManager, which holds the chosen jobs, station types, parts switch,
 * comment, visit date and address. onCreateView wires the views, builds the station checkboxes and
 * the day-part spinner in initData, then requests the car class. onCarClassById creates the
 * JobPriceCalculator that the job rows and the total price need. The add-job button opens
 * FindJobsActivity, and onResume redraws the jobs once the fragment has been paused before.
 * createOrder copies the form into the order, validates it and posts it, and onOrderCreated then
 * drops OBD results and closes the activity.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.FindJobsActivity;
import com.dalvoto.api.events.request.GetCarClassByIdEvent;
import com.dalvoto.api.events.request.OnObdResultsDropEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.customview.styled.SpinnerAdapter;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.AddressInfo;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.VisitOrderDayType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.JobPriceCalculator;
import com.dalvoto.utils.LocalStoringUtilities;
import com.dalvoto.utils.PricesUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CreateOrderFragment extends AbstractAppFragment {

    /**
     * Visit date. It starts at the current time and initVisitDate, initVisitTime, the date picker
     * and the spinner adjust it; its hour is set to the end hour of the selected day part.
     */
    private Calendar chosenDate = GregorianCalendar.getInstance();

    private OrderInfo orderInfo;

    private View rootView;

    private Handler handler = new Handler();
    private CarClassInfo carClassInfo;

    /**
     * Cleared in the first onPause, so onResume redraws jobs only after the user comes back, not
     * on the first resume before the car class arrives.
     */
    private boolean firstStart = true;

    /**
     * Captured once when the fragment is created; each date and day-part choice is rejected if it
     * falls before it.
     */
    private Calendar currentDate = GregorianCalendar.getInstance();
    private LinearLayout jobsContainer;

    /**
     * Spinner position of the last accepted day part; the spinner is reset to it when a new choice
     * would put the visit in the past.
     */
    private int lastSelectedTime = -1;

    public static final int DROP_OBD_REQUEST_CODE = 1245;
    public static final String VEHICLE_ID_KEY = "v_i_k";
    private TextView approxPriceView;
    private LinearLayout stationTypesContainer;
    private JobPriceCalculator jobCalculator;

    private SwitchCompat partsCheck;
    private TextView timeView;
    private TextView mileageView;
    private TextView commentView;
    private ViewGroup partsCheckboxLayout;

    /**
     * Job whose row was long-pressed; the popup's delete item removes it, and cancel or dismiss
     * clears it.
     */
    private JobInfo jobForDelete;

    /**
     * createOrder reads the station checkboxes directly, so toggling them needs no handling here.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    /**
     * If the current hour is past the evening end hour, moves the visit to the next day at the
     * morning start hour. For example, with an evening end of 21 and a current time of 22:30, the
     * date becomes tomorrow with the hour set to the morning start; the minutes stay as they were.
     */
    private void initVisitDate(){
        int hoursOfDate = chosenDate.get(Calendar.HOUR_OF_DAY);
        int lastHour = getResources().getInteger(VisitOrderDayType.EVENING.getEndHourRes());
        if (hoursOfDate > lastHour){
            chosenDate.add(Calendar.DAY_OF_MONTH, 1);
            chosenDate.set(Calendar.HOUR_OF_DAY,
                    getResources().getInteger(VisitOrderDayType.MORNING.getStartHourRes()));

        }
    }

    private String vehicleId;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses only resources and chosenDate, so it can run before the layout is inflated.
        initVisitDate();
        // Reuses the order kept in UserDataManager so the jobs chosen so far carry over; a new one
        // is created and stored when none exists.
        orderInfo = UserDataManager.getInstance().getCurrentOrderInfo();
        if (orderInfo == null) {
            orderInfo = new OrderInfo();
            UserDataManager.getInstance().setCurrentOrderInfo(orderInfo);
        }
        rootView = inflater.inflate(R.layout.create_order_layout, container, false);
        timeView = (TextView) rootView.findViewById(R.id.date_time);
        mileageView = (EditText) rootView.findViewById(R.id.mileage);
        commentView = (EditText) rootView.findViewById(R.id.comment);
        jobsContainer = (LinearLayout) rootView.findViewById(R.id.jobs_container);
        // Vehicle id from the launching intent; createOrder copies it onto the order.
        vehicleId = getActivity().getIntent().getStringExtra(VEHICLE_ID_KEY);
        approxPriceView = (TextView)rootView.findViewById(R.id.aprox_price);
        partsCheckboxLayout = (ViewGroup) rootView.findViewById(R.id.parts_checkbox);
        approxPriceView.setText(PricesUtilities.convertPriceToString(0));
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialog.OnDateSetListener dateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog calendarDatePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // Starts from 23:59 on the picked day, then computeDateWithDayHours
                        // replaces the hour with the end hour of the selected day part. The result
                        // is compared with currentDate: an earlier time shows an error and leaves
                        // chosenDate unchanged, otherwise it becomes chosenDate and is displayed.
                        Calendar chosenDate = GregorianCalendar.getInstance();
                        chosenDate.set(Calendar.HOUR_OF_DAY, 23);
                        chosenDate.set(Calendar.MINUTE, 59);
                        chosenDate.set(Calendar.YEAR, year);
                        chosenDate.set(Calendar.MONTH, monthOfYear);
                        chosenDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        computeDateWithDayHours(chosenDate);
                        if (chosenDate.before(currentDate)) {
                            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_before_date_error));
                        } else {
                            CreateOrderFragment.this.chosenDate = chosenDate;
                            timeView.setText(DateUtils.formatOrderShow(chosenDate.getTime()));
                        }
                    }
                };
                CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
                dialog.setOnDateSetListener(dateSetListener);
                // The picker always opens on today's date, not on chosenDate.
                Calendar gc = GregorianCalendar.getInstance();
                gc.setTimeInMillis(GregorianCalendar.getInstance().getTimeInMillis());
                dialog.initialize(dateSetListener, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
                dialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });


        // Both the make button and the floating button submit the order through createOrder.
        rootView.findViewById(R.id.make_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        rootView.findViewById(R.id.fab_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        rootView.findViewById(R.id.add_job_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindJobsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // orderInfo is non-null by this point, so the progress overlay is always shown;
        // onCarClassById hides it.
        if (orderInfo != null) {
            getActivity().findViewById(R.id.over_progress_container).setVisibility(View.VISIBLE);
        }
        // Without a current car the screen closes; otherwise the form is built and the car class
        // is requested, with the reply handled in onCarClassById.
        if (UserDataManager.getInstance().getCurrentUserCar() == null) {
            getActivity().finish();
        } else {

            initData();
            GetCarClassByIdEvent ev = new GetCarClassByIdEvent(12, UserDataManager.getInstance().getCurrentUserCar().getClassId());
            eventBus.post(ev);
        }

        return rootView;
    }

    /**
     * Selects the first day part whose end hour is later than chosenDate's hour and moves
     * chosenDate's hour to that end hour. Example: with a morning end of 12 and a visit at 10:15,
     * morning is selected and the hour becomes 12. If no part ends later, the visit moves to the
     * next day with its hour and the spinner left unchanged.
     */
    private void initVisitTime(){
        final Spinner dayTimeSpinner = (Spinner) rootView.findViewById(R.id.day_time_spinner);
        boolean found = false;
        for (VisitOrderDayType t : VisitOrderDayType.values()) {
            int start = getResources().getInteger(t.getStartHourRes());
            int end = getResources().getInteger(t.getEndHourRes());
            if ( end > chosenDate.get(Calendar.HOUR_OF_DAY)){
                found = true;
                // The day part id is used as the spinner position, the same mapping
                // computeDateWithDayHours and createOrder rely on.
                dayTimeSpinner.setSelection(t.getId());
                computeDateWithDayHours(chosenDate);
                break;
            }
        }
        if (!found){
            chosenDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        timeView.setText(DateUtils.formatOrderShow(chosenDate.getTime()));
    }

    /**
     * The first item deletes the long-pressed job, rebuilds the calculator, redraws the rows and
     * recomputes the total; the second only clears the pending job. Dismissing the menu clears
     * jobForDelete too.
     */
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.delete_job_menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu1:
                        if(jobForDelete != null){
                            orderInfo.getJobs().remove(jobForDelete);
                            createJobsCalculator();
                            viewJobs(false);
                            calculateApproxPrice();
                        }
                        break;
                    case R.id.menu2:
                        jobForDelete = null;
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                jobForDelete = null;
            }
        });

        popupMenu.show();
    }

    /**
     * Builds one checkbox row per StationType, each checked at first and tagged with its index,
     * which createOrder passes to StationType.getItemById. A tap anywhere on a row toggles its
     * checkbox.
     */
    private void initData() {
        ((TextView) partsCheckboxLayout.findViewById(R.id.text)).setText(getString(R.string.self_parts));
        partsCheck = (SwitchCompat) partsCheckboxLayout.findViewById(R.id.check_box);
        partsCheckboxLayout.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        stationTypesContainer = (LinearLayout) rootView.findViewById(R.id.state_types);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        int i = 0;
        for (final StationType t : StationType.values()) {
            final View v = inflater.inflate(R.layout.station_checkbox_view, null, false);
            TextView textView = (TextView) v.findViewById(R.id.text);
            textView.setText(t.getResId());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    v.findViewById(R.id.check_box).performClick();
                }
            });
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
            checkBox.setTag(i);
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
            stationTypesContainer.addView(v);
            i++;
        }


        final Spinner dayTimeSpinner = (Spinner) rootView.findViewById(R.id.day_time_spinner);
        List<String> listDayTime = new ArrayList<>();
        lastSelectedTime = -1;
         i = 0;
        for ( VisitOrderDayType t : VisitOrderDayType.values()) {
            listDayTime.add(getString(t.getResStringId()));
            if (currentDate.get(Calendar.HOUR_OF_DAY) > t.getStartHourRes() && lastSelectedTime != -1){
                lastSelectedTime = i;
            }
            i++;
        }
        SpinnerAdapter<String> dayTimeAdapter = new SpinnerAdapter<String>(getActivity(), R.layout.main_field_spinner_item, listDayTime);
        dayTimeAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        dayTimeSpinner.setAdapter(dayTimeAdapter);

        if (lastSelectedTime != -1) {
            dayTimeSpinner.setSelection(lastSelectedTime);
        }
        // Applies the chosen day part to a copy of chosenDate, so a rejected choice leaves
        // chosenDate untouched. If the copy lies before currentDate an error is shown and the
        // spinner goes back to lastSelectedTime; otherwise the copy is accepted.
        dayTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Calendar temp = GregorianCalendar.getInstance();
                temp.setTime(chosenDate.getTime());
                computeDateWithDayHours(temp);
                if (temp.before(currentDate)) {
                    CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_before_date_error));
                    dayTimeSpinner.setSelection(lastSelectedTime);
                } else {
                    lastSelectedTime = position;
                    chosenDate = temp;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after the adapter is set so the spinner has items to select.
        initVisitTime();

    }

    /**
     * With refill false, rebuilds one row per non-null job: price text hidden, job kept in the tag
     * for the long-press delete menu, divider hidden on the last row. With refill true, only
     * rewrites each row's price, matching rows to jobs by index. Both branches need jobCalculator,
     * so each caller creates it first.
     */
    private void viewJobs(boolean refill) {
        List<JobInfo> jobs = orderInfo.getJobs();
        if (!refill) {
            if (jobsContainer != null){
                jobsContainer.removeAllViews();
            }
            if (jobs != null && jobs.size() > 0) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                for (int i = 0; i < jobs.size(); i++) {
                    JobInfo jobInfo = jobs.get(i);
                    if (jobInfo != null){
                        View root = inflater.inflate(R.layout.job_in_order_item, null, false);
                        ((TextView) root.findViewById(R.id.name)).setText(jobInfo.getName());
                        TextView textView = ((TextView) root.findViewById(R.id.value));
                        textView.setVisibility(View.GONE);
                        textView.setText("~" + PricesUtilities.convertPriceToString(jobCalculator.calculatePrice(jobInfo)));
                        root.setTag(jobInfo);
                        root.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                jobForDelete = (JobInfo) view.getTag();
                                showPopupMenu(view);
                                return true;
                            }
                        });
                        if (i == jobs.size() - 1) {
                            root.findViewById(R.id.divider).setVisibility(View.GONE);
                        }
                        jobsContainer.addView(root);
                    }
                }
            }
        } else {
            for (int i = 0; i < jobsContainer.getChildCount(); i++) {
                View root = jobsContainer.getChildAt(i);
                ((TextView) root.findViewById(R.id.value)).setText(PricesUtilities.convertPriceToString( jobCalculator.calculatePrice(jobs.get(i))));
            }
        }
    }

    /**
     * Sets only the hour of the given calendar to the end hour of the day part whose id equals the
     * spinner position; minutes are kept, and if no id matches the calendar is left as is.
     */
    private void computeDateWithDayHours(Calendar d) {
        final Spinner dayTimeSpinner = (Spinner) rootView.findViewById(R.id.day_time_spinner);

        int dayTypePos = dayTimeSpinner.getSelectedItemPosition();
        for (VisitOrderDayType t : VisitOrderDayType.values()) {
            if (t.getId() == dayTypePos) {
                d.set(Calendar.HOUR_OF_DAY, getResources().getInteger(t.getEndHourRes()));
                break;
            }
        }
    }

    /**
     * Checks jobs first, then station types, and shows the error for the first failure only.
     */
    private boolean validateInfo() {
        boolean valid = false;
        if (orderInfo.getJobs() == null || orderInfo.getJobs().size() == 0) {
            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_create_order_valid_error_jobs));
        } else if (orderInfo.getStationTypes() == null || orderInfo.getStationTypes().size() == 0) {
            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_create_order_valid_error_stations));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * An empty order shows a plain zero; otherwise the calculator's total is shown with a "~"
     * prefix.
     */
    private void calculateApproxPrice(){
        if (orderInfo.getJobs() == null || orderInfo.getJobs().size() == 0) {
            approxPriceView.setText(PricesUtilities.convertPriceToString(0));

        }else {
            approxPriceView.setText("~" + PricesUtilities.convertPriceToString(
                    jobCalculator.calculateAllPrice(orderInfo.getJobs())));
        }
    }

    /**
     * A null car class closes the screen, since no prices can be computed. Otherwise the jobs and
     * total are drawn and the overlay is hidden after 300 ms; the delayed task looks the activity
     * up again because the fragment may have been detached by then.
     */
    @Subscribe
    public void onCarClassById(OnCarClassByIdEvent ev) {
        carClassInfo = ev.getClassInfo();
        if (carClassInfo == null) {
            getActivity().finish();
        } else {
            createJobsCalculator();
            viewJobs(false);
            calculateApproxPrice();
            View v = getActivity().findViewById(R.id.over_progress_container);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View v = getActivity() == null ? null : getActivity().findViewById(R.id.over_progress_container);
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            }
        }

    }

    private void createJobsCalculator(){
        jobCalculator = new JobPriceCalculator(carClassInfo);
    }

    /**
     * Copies the user, vehicle, parts switch and comment onto the order, then rebuilds the station
     * list from the checkboxes that are checked.
     */
    private void createOrder(){

        orderInfo.setUserId(UserDataManager.getInstance().getUserProfile().getId());
        orderInfo.setVehicleId(vehicleId);
        orderInfo.setWithParts(partsCheck.isChecked());
        orderInfo.setClientComment(commentView.getEditableText().toString());

        if (orderInfo.getStationTypes() == null) {
            orderInfo.setStationTypes(new ArrayList<StationType>());
        } else {
            orderInfo.getStationTypes().clear();
        }
        for (int i = 0; i < stationTypesContainer.getChildCount(); i++) {
            View v = stationTypesContainer.getChildAt(i);
            CheckBox box = (CheckBox) v.findViewById(R.id.check_box);
            StationType type = StationType.getItemById((Integer) box.getTag());
            if (box.isChecked()){
                orderInfo.getStationTypes().add(type);
            } else {
                orderInfo.getStationTypes().remove(type);
            }
        }

        // chosenDate holds the day part's end hour; the submitted date uses that part's start hour
        // instead and is then passed through DateUtils.subCurrentTimeZone. Calendar.getTime
        // returns a new Date, so chosenDate itself is not changed.
        if (chosenDate != null){
            Date visitDate = chosenDate.getTime();
            final Spinner dayTimeSpinner = (Spinner) rootView.findViewById(R.id.day_time_spinner);
            int dayTypePos = dayTimeSpinner.getSelectedItemPosition();
            for (VisitOrderDayType t : VisitOrderDayType.values()) {
                if (t.getId() == dayTypePos) {
                    visitDate.setHours(getResources().getInteger(t.getStartHourRes()));
                    visitDate = DateUtils.subCurrentTimeZone(visitDate);
                }
            }
            orderInfo.setVisitDate(visitDate);
        }

        // The address is added only when a location was stored under this key; its city is the
        // fixed value "Moscow" with the stored coordinates.
        LocationPoint location = LocalStoringUtilities.getData("dalvoto:user_location", LocationPoint.class);

        if (location != null){
            AddressInfo address = new AddressInfo( "Moscow",null, null, location.getLat(), location.getLon());
            orderInfo.setAddress(address);

        }
        // The order is posted only after every field above is filled in and validation passes.
        if (validateInfo()){
            OnOrderCreationEvent ev = new OnOrderCreationEvent(12L, UserDataManager.getInstance().getUserSession() ,orderInfo);
            eventBus.post(ev);
        }

    }

    /**
     * Posts a drop request for the OBD results only when the launching intent carries an id under
     * OBD_CODE_FOR_REMOVING.
     */
    private void clearObdData(){
        String vehId = getActivity().getIntent().getStringExtra(CreateOrderActivity.OBD_CODE_FOR_REMOVING);
        if ( vehId != null){
            OnObdResultsDropEvent event = new OnObdResultsDropEvent(DROP_OBD_REQUEST_CODE, vehId);
            eventBus.post(event);
        }
    }

    /**
     * Marks the timeline for refresh, drops the OBD results and closes the screen.
     */
    @Subscribe
    public void onOrderCreated(OrderCreatedEvent ev){
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        clearObdData();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the shared order again so that any change made to it while the screen was away is
        // drawn.
        orderInfo = UserDataManager.getInstance().getCurrentOrderInfo();
        if (orderInfo == null) {
            orderInfo = new OrderInfo();
            UserDataManager.getInstance().setCurrentOrderInfo(orderInfo);
        }
        if ( !firstStart &&  carClassInfo != null){
            createJobsCalculator();
            viewJobs(false);
            calculateApproxPrice();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        firstStart = false;
    }
}
