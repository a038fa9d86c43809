/*
 * Drives real activities with Robolectric for a signed-in user: the FAQ's expanding answers, the
 * country picker, the splash that follows a country change, and the timeline's support call.
 * Screens load their data through the app's services, so each test first idles the main looper
 * until the rows it needs appear. The list helpers measure and lay out views at a fixed 480 × 1600
 * size, because a ListView builds row views only when laid out; they then read row texts and check
 * boxes. The country tests compare a splash started with the picker's restart intent against one
 * started with a plain intent, both over the same cached order, draft order and OBD errors. me()
 * reads the user record from the backend over HTTP, bypassing the app.
 */
package com.dalvoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.activities.CountryMenuSelectActivity;
import com.dalvoto.activities.FAQActivity;
import com.dalvoto.activities.SplashActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.respond.BrandsFoundEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.OnCountryChangedEvent;
import com.dalvoto.api.events.respond.OnHelpContent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's FAQ and Country screens and the timeline's call-support item, as a signed-in user
 * uses them against the backend stand-in.
 */
public class PrefsScreensTest extends AppTestSupport {
    /**
     * Every test signs in with this number, so their accounts are the same on the backend.
     */
    private static final String PHONE = "+79001234567";

    @Test
    public void theFaqListsTheServersQuestionsWhoseAnswersExpandAndCollapse() {
        signIn(PHONE);
        // setup() takes the screen through create, start and resume, and the screen then asks for
        // the help content.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.faq_fr_list);
        // The questions arrive asynchronously, so the looper is idled until the adapter holds the
        // 3 groups.
        idleUntil("the questions", new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 3;
            }
        });
        assertEquals(Arrays.asList("How do I order a repair?", "How are the offers priced?", "When do I pay?"), texts(list, R.id.faq_fr_list_parent_row_text));
        // Advances the looper clock so the overlay's delayed hide runs before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, faq.findViewById(R.id.over_progress_container).getVisibility());

        // Expanding group 1 inserts its answer as a new row right after it, so four texts follow,
        // with the answer third.
        tapQuestion(list, 1);
        assertEquals(Arrays.asList("How do I order a repair?", "How are the offers priced?",
                "Each station quotes its price for the jobs and the parts. You see the lowest price and the nearest station first.",
                "When do I pay?"), texts(list, R.id.faq_fr_list_parent_row_text));
        // Row 1 is still the expanded question, and its arrow and background show the open state.
        View row = list.getChildAt(1);
        assertEquals(R.drawable.ic_arrow_to_hide, shadowOf(((ImageView) row.findViewById(R.id.faq_fr_list_parent_row_image)).getDrawable()).getCreatedFromResId());
        assertEquals(faq.getResources().getColor(R.color.cards_main_background), ((ColorDrawable) row.getBackground()).getColor());

        // A second tap on the same group collapses it and returns the list to 3 rows.
        tapQuestion(list, 1);
        assertEquals(3, texts(list, R.id.faq_fr_list_parent_row_text).size());
        row = list.getChildAt(1);
        assertEquals(R.drawable.ic_arrow_to_expand, shadowOf(((ImageView) row.findViewById(R.id.faq_fr_list_parent_row_image)).getDrawable()).getCreatedFromResId());
        // A ColorDrawable color of 0 is fully transparent, so the closed row has no card
        // background.
        assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());

        // left as soon as the questions are shown, before the overlay hides
        leaveOnArrival(FAQActivity.class, null, OnHelpContent.class);
    }

    @Test
    public void aNewCountryIsSentAndTheSplashClearsTheCachesAndSyncsAgain() throws Exception {
        // The caches are filled before the picker opens, so the splash later has something to
        // clear.
        String orderId = cachesOfTheOldCountry();
        CountryMenuSelectActivity screen = Robolectric.buildActivity(CountryMenuSelectActivity.class).setup().get();
        ListView list = countries(screen);
        assertEquals(Arrays.asList("Russia", "Kazakhstan", "Belarus"), texts(list, R.id.name));
        // Row 1 is the second country in the server's list, Kazakhstan.
        list.getChildAt(1).performClick();
        // Only the tapped row is checked, so a pick replaces any other.
        assertEquals(Arrays.asList(false, true, false), checked(list));
        screen.findViewById(R.id.fab_btn).performClick();
        // The fab sends the pick through the app's services, and the response event marks its
        // completion.
        await(OnCountryChangedEvent.class);
        assertEquals("Kazakhstan", UserDataManager.getInstance().getCountry().getName());
        // The backend's own record now holds the new country id, not just UserDataManager.
        assertTrue(me().contains("\"country_id\":\"2\""));

        Intent restart = shadowOf(screen).getNextStartedActivity();
        // Only these two flags are masked out, so any other flags the restart intent carries do
        // not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The restart intent is replayed into the splash, unlike the plain intent in
        // aPlainSplashKeepsTheCaches.
        Activity next = splash(restart);
        assertEquals(TimelineActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        // After this splash the draft order is gone, the OBD errors are empty, the stored order is
        // no longer found, and the brand catalogue is synced again with 6 brands.
        assertNull(UserDataManager.getInstance().getCurrentOrderInfo());
        assertTrue(UserDataManager.getInstance().getObdErrors().isEmpty());
        assertNull(post(new GetOrderInfoById(12, orderId), OnOrderByIdEvent.class).getInfo());
        assertEquals(6, post(new OnBrandsSearchEvent(12, ""), BrandsFoundEvent.class).getBrands().size());
    }

    @Test
    public void aPickNoLongerShownIsNotSent() {
        signIn(PHONE);
        ActivityController<CountryMenuSelectActivity> screen = Robolectric.buildActivity(CountryMenuSelectActivity.class).setup();
        ListView list = countries(screen.get());
        // The pick is made, then pause and resume rebuild the screen's shown state.
        list.getChildAt(1).performClick();
        screen.pause().resume();
        // After resume no row is checked, so the earlier pick is no longer shown.
        assertEquals(Arrays.asList(false, false, false), checked(list));
        // Clearing the events lets the check below notice any event posted by the fab.
        events.clear();
        screen.get().findViewById(R.id.fab_btn).performClick();
        assertEquals("Please choose a country", ShadowToast.getTextOfLatestToast());
        // Besides the toast, nothing reaches the bus, so no country change is sent.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aPlainSplashKeepsTheCaches() {
        String orderId = cachesOfTheOldCountry();
        // A plain intent carries no restart flags, and all three caches must survive it.
        splash(new Intent());
        assertNotNull(UserDataManager.getInstance().getCurrentOrderInfo());
        assertEquals(Arrays.asList("P0300"), UserDataManager.getInstance().getObdErrors());
        assertEquals(orderId, post(new GetOrderInfoById(12, orderId), OnOrderByIdEvent.class).getInfo().getId());
    }

    @Test
    public void theTimelinesCallItemDialsTheSupportPhone() {
        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        timeline.findViewById(R.id.menu_call_support).performClick();
        // The support item starts a chooser that wraps a dial intent, so both the chooser and the
        // inner ACTION_DIAL intent are checked.
        Intent chooser = shadowOf(timeline).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Call with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4951234567", dial.getDataString());
    }

    /**
     * A signed-in user with an order stored by the timeline, an order being drafted and OBD
     * errors; gives the stored order's id.
     */
    private String cachesOfTheOldCountry() {
        // The car is needed because the order takes its vehicle id from the synced profile.
        UserProfile profile = signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        OrderInfo order = new OrderInfo();
        order.setUserId(profile.getId());
        order.setVehicleId(profile.getCarsList().get(0).getId());
        JobInfo job = new JobInfo();
        job.setId("101");
        order.setJobs(Arrays.asList(job));
        // All station types are offered, as a screen's default pick would be.
        order.setStationTypes(new ArrayList<>(Arrays.asList(StationType.values())));
        post(new OnOrderCreationEvent(12L, session(), order), OrderCreatedEvent.class);
        // The timeline is loaded with no location, and the single order's id is read from its
        // first item.
        String orderId = ((OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), null), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel()).getId();
        // The draft order and OBD errors are put straight into UserDataManager, where the splash
        // tests read them back.
        UserDataManager.getInstance().setCurrentOrderInfo(new OrderInfo());
        UserDataManager.getInstance().setObdErrors(Arrays.asList("P0300"));
        return orderId;
    }

    /** Runs the splash started with the intent until it moves on (and its sync has answered). */
    private Activity splash(Intent intent) {
        // Points the intent at SplashActivity while keeping any flags it already carries, such as
        // the picker's restart flags.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // Events from earlier steps are cleared, so the await below sees only this splash's sync.
        events.clear();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advances the looper clock 1500 ms so the splash's delayed steps run before waiting for
        // its profile load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(MyProfileLoadedEvent.class);
        return splash;
    }

    /** The country list, once the server's countries are shown. */
    private ListView countries(Activity screen) {
        // The rows exist only after layout, so layout is forced on each poll until the 3 server
        // countries appear.
        final ListView list = (ListView) screen.findViewById(R.id.countries_list);
        idleUntil("the countries", new Callable<Boolean>() {
            public Boolean call() {
                return layout(list).getChildCount() == 3;
            }
        });
        return list;
    }

    private static List<Boolean> checked(ListView list) {
        // Layout runs first, so every row's check box exists before it is read.
        layout(list);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check_box)).isChecked());
        }
        return out;
    }

    private void tapQuestion(ExpandableListView list, int group) {
        // The group index is turned into a flat position, because expanded answers shift later
        // rows. With group 1 open, group 2 sits at flat position 3.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat), flat, 0);
        // The list is laid out again so the row added or removed by the tap is built.
        layout(list);
    }

    private static <V extends View> V layout(V view) {
        // Exact 480 × 1600 specs give every test the same fixed size, whatever the Robolectric
        // window would give.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /** The texts a list shows, row by row: a row's view of the id, or the row itself. */
    private static List<String> texts(ListView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // An answer row is itself a TextView and is read directly; a question row is read
            // through the view with the id.
            out.add(((TextView) (row instanceof TextView ? row : row.findViewById(id))).getText().toString());
        }
        return out;
    }

    /** The user record as the stand-in holds it. */
    private static String me() throws Exception {
        // The session's apiKey header lets this call read the user record as the backend holds it,
        // without going through the app.
        HttpURLConnection call = (HttpURLConnection) new URL(backend.baseUrl() + "/users/me").openConnection();
        call.setRequestProperty("apiKey", session().getApiKey());
        try (InputStream in = call.getInputStream()) {
            // The \A delimiter makes the Scanner return the whole response body as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
