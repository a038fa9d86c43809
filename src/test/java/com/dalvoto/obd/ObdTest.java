/*
 * Drives the OBD scan screen against an Elm327Adapter whose codes, Bluetooth, pairing, protocol
 * and drop point each test sets. Every test signs in with one car, makes it current and sends
 * AsyncTasks to a real thread, so the scan task runs off the main looper. scan steps that thread:
 * it reads the thread's stack to find the task sleeping in one of its own pauses, idles the main
 * looper to catch the progress text, then interrupts that pause. Results are read from the systems
 * list and the fab. Leaving the screen saves the scan to the app's database, where the timeline
 * shows it as a card that opens an order, and an order made from it drops the saved scan again.
 */
package com.dalvoto.obd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.AppTestSupport;
import com.dalvoto.R;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.ObdActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.adapters.ObdSystemsAdapter;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.respond.OBDIssuesFilteredEvent;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.customview.GradientProgressStepView;
import com.dalvoto.fragments.ObdSystemsFragment;
import com.dalvoto.hosts.Elm327Adapter;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.local.db.dao.OBDSavedResulstDao;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.TimeLineItem;
import com.dalvoto.model.UserCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28-J29: the OBD scan opened from the timeline's menu, each way it fails and its retry, the
 * results per system, the saved scan's timeline card, and an order made from a scan.
 */
public class ObdTest extends AppTestSupport {
    /**
     * The adapter the scans talk to; tests change its fields between scans.
     */
    private Elm327Adapter elm;
    /**
     * The thread the overridden executor started last; each execute replaces it, so scan and pause
     * follow only the newest task.
     */
    private Thread scanThread;
    /**
     * Id of the signed-in user's first car; saved scans are looked up by it.
     */
    private String carId;
    private ActivityController<TimelineActivity> timeline;
    private ActivityController<ObdActivity> obd;

