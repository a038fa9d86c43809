/*
 * Drives a signed-in user's push and location flows through real activities under Robolectric. The
 * first test creates an order and lets the splash register with GCM. It checks that the backend
 * holds the token under the device's ANDROID_ID, then has the backend send a proposal and delivers
 * a GCM broadcast whose notification reopens the timeline showing one offer. Helpers build GCM
 * intents (gcm), push them through the receiver and the intent service (deliver), feed fixes to
 * the shadow LocationManager (locate) and lay out the timeline to read a card's text (cardText).
 * The location tests check that a fix is stored, sent with timeline requests and shown as
 * distances, and that the stored fix serves once the device's last-known fix is cleared.
 */
package com.dalvoto;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.SplashActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.PushRegisteredEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.gcm.GcmIntentService;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.locations.LocationChangedEvent;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.utils.LocalStoringUtilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (GCM registration at the splash, a message becoming a notification that opens the reloaded
 * timeline) and location (the device's fixes reaching the timeline and the order) as a signed-in
 * user meets them, against the backend stand-in and the Play services stand-ins.
 */
public class PushAndLocationTest extends AppTestSupport {
    /**
     * Phone number signed in by the tests here, and the key under which the backend's push tokens
     * are looked up.
     */
    private static final String PHONE = "+79007654321";
    /**
     * The Robolectric application; deliver and locate reach its broadcasts, started services and
     * system services through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSplashRegistersForPushAndAMessageOpensTheReloadedTimeline() throws Exception {
        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        // The order is created first so the later proposal has an order to target.
        createOrderFrom(Robolectric.buildActivity(TimelineActivity.class).setup());
        // orderId reads the first item of a fresh timeline load, which here is the order just
        // created.
        String orderId = orderId();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Registration finishes asynchronously, so the looper is advanced by 1.5 s only after it,
        // letting the splash's delayed work run and start the timeline.
        await(PushRegisteredEvent.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent timeline = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(TimelineActivity.class, timeline).setup();
        // Asks the GCM library again with the app's sender id to get the registration id, which is
        // the value the backend should have stored.
        final String regId = GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.sender_id));
        // Polls because the token reaches the backend on its own schedule; the map is keyed by
        // this device's ANDROID_ID.
        idleUntil("the push token", new Callable<Boolean>() {
            public Boolean call() {
                return regId.equals(backend.pushTokens(PHONE).get(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)));
            }
        });

        // One job priced 1500 and a visit time; this is the single offer counted at the end.
        backend.sendProposal(orderId, new BackendHost.Offer("s1").job("101", 1500).visit("2030-06-03T08:00:00"));
        // A plain message, with no message_type, plus an alert extra is the kind that should give
        // a notification, as the second test also shows.
        Intent message = gcm(null);
        message.putExtra("alert", "A station has sent you an offer");
        Notification notification = deliver(message);
        assertEquals("A station has sent you an offer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's saved intent is what a tap on the notification would start, and it
        // must target TimelineActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TimelineActivity.class.getName(), opened.getComponent().getClassName());
        // Clears the recorded events so the wait below matches the load of the reopened timeline,
        // not an earlier one.
        events.clear();
        Robolectric.buildActivity(TimelineActivity.class, opened).setup();
        // getOffersCount is boxed, hence intValue; 1 means the proposal sent above is seen after
        // the reload.
        assertEquals(1, ((OrderInfo) await(TimeLineLoadedEvent.class).getResult().get(0).getModel()).getOffersCount().intValue());
    }

    @Test
    public void onlyAMessageWithAnAlertBecomesANotification() {
        // Starts the flag at false so the last assertion shows that neither message asked for a
        // timeline reload.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(false);
        // A message with no alert gives no notification, so getNotification returns null.
        assertNull(deliver(gcm(null)));
        // A deleted-messages notice carries an alert too, yet its type must still keep it from
        // being shown.
        Intent deleted = gcm(GoogleCloudMessaging.MESSAGE_TYPE_DELETED);
        deleted.putExtra("alert", "3 messages deleted");
        assertNull(deliver(deleted));
        assertFalse(UserDataManager.getInstance().isNeedUpdateTimeLine());
    }

    @Test
    public void aFixFromTheLocationManagerGivesTheTimelineItsDistancesAndTheOrderItsAddress() {
        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        // Forces the timeline to load on start, so its first TimeLineLoadedEvent can be awaited.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        ActivityController<TimelineActivity> timeline = Robolectric.buildActivity(TimelineActivity.class).setup();
        await(TimeLineLoadedEvent.class);
        // Before any fix the load request carries no point.
        assertNull(posted(OnLoadTimeLineEvent.class).getPoint());

        events.clear();
        // One GPS fix reaches every listener registered with the shadow LocationManager.
        locate(55.7558, 37.6173);
        assertEquals(55.7558, await(LocationChangedEvent.class).getLocation().getLatitude(), 1e-9);
        // The fix is also persisted under the dalvoto:user_location key; the last test relies on
        // this once the live fix is cleared.
        assertEquals(37.6173, LocalStoringUtilities.getData("dalvoto:user_location", LocationPoint.class).getLon(), 1e-9);
        // A new fix triggers another timeline load, whose request now carries the point.
        await(TimeLineLoadedEvent.class);
        assertEquals(55.7558, posted(OnLoadTimeLineEvent.class).getPoint().getLat(), 1e-9);

        createOrderFrom(timeline);
        String orderId = orderId();
        // The proposal's station gives the order's card a distance to show in the nearset view.
        backend.sendProposal(orderId, new BackendHost.Offer("s1").job("101", 1500).visit("2030-06-03T08:00:00"));
        events.clear();
        // createOrderFrom left the timeline paused, and resuming it loads the new order with its
        // offer.
        timeline.resume();
        OrderInfo order = (OrderInfo) await(TimeLineLoadedEvent.class).getResult().get(0).getModel();
        // The order was created after the fix, so its address takes the fix's latitude.
        assertEquals(55.7558, order.getAddress().getLocation().getLat(), 1e-9);
        assertEquals("6 km", cardText(timeline.get(), R.id.nearset));
    }

    @Test
    public void anAcceptedOrdersDistanceIsNotAvailableUntilAFixAndAStoredFixServesUntilTheDevicesFirst() {
        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        ActivityController<TimelineActivity> timeline = Robolectric.buildActivity(TimelineActivity.class).setup();
        createOrderFrom(timeline);
        // sendProposal returns the proposal's id, which the accept request needs.
        String proposalId = backend.sendProposal(orderId(), new BackendHost.Offer("s1").job("101", 1500).visit("2030-06-03T08:00:00"));
        post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(proposalId, "2030-06-03T08:00:00")),
                ProposalAcceptedEvent.class);
        timeline.resume();
        await(TimeLineLoadedEvent.class);
        // No fix is known yet in this test, so the accepted order's station distance reads n/a.
        assertEquals("n/a", cardText(timeline.get(), R.id.station_dist));

        events.clear();
        locate(55.7558, 37.6173);
        await(TimeLineLoadedEvent.class);
        // Destroys this timeline and clears the device's last-known GPS fix, so the next timeline
        // can only use the stored point.
        timeline.pause().stop().destroy();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        events.clear();
        timeline = Robolectric.buildActivity(TimelineActivity.class).setup();
        await(TimeLineLoadedEvent.class);
        // The new timeline's request takes its point from the longitude persisted by the earlier
        // fix.
        assertEquals(37.6173, posted(OnLoadTimeLineEvent.class).getPoint().getLon(), 1e-9);
        // With the stored point the same station distance shows as 6 km.
        assertEquals("6 km", cardText(timeline.get(), R.id.station_dist));
    }

    /** A GCM intent as Play services hands it to the app. */
    private static Intent gcm(String type) {
        // Action and from extra are those of a GCM downstream message; message_type is set only
        // when given, so null means an ordinary message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "482915736104");
        if (type != null) {
            intent.putExtra("message_type", type);
        }
        return intent;
    }

    /** Broadcasts a GCM intent to the manifest's receiver, runs the service it starts, gives the notification shown. */
    private Notification deliver(Intent message) {
        // sendBroadcast only queues the broadcast; idling the main looper runs the receiver, which
        // starts the service.
        app.sendBroadcast(message);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services by itself, so the recorded intent is handled
        // here on a built GcmIntentService, synchronously.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the service posted nothing under NOTIFICATION_ID.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    private void locate(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Stamped with the current time, as a live fix would be.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The last event of the type posted since the last clear. */
    private <T> T posted(Class<T> type) {
        // found is overwritten on each match, so the result is the last matching event, or null
        // when there is none.
        T found = null;
        for (Object event : events) {
            found = type.isInstance(event) ? type.cast(event) : found;
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view on the timeline's card list, once the cards are built and laid out. */
    private String cardText(final Activity timeline, final int id) {
        final View root = timeline.getWindow().getDecorView();
        idleUntil("a timeline card", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll measures and lays out the decor view at exactly 480x1600, since a
                // ListView creates its rows only during layout; findViewById then finds the first
                // card that has this id.
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 1600);
                return root.findViewById(id) != null;
            }
        });
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The id of the user's newest order, as the timeline loads it. */
    private String orderId() {
        // The load sends no point and takes the first item's model, which must be an OrderInfo.
        return ((OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), null), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel()).getId();
    }

    /** The user opens "create order" from the timeline's FAB, picks a job and sends the order. */
    private void createOrderFrom(ActivityController<TimelineActivity> timeline) {
        timeline.get().findViewById(R.id.create_order_btn).performClick();
        // The click only records the started intent; the create screen is built from it by hand.
        Intent create = shadowOf(timeline.get()).getNextStartedActivity();
        // Pausing the timeline matches it going to the background while the order screen is on
        // top.
        timeline.pause();
        CreateOrderActivity screen = Robolectric.buildActivity(CreateOrderActivity.class, create).setup().get();
        // Runs what the screen posted while starting, before the job is set on the shared order.
        idle();
        JobInfo job = new JobInfo();
        job.setId("101");
        job.setName("Oil change");
        // picked as the job search does, on the shared order the screen holds
        UserDataManager.getInstance().getCurrentOrderInfo().setJobs(new ArrayList<>(Collections.singletonList(job)));
        // The make button sends the order built from that shared order info, and the backend's
        // answer arrives as OrderCreatedEvent.
        screen.findViewById(R.id.make_btn).performClick();
        await(OrderCreatedEvent.class);
        // A successful send finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
