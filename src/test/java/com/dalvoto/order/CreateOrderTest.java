/*
 * Drives the order form through the OrderScreens helpers and checks what it shows, what it
 * rejects, and what order the timeline reloads afterwards. Each test that depends on the time of
 * day first calls localTime, which moves the JVM-wide default zone so that local time is half past
 * a chosen hour; @After puts the zone back. The built order is read from the last
 * TimeLineLoadedEvent in the shared events list, so reloaded must clear that list before the order
 * is read. The last test checks JobPriceCalculator on its own, with no screen.
 */
package com.dalvoto.order;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvoto.DalvoToApp;
import com.dalvoto.R;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.request.OnGetOBDIssuesByCodesEvent;
import com.dalvoto.api.events.request.OnObdResultsStoringEvent;
import com.dalvoto.api.events.respond.OBDIssuesFilteredEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.TimeLineItem;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.JobPriceCalculator;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J15: an order built on CreateOrderActivity (jobs from find-jobs, visit day and day part, station
 * types, own parts, comment) reaches the stand-in and the timeline shows its card; the day-part and
 * visit-date rules, the form's errors, an order from a saved OBD scan, and the job price calculator.
 * The device's zone is chosen so that the local time is the hour a test needs.
 */
public class CreateOrderTest extends OrderScreens {
    /**
     * Captured when the class loads, before any localTime call, so restoreTheZone can stop a
     * changed default zone from leaking into later tests' date formatting.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void anOrderMadeOnTheFormReachesTheServerAndTheTimeline() throws Exception {
        // At 14:30 the form opens on today's date with "Daytime" (spinner position 1) preselected,
        // as the next assertion and the second test both expect.
        localTime(14);
        TimelineActivity timeline = timeline();
        timeline.findViewById(R.id.create_order_btn).performClick();
        Activity form = follow(timeline);
        assertTrue(texts(form).containsAll(Arrays.asList("New order", DateUtils.formatOrderShow(new Date()), "Daytime")));

        form.findViewById(R.id.add_job_btn).performClick();
        Activity jobs = follow(form);
        ((EditText) jobs.findViewById(R.id.search_view)).setText("brake pads");
        // waitText returns the jobs screen once the search results show, so the tap finds the row.
        tap(waitText(jobs, "Replace rear brake pads"), "Replace rear brake pads");
        tap(jobs, "Replace front brake pads");
        // The button's label counts the ticked jobs.
        tap(jobs, "Add 2 jobs");
        assertTrue(jobs.isFinishing());
        resume(form);
        assertEquals(Arrays.asList("Replace rear brake pads", "Replace front brake pads"), jobRows(form));
        assertEquals("~" + price(4618), text(form, R.id.aprox_price)); // (1.0 + 0.8) x 2566

        pickDay(form, 2030, Calendar.JUNE, 3);
        // All three station types start ticked, so this tap unticks Garage and leaves Official and
        // Unofficial in the sent order.
        tap(form, "Garage");
        form.findViewById(R.id.parts_checkbox).findViewById(R.id.check_box).performClick();
        ((EditText) form.findViewById(R.id.comment)).setText("Squeaks when braking");
        form.findViewById(R.id.make_btn).performClick();
        // The form finishes only after the order is sent, so the timeline reloaded below can
        // already hold it.
        idleUntilFinished(form);

        // reloaded clears the events and waits for a fresh TimeLineLoadedEvent, so loadedOrder
        // reads the list that contains the new order.
        reloaded(timeline);
        OrderInfo sent = loadedOrder();
        waitText(timeline, "Order #" + sent.getCode() + ": Replace rear brake pads");
        // The job ids follow the tick order, the same order as the form's rows.
        assertEquals(Arrays.asList("211", "201"), ids(sent.getJobs()));
        assertEquals(Arrays.asList(StationType.Official, StationType.Unofficial), sent.getStationTypes());
        assertTrue(sent.isWithParts());
        assertEquals("Squeaks when braking", sent.getClientComment());
        // "Daytime" on 3 June is sent as 12:00 on that day, read in the zone localTime set.
        assertEquals("2030-06-03 12", hour(sent.getVisitDate()));
        assertEquals(HOME.getLat(), sent.getAddress().getLocation().getLat(), 1e-9);
        assertEquals(HOME.getLon(), sent.getAddress().getLocation().getLon(), 1e-9);
        assertNull(sent.getObdCodes());
    }

    @Test
    public void aDayPartOrDayThatIsOverAndAFormWithoutJobOrStationTypeGiveTheirErrors() throws Exception {
        localTime(14);
        // An empty current order, so the form opens with no jobs.
        UserDataManager.getInstance().setCurrentOrderInfo(new OrderInfo());
        Activity form = start(CreateOrderActivity.class, new Intent().putExtra("v_i_k", camry.getId()));
        Spinner dayPart = (Spinner) form.findViewById(R.id.day_time_spinner);
        assertEquals(1, dayPart.getSelectedItemPosition());
        // Position 0 is a day part that is over by 14:30, so the form rejects it and goes back to
        // position 1.
        dayPart.setSelection(0);
        idle(600);
        assertEquals(1, dayPart.getSelectedItemPosition());
        assertError(form, "This time has already passed, choose a later one");

        // The current label is kept so the test can show that picking yesterday leaves it
        // unchanged.
        String today = text(form, R.id.date_time);
        Calendar yesterday = GregorianCalendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDay(form, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(today, text(form, R.id.date_time));
        assertError(form, "This time has already passed, choose a later one");

        form.findViewById(R.id.fab_btn).performClick();
        assertError(form, "Add at least one job");

        // The job goes into the shared current order, and the form is started again so that it
        // shows that job.
        UserDataManager.getInstance().getCurrentOrderInfo().setJobs(new ArrayList<>(Arrays.asList(job("401", 0.3))));
        form = start(CreateOrderActivity.class, new Intent().putExtra("v_i_k", camry.getId()));
        // Each tap unticks one of the three preselected types, leaving none.
        for (String type : new String[]{"Official dealer", "Independent service", "Garage"}) {
            tap(form, type);
        }
        form.findViewById(R.id.make_btn).performClick();
        assertError(form, "Choose at least one station type");
        // With an error the form stays open and nothing is sent.
        assertFalse(form.isFinishing());
    }

    @Test
    public void anOrderFromASavedScanLateInTheEveningCarriesTheCodesForTomorrowMorning() throws Exception {
        // At 22:30 today's day parts are all over, so the form is expected to offer tomorrow
        // morning instead.
        localTime(22);
        OBDSavedResults scan = new OBDSavedResults();
        scan.setVehicleId(camry.getId());
        scan.setCreatedDate(new Date());
        // The scan's error info is taken from the reply to an issues-by-codes request for the two
        // codes.
        scan.setErrorsInfo(post(new OnGetOBDIssuesByCodesEvent(140, Arrays.asList("P0300", "U9999")),
                OBDIssuesFilteredEvent.class).getComplexData());
        DalvoToApp.getEventBus().post(new OnObdResultsStoringEvent(1, scan));
        // A real-time wait, which does not advance the looper, before the timeline is opened.
        Thread.sleep(500);
        TimelineActivity timeline = waitText(timeline(), "Critical errors found");
        tap(timeline, "Critical errors found");
        Activity form = follow(timeline);
        Calendar tomorrow = GregorianCalendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(DateUtils.formatOrderShow(tomorrow.getTime()), text(form, R.id.date_time));
        // Position 0 is the morning part.
        assertEquals(0, ((Spinner) form.findViewById(R.id.day_time_spinner)).getSelectedItemPosition());
        // One job row per scanned code.
        assertEquals(2, jobRows(form).size());

        form.findViewById(R.id.fab_btn).performClick();
        idleUntilFinished(form);
        reloaded(timeline);
        OrderInfo sent = loadedOrder();
        waitText(timeline, "Order #" + sent.getCode());
        // Sorted on both sides, so the assertion does not depend on the order the codes arrive in.
        assertEquals(Arrays.asList("P0300", "U9999"), sorted(sent.getObdCodes()));
        assertEquals(Arrays.asList("111", "421"), sorted(ids(sent.getJobs())));
        // The morning part is sent as 08:00 tomorrow.
        tomorrow.set(Calendar.HOUR_OF_DAY, 8);
        assertEquals(hour(tomorrow.getTime()), hour(sent.getVisitDate()));
        // Once the order is made, no ODB_ERROR card for the scan remains on the timeline.
        for (TimeLineItem item : loadedItems()) {
            assertFalse("The scan was dropped", item.getType() == TimeLineType.ODB_ERROR);
        }
    }

    @Test
    public void aJobCostsItsLabourTimeAtTheClassesMeanHourlyRate() {
        JobPriceCalculator calculator = new JobPriceCalculator(new Gson().fromJson(
                "{dealer_cost: 3400.9, service_cost: 2600.9, garage_cost: 1702.9}", CarClassInfo.class));
        assertEquals(0.8 * 2567, calculator.calculatePrice(job("201", 0.8)), 1e-9); // costs summed as ints: 7702 / 3
        // The null entry adds nothing, so the price is (0.5 + 2.0) hours × 2567.
        assertEquals(2.5 * 2567, calculator.calculateAllPrice(Arrays.asList(job("101", 0.5), null, job("311", 2.0))), 1e-9);
        // A null list costs 0.
        assertEquals(0, calculator.calculateAllPrice(null), 1e-9);
        // Without a car class the calculator prices every job at 0.
        assertEquals(0, new JobPriceCalculator(null).calculatePrice(job("311", 1.0)), 1e-9);
    }

    /** Sets the device's zone so that the local time now is half past the hour. */
    private static void localTime(int hour) {
        // Minutes since midnight UTC, 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // The offset that makes local time hour:30, normalised to 0..1439, since Java's % can be
        // negative. Example: hour 22 at 10:00 UTC gives 1350 − 600 = 750.
        long offset = ((hour * 60 + 30 - utcMinute) % 1440 + 1440) % 1440;
        // Folds the offset into −719..720 so it is a usable GMT offset: 750 becomes −690, giving
        // GMT−11:30 and a local time of 22:30 on the previous day.
        offset = offset > 720 ? offset - 1440 : offset;
        // Builds an id such as "GMT+04:30"; abs keeps the sign out of the hour and minute digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Picks a day in the form's date picker and confirms it. */
    private static void pickDay(Activity form, int year, int month, int day) {
        // The click shows the date picker dialog; the short idle lets it attach.
        form.findViewById(R.id.date_time).performClick();
        idle(100);
        CalendarDatePickerDialog picker = (CalendarDatePickerDialog) ((CreateOrderActivity) form).getSupportFragmentManager().findFragmentByTag("");
        // Sets the day directly instead of paging the calendar, and done confirms it as a user
        // would.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(R.id.done).performClick();
        // Lets the form apply or reject the day before any assertion.
        idle(600);
    }

    /** The form shows the error message, which then goes by itself. */
    private static void assertError(Activity form, String message) {
        // First waits for the message to appear, then checks after 4 s that it has gone again.
        idle(600);
        assertTrue(message + " in " + texts(form), texts(form).contains(message));
        idle(4000);
        assertFalse(texts(form).contains(message));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The name of each row in the jobs container, in the order shown.
     */
    private static List<String> jobRows(Activity form) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = (ViewGroup) form.findViewById(R.id.jobs_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(((TextView) container.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    /** What the timeline last loaded from the stand-in. */
    private List<TimeLineItem> loadedItems() {
        // A later TimeLineLoadedEvent replaces an earlier one; the result is null if the timeline
        // has not loaded.
        List<TimeLineItem> items = null;
        for (Object event : events) {
            items = event instanceof TimeLineLoadedEvent ? ((TimeLineLoadedEvent) event).getResult() : items;
        }
        return items;
    }

    /** The user's only order as the timeline last loaded it. */
    private OrderInfo loadedOrder() {
        // The last OrderInfo model in the list wins, so the user is expected to have just one
        // order.
        OrderInfo order = null;
        for (TimeLineItem item : loadedItems()) {
            order = item.getModel() instanceof OrderInfo ? (OrderInfo) item.getModel() : order;
        }
        return order;
    }

    /** The local day and hour. */
    private static String hour(Date date) {
        // Formats in the default zone, so it reflects the zone localTime set.
        return new SimpleDateFormat("yyyy-MM-dd HH").format(date);
    }

    private static JobInfo job(String id, double laborTime) {
        JobInfo job = new JobInfo();
        job.setId(id);
        job.setLaborTime(laborTime);
        return job;
    }

    private static List<String> ids(List<JobInfo> jobs) {
        List<String> ids = new ArrayList<>();
        for (JobInfo job : jobs) {
            ids.add(job.getId());
        }
        return ids;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, leaving the list passed in unchanged.
        List<String> sorted = new ArrayList<>(list);
        Collections.sort(sorted);
        return sorted;
    }
}