    @Before
    public void signedInWithAnAdapter() {
        // The car becomes the current car, which the scan screen and its saved result use.
        UserCar car = signIn("+79001112233", car("b1", "Toyota", "c3", "m14", "Camry")).getCarsList().get(0);
        UserDataManager.getInstance().setCurrentUserCar(car);
        carId = car.getId();
        elm = Elm327Adapter.install(RuntimeEnvironment.getApplication(), "OBDII");
        // Each AsyncTask now runs on a new thread of its own, not on Robolectric's paused
        // executor, so the scan's sleeps are real and can be interrupted.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                scanThread = new Thread(task, "async-task");
                scanThread.start();
            }
        });
        // Built here so that each test opens the scan from an already running timeline.
        timeline = Robolectric.buildActivity(TimelineActivity.class).setup();
    }

    /** The app's database outlives a test: the scans saved here must not show on other tests' timelines. */
    @After
    public void dropSavedScans() throws Exception {
        OBDSavedResulstDao saved = DBOperationManager.getDatabaseHelper().getSavedObdDao();
        // Deletes every row returned by queryForAll, whatever car it belongs to.
        saved.delete(saved.queryForAll());
    }

    /** The timeline's menu item opens the scan screen, which starts scanning. */
    private ObdActivity openScan(String... codes) throws InterruptedException {
        // Appends to the codes the adapter will report; a retry scans with the same list.
        elm.codes.addAll(Arrays.asList(codes));
        timeline.get().findViewById(R.id.menu_obd_diagnostic).performClick();
        Intent intent = shadowOf(timeline.get()).getNextStartedActivity();
        assertEquals(ObdActivity.class.getName(), intent.getComponent().getClassName());
        // Stopped, not destroyed, because leaveToTheCard later restarts this timeline.
        timeline.pause().stop();
        obd = Robolectric.buildActivity(ObdActivity.class, intent).setup();
        return obd.get();
    }

    /**
     * Runs the scan to its end and gives the progress texts shown. Its ten 2 s pauses are cut
     * short by an interrupt, which in the app's pause ends only the pause itself.
     */
    private List<String> scan(Activity a) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        TextView progress = (TextView) a.findViewById(R.id.obd_loading_fr_progress_text);
        shown.add(progress.getText().toString());
        // Starts at -1, which no pause line equals, so the first pause found is always cut.
        int interrupted = -1;
        do {
            // Line of the pause the task now sleeps in, or -1 while it reads from the adapter or
            // runs.
            int pause = pause();
            // each pause is cut once: a second interrupt would land in the next read from the adapter
            if (pause > 0 && pause != interrupted) {
                // Runs the posted UI updates first, so the text of the step before this pause is
                // on screen when read.
                shadowOf(getMainLooper()).idle();
                // Each text is recorded once and only while the progress view is shown, so a
                // repeated or hidden text adds nothing.
                if (progress.isShown() && !shown.contains(progress.getText().toString())) {
                    shown.add(progress.getText().toString());
                }
                scanThread.interrupt();
                interrupted = pause;
            }
            // A short sleep between stack samples, so pauses are caught soon without a busy loop.
            Thread.sleep(1);
        } while (scanThread.isAlive());
        // Runs what the task posted on finishing, such as the error panel or the results fragment.
        shadowOf(getMainLooper()).idle();
        return shown;
    }

    /**
     * The line of the scan task that sleeps in its own pause (not in a read from the adapter), or
     * -1; each pause has its own line.
     */
    private int pause() {
        // A live thread gives its current frames innermost first; a finished thread gives an empty
        // array.
        StackTraceElement[] stack = scanThread.getStackTrace();
        // Only a thread whose innermost frame is a native sleep is waiting at all.
        if (stack.length == 0 || !stack[0].isNativeMethod() || !stack[0].getMethodName().startsWith("sleep")) {
            return -1;
        }
        boolean ownPause = false;
        // Walks outward: a sleep frame of the scan task marks its own pause, and the first
        // doInBackground frame of that task gives the calling line.
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().endsWith("$LoadCodesTask")) {
                if (frame.getMethodName().equals("sleep")) {
                    ownPause = true;
                } else if (frame.getMethodName().equals("doInBackground")) {
                    // Example: sleeping inside an adapter read reaches doInBackground with
                    // ownPause still false and gives -1, so scan leaves that read alone.
                    return ownPause ? frame.getLineNumber() : -1;
                }
            }
        }
        return -1;
    }

    /** Scans and waits for the results screen to get the codes' issues from the dictionary. */
    private ObdActivity results(String... codes) throws InterruptedException {
        ObdActivity a = openScan(codes);
        scan(a);
        // The results screen asks the dictionary for the codes' issues; the answer means the rows
        // are final.
        await(OBDIssuesFilteredEvent.class);
        return a;
    }

    private String retry(Activity a) throws InterruptedException {
        // The reload button scans again on the same screen, and the outcome depends on the adapter
        // fields set just before.
        a.findViewById(R.id.obd_loading_fr_error_reload).performClick();
        scan(a);
        return error(a);
    }

    private static String error(Activity a) {
        View panel = a.findViewById(R.id.obd_loading_fr_error_linear);
        // Null when the error panel is absent or hidden, which means the scan reached its results.
        return panel != null && panel.isShown() ? text(a, R.id.obd_loading_fr_error_text) : null;
    }

    private static String text(Object view, int id) {
        // Finds the view in an activity or in a row or card view that is not attached to a window.
        View v = view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> strings(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(string(id));
        }
        return texts;
    }

    /** Each system's row: its name and the OK text or the icon shown. */
    private static List<String> rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.obd_systems_fr_list);
        List<String> rows = new ArrayList<>();
        // Skips header and footer rows; each row is built straight from the adapter, so the list
        // need not be laid out.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = (ImageView) row.findViewById(R.id.obd_systems_list_row_image);
            // A shown icon is given by its drawable's resource entry name, such as ic_stop;
            // otherwise the row's OK text is used.
            rows.add(text(row, R.id.obd_systems_list_row_name) + " " + (icon.getVisibility() == View.VISIBLE
                    ? a.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                    : text(row, R.id.obd_systems_list_row_ok_text)));
        }
        return rows;
    }

    private static OBDComplexInfo code(String job) {
        // A result carrying only a job name, which is all the adapter's name view reads.
        OBDComplexInfo code = new OBDComplexInfo();
        code.setInfo(new JobInfo());
        code.getInfo().setName(job);
        return code;
    }

    /** Waits until the car's scan is saved, or dropped, in the app's database. */
    private void awaitSavedScan(final boolean saved) {
        idleUntil(saved ? "the saved scan" : "the saved scan dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // idExists checks by carId, so the wait ends once this car's row is present, or
                // gone when saved is false.
                return DBOperationManager.getDatabaseHelper().getSavedObdDao().idExists(carId) == saved;
            }
        });
    }

    /** Back on the timeline once the scan screen is gone; gives the saved scan's card. */
    private View leaveToTheCard() {
        awaitSavedScan(true);
        // The scan screen goes through its whole lifecycle before the timeline returns.
        obd.pause().stop().destroy();
        // restart then resume brings back the stopped timeline, which loads again and adds the
        // saved scan's card.
        timeline.restart().resume();
        final ListView list = (ListView) timeline.get().findViewById(R.id.time_line_list_view);
        idleUntil("the OBD card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Another item sits at position 0, so the card is present, and read at 1, once
                // there are two.
                return list.getAdapter().getCount() > 1;
            }
        });
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void scanFromTheTimelineShowsEachSystemAndOpensTheResults() throws Exception {
        // P0300 and C1234 give errors in the powertrain and chassis steps, while body and network
        // stay clean.
        ObdActivity a = openScan("P0300", "C1234");
        assertEquals(strings(R.string.text_obd_loading_connecting,
                R.string.text_obd_loading_powertrain_scan, R.string.text_obd_loading_powertrain_scan_has_errors,
                R.string.text_obd_loading_chassis_scan, R.string.text_obd_loading_chassis_scan_has_errors,
                R.string.text_obd_loading_body_scan, R.string.text_obd_loading_body_scan_no_errors,
                R.string.text_obd_loading_network_scan, R.string.text_obd_loading_network_scan_no_errors,
                R.string.text_obd_loading_going_to_results), scan(a));
        // Compared as sets, since the order in which the codes are found is not checked.
        assertEquals(new HashSet<>(Arrays.asList("P0300", "C1234")), new HashSet<>(UserDataManager.getInstance().getObdErrors()));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ObdSystemsFragment.class.getSimpleName()));

        // a step bar given its start colour keeps it past construction
        GradientProgressStepView steps = new GradientProgressStepView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.step_count, "4").addAttribute(R.attr.step_start_color, "@color/obd_red").build());
        // Setting progress after construction must not replace the first step's start colour.
        steps.setCurrentProgress(2);
        assertEquals(a.getResources().getColor(R.color.obd_red), ((GradientDrawable) steps.getChildAt(0).getBackground()).getColors()[0]);
    }

    @Test
    public void eachFailureHasItsMessageAndRetryScansAgain() throws Exception {
        // Each failing condition is set in turn and then lifted, going from Bluetooth to pairing
        // to protocol to the link dropping, with every retry on the same screen.
        elm.setBluetoothEnabled(false);
        ObdActivity a = openScan("U0100");
        scan(a);
        assertEquals(string(R.string.text_obd_loading_error_check_bluetooth), error(a));
        elm.setBluetoothEnabled(true);
        elm.setPaired(false);
        assertEquals(string(R.string.text_obd_loading_error_check_devices_connection), retry(a));
        elm.setPaired(true);
        elm.protocol = 0; // the car answers on no protocol
        assertEquals(string(R.string.text_obd_loading_error_check_adapter), retry(a));
        elm.protocol = 6;
        elm.dropOn = "ATZ"; // the adapter drops the link while it is reset
        assertEquals(string(R.string.text_obd_loading_error_check_init), retry(a));
        elm.dropOn = "03"; // ... or while the codes are read
        assertEquals(string(R.string.text_obd_loading_error_check_visibility), retry(a));
        elm.dropOn = null;
        // With every condition met, the retry leaves no error panel.
        assertEquals(null, retry(a));
        // Only U0100 was added to the adapter, so that is the whole list of found codes.
        assertEquals(Arrays.asList("U0100"), UserDataManager.getInstance().getObdErrors());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ObdSystemsFragment.class.getSimpleName()));
    }

    @Test
    public void resultsShowEachSystemAndLeavingSavesThemToTheCarsCard() throws Exception {
        ObdActivity a = results("P0300", "C1234");
        // The specs line starts with the car's make and model, then a year.
        assertTrue(text(a, R.id.obd_systems_fr_specs_text).startsWith("Toyota Camry / 2016 / "));
        // Powertrain and Chassis show an icon for their codes, and the systems without codes show
        // OK.
        assertEquals(Arrays.asList("Powertrain ic_stop", "Chassis ic_warining", "Body OK", "Network OK"), rows(a));
        // A separate adapter checks row reuse: given row 0's view, getView for item 1 must show
        // item 1's name.
        ObdSystemsAdapter codes = new ObdSystemsAdapter(a);
        codes.setObjects(Arrays.asList(code("Replace spark plugs"), code("Check wheel speed sensor")));
        View row = codes.getView(0, null, null);
        assertEquals("a recycled row names its own item", "Check wheel speed sensor", text(codes.getView(1, row, null), R.id.obd_systems_list_row_name));
        // Back finishes the screen, and the scan is then saved for the card.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        View card = leaveToTheCard();
        // Found codes make the card show the critical-errors message with two message rows.
        assertEquals(string(R.string.error_find_critical_errors), text(card, R.id.message));
        ViewGroup messages = (ViewGroup) card.findViewById(R.id.messages_container);
        assertEquals(2, messages.getChildCount());
        card.performClick();
        Intent intent = shadowOf(timeline.get()).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the car id, which the order screen uses to find that car's saved scan.
        assertEquals(carId, intent.getStringExtra(CreateOrderActivity.OBD_CODE_FOR_REMOVING));
        // The card click has already filled the shared order with codes and jobs, in the order
        // checked here.
        OrderInfo order = UserDataManager.getInstance().getCurrentOrderInfo();
        assertEquals(Arrays.asList("P0300", "C9999"), order.getObdCodes());
        assertEquals(Arrays.asList("111", "222"), ids(order.getJobs()));
    }

    @Test
    public void aCleanScanClosesAndItsCardSaysAllIsOk() throws Exception {
        // No codes: every system is OK, and the fab only offers to close.
        ObdActivity a = results();
        assertEquals(Arrays.asList("Powertrain OK", "Chassis OK", "Body OK", "Network OK"), rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.fab_label_left).getVisibility());
        assertEquals(string(R.string.close), text(a, R.id.fab_label));
        a.findViewById(R.id.fab_btn).performClick();
        assertTrue(a.isFinishing());

        View card = leaveToTheCard();
        assertEquals(string(R.string.no_errors_found), text(card, R.id.message));
        card.performClick();
        // Lets the click's delayed work run; no activity starts, and the all-ok notice is shown
        // instead.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, shadowOf(timeline.get()).getNextStartedActivity());
        assertTrue(shows(timeline.get().getWindow().getDecorView(), string(R.string.obd_all_ok_notify)));
    }

    @Test
    public void anOrderFromTheResultsTakesTheirJobsAndCodesAndDropsTheSavedScan() throws Exception {
        // Codes in three systems, so the fab offers to create an order.
        ObdActivity a = results("P0300", "C1234", "B0001");
        assertEquals(string(R.string.text_obd_systems_create_order), text(a, R.id.fab_label));
        a.findViewById(R.id.fab_btn).performClick();
        assertTrue(a.isFinishing());
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(carId, intent.getStringExtra(CreateOrderActivity.OBD_CODE_FOR_REMOVING));
        // Finishing the screen saved the scan, which must exist before the order can drop it.
        awaitSavedScan(true);
        obd.pause().stop().destroy();

        Activity create = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        // Waits for the car class the create screen requests while starting.
        await(OnCarClassByIdEvent.class);
        create.findViewById(R.id.make_btn).performClick();
        await(OrderCreatedEvent.class);
        // Sending the order deletes this car's saved scan.
        awaitSavedScan(false);
        List<TimeLineItem> items = post(new OnLoadTimeLineEvent(12L, session(), null), TimeLineLoadedEvent.class).getResult();
        // Exactly one order exists, the one made from the scan.
        assertEquals(1, items.size());
        OrderInfo order = (OrderInfo) items.get(0).getModel();
        assertEquals(Arrays.asList("P0300", "B0001", "C9999"), order.getObdCodes());
        assertEquals(Arrays.asList("111", "411", "222"), ids(order.getJobs()));
    }

    private static List<String> ids(List<JobInfo> jobs) {
        List<String> ids = new ArrayList<>();
        for (JobInfo job : jobs) {
            ids.add(job.getId());
        }
        return ids;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a shown TextView with exactly this text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The loop condition ends at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
