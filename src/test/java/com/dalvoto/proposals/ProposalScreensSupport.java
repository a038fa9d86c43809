/*
 * Sets up and drives the screens under test for the proposal tests. The @Before creates the order
 * through the app's event services and reads it back from the timeline. It stores HOME as the
 * user's location, then has the backend send three proposals with different prices, parts,
 * durations and visit times. Screens are built with open, which records each activity's controller
 * in screens. follow uses that map to pause the screen it leaves before opening the next one. The
 * wait helpers move the main looper's clock in steps until a condition on the views holds. texts,
 * names and rows turn what is drawn into strings and lists for assertions.
 */
package com.dalvoto.proposals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvoto.AppTestSupport;
import com.dalvoto.R;
import com.dalvoto.activities.ViewOfferActivity;
import com.dalvoto.activities.ViewPropolalsActivity;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.customview.floating.FloatingActionMenu;
import com.dalvoto.fragments.MapStationFragment;
import com.dalvoto.fragments.MapsFragment;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.locations.LocationTrackingManager;
import com.dalvoto.model.AddressInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.UserProfile;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.LocalStoringUtilities;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the proposal and order-state screen tests: an order of the signed-in user that
 * three stations answer through the stand-in's operator call, the user at HOME (stored as the app
 * stores its last location): Toyota Centre North 6 km, Garage 24 15 km, Kia Motors East 8 km;
 * opening screens as the app starts them and reading what they show.
 */
public abstract class ProposalScreensSupport extends AppTestSupport {
    /**
     * The point that distances to the stations are shown from, both in requests and as the stored
     * last location.
     */
    static final LocationPoint HOME = new LocationPoint(55.7558, 37.6173);
    static final String TOYOTA = "Toyota Centre North", GARAGE = "Garage 24", KIA = "Kia Motors East";
    OrderInfo order;
    /**
     * Lets follow pause the screen being left. Only activities built through open are in it, so
     * follow needs its from screen to have been opened that way.
     */
    final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void anOrderWithThreeProposals() {
        UserProfile profile = signIn("+79005556677", car("b1", "Toyota", "c3", "m14", "Camry"));
        OrderInfo request = new OrderInfo();
        request.setUserId(profile.getId());
        request.setVehicleId(profile.getCarsList().get(0).getId());
        JobInfo job = new JobInfo();
        job.setId("101");
        request.setJobs(Arrays.asList(job));
        // Every station type is requested.
        request.setStationTypes(new ArrayList<>(Arrays.asList(StationType.values())));
        request.setWithParts(true);
        request.setAddress(new AddressInfo("Moscow", null, null, HOME.getLat(), HOME.getLon()));
        post(new OnOrderCreationEvent(12L, session(), request), OrderCreatedEvent.class);
        // The order is read back from the timeline rather than from OrderCreatedEvent, so tests
        // use the server's id and code.
        order = (OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), HOME), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel();
        // Stored under LocationTrackingManager.USER_LOCATION so the screens reckon distances from
        // HOME.
        LocalStoringUtilities.storeData(LocationTrackingManager.USER_LOCATION, HOME);
        // s1 adds a part and takes 2 days at 1500; s3 is the cheapest at 900, with six visits
        // given out of order and a comment; s4 costs 1200 and takes 1 day.
        backend.sendProposal(order.getId(), new BackendHost.Offer("s1").job("101", 1500).part("Engine oil", 2000)
                .duration(2).visit("2030-06-03T08:00:00").visit("2030-06-03T12:00:00"));
        backend.sendProposal(order.getId(), new BackendHost.Offer("s3").job("101", 900).duration(1)
                .visit("2030-06-05T14:00:00").visit("2030-06-05T15:00:00").visit("2030-06-03T09:00:00")
                .visit("2030-06-03T11:00:00").visit("2030-06-03T16:00:00").visit("2030-06-03T17:00:00")
                .comment("Parts are yours"));
        backend.sendProposal(order.getId(), new BackendHost.Offer("s4").job("101", 1200).duration(1)
                .visit("2030-06-04T09:00:00").visit("2030-06-04T11:00:00"));
    }

    /** The proposals screen, opened as the order screen opens it. */
    ViewPropolalsActivity proposals() {
        ViewPropolalsActivity screen = open(ViewPropolalsActivity.class, intent(ViewPropolalsActivity.class)
                .putExtra("o_i_k", order.getId()).putExtra("o_code_k", order.getCode()).putExtra("v_i_k", order.getVehicleId()));
        // The list is ready only when the adapter holds all three proposals and three rows are
        // drawn.
        waitForRows(screen, 3);
        return screen;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Robolectric's setup() takes the activity through create, start, resume and becoming
        // visible; the 500 ms idle then lets posted work run.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        idle();
        return screen.get();
    }

    /** The offer screen, opened by tapping the station's row in the proposals list. */
    ViewOfferActivity offer(String station) {
        ViewPropolalsActivity screen = proposals();
        ((ListView) screen.findViewById(R.id.proposals_list)).getChildAt(1 + names(screen).indexOf(station)).performClick();
        ViewOfferActivity offer = follow(screen, ViewOfferActivity.class);
        // The offer title has a line break before the order code.
        waitForText(offer, "Offer for order\n#" + order.getCode());
        return offer;
    }

    static Intent intent(Class<?> type) {
        // The application context is the intent's source.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The intent of the screen the activity started last, checked to open the given activity. */
    static Intent started(Activity from, Class<?> type) {
        // Consumes the next started intent and fails unless it targets the given activity; if
        // nothing was started, getComponent is called on null and throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the activity to start the next screen and opens it with that intent over the first. */
    <T extends Activity> T follow(final Activity from, Class<T> type) {
        // peekNextStartedActivity does not consume the intent, so started below still finds it.
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // The screen left behind is paused before the next one is set up.
        screens.get(from).pause();
        return open(type, started(from, type));
    }

    ProposalInfo offered(Activity from) {
        // The proposal passed to the offer screen in its "of_k" extra.
        return (ProposalInfo) started(from, ViewOfferActivity.class).getSerializableExtra("of_k");
    }

    /** Idles the main looper, letting its clock run on, until the condition holds. */
    void waitFor(String what, final Callable<Boolean> condition) {
        idleUntil(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll first moves the main looper 50 ms on, so delayed posts and animations
                // can finish between checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    void waitForText(final Activity screen, final String text) {
        waitFor("\"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                // Looks at every visible text in the window and matches any substring.
                return texts(screen.getWindow().getDecorView()).contains(text);
            }
        });
    }

    void waitForRows(final Activity screen, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter must hold exactly count proposals, but at most three rows need be
                // drawn; for count 5 that is 5 items and 3 drawn rows.
                return names(screen).size() == count && rows(screen).size() == Math.min(count, 3);
            }
        });
    }

    static void idle() {
        // A fixed half second of looper time, enough for posts that are not waited on by
        // condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(Activity screen, int id) {
        // Non-breaking spaces become plain ones, so "1 200 ₽" can be written with ordinary spaces
        // in assertions.
        return ((TextView) screen.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    /** The texts shown under the view, in layout order, each followed by "|". */
    static String texts(View view) {
        // A visible group whose children read "Order", "" and "8 km" gives "Order|8 km|". Empty
        // text views add nothing, and a view that is GONE or INVISIBLE hides its whole subtree.
        StringBuilder shown = new StringBuilder();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                shown.append(((TextView) view).getText().toString().replace('\u00a0', ' ')).append('|');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (1, 1) with no ACTION_UP, enough for views that act on a touch
        // listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static int rating(View view) {
        // The whole-star progress of the rating bar under the view, not its float rating.
        return ((RatingBar) view.findViewById(R.id.proposal_station_rating)).getProgress();
    }

    /** The proposal rows drawn in the list (its first child is the header). */
    static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.proposals_list);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header and reads only drawn children, so undrawn proposals are
        // not included.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The stations of the list's proposals, in the list's order. */
    static List<String> names(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.proposals_list);
        List<String> names = new ArrayList<>();
        // Unlike rows, reads the adapter, whose positions include the header, so every proposal is
        // named whether drawn or not.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((ProposalInfo) list.getAdapter().getItem(i)).getStation().getName());
        }
        return names;
    }

    static void sortBy(Activity screen, int button) {
        ((FloatingActionMenu) screen.findViewById(R.id.menu)).open(false);
        idle();
        screen.findViewById(button).performClick();
        idle();
    }

    /** A pull down on the list, as a user refreshes it. */
    static void pullToRefresh(SwipeRefreshLayout refresh) {
        long now = SystemClock.uptimeMillis();
        int x = refresh.getWidth() / 2;
        // A drag from y 10 to 600 in the middle of the view, each event 20 ms after the last,
        // ending with ACTION_UP.
        int[] ys = {10, 60, 200, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], x, ys[i], 0));
        }
        // The pull starts the spinner; its animation, at whose end the listener is told, runs only
        // as the view is drawn, which nothing does here, so the listener is told directly.
        assertTrue(refresh.isRefreshing());
        try {
            // Reads the private mListener field; a missing field or denied access is rethrown as
            // IllegalStateException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the station-type filter from the toolbar; gives its check boxes, one per station type. */
    List<CheckBox> filterDialog(Activity screen) {
        // The filter is the toolbar's second option button; after the click the boxes are gathered
        // under the screen's window in layout order.
        assertTrue("the toolbar shows the filter button", screen.findViewById(R.id.option_btn_second).isShown());
        screen.findViewById(R.id.option_btn_second).performClick();
        idle();
        List<CheckBox> boxes = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), CheckBox.class, boxes);
        return boxes;
    }

    /**
     * Depth-first, each view before its children, so the list follows layout order.
     */
    static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    static List<Boolean> checked(List<CheckBox> boxes) {
        List<Boolean> checked = new ArrayList<>();
        for (CheckBox box : boxes) {
            checked.add(box.isChecked());
        }
        return checked;
    }

    static List<String> items(Activity screen, int spinner) {
        Spinner view = (Spinner) screen.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // String.valueOf turns each item into its display text, and a null item into "null".
            items.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return items;
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    static void addToCalendar(Activity accepted) {
        // Tapping the visit time asks whether to add the visit to the calendar; the dialog's
        // message is checked before it is confirmed.
        accepted.findViewById(R.id.offer_accepted_fr_time_linear).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add the visit to your calendar?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void setZone(TimeZone zone) {
        // VISIT_DATE_FORMATTER keeps a zone of its own, so both the default and the formatter are
        // set; otherwise visit times would still be formatted in the old zone.
        TimeZone.setDefault(zone);
        DateUtils.VISIT_DATE_FORMATTER.setTimeZone(zone);
    }

    /** The map of the screen's map fragment, once it shows the given number of markers. */
    GoogleMap map(FragmentActivity screen, final int markers) {
        // An array holds the map because the callback can only write to an effectively final
        // variable.
        final GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapsFragment || fragment instanceof MapStationFragment) {
                ((SupportMapFragment) fragment.getChildFragmentManager().getFragments().get(0)).getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap ready) {
                        map[0] = ready;
                    }
                });
            }
        }
        // Waits for exactly the given marker count, not at least.
        waitFor(markers + " markers", new Callable<Boolean>() {
            public Boolean call() {
                return map[0] != null && map[0].getMarkers().size() == markers;
            }
        });
        return map[0];
    }

    static Marker markerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            // Compares LatLng exactly, so the position must match the marker's coordinates to the
            // digit.
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        throw new AssertionError("No marker at " + position);
    }

    /** Where backend.json puts the station. */
    static LatLng position(String station) {
        // Any name other than s1 or s3 gets the third point, which is the one used for s4.
        return "s1".equals(station) ? new LatLng(55.7905, 37.5310) : "s3".equals(station) ? new LatLng(55.6203, 37.6063)
                : new LatLng(55.7589, 37.7527);
    }
}
