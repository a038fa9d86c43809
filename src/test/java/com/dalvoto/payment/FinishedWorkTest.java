/*
 * Builds a done order and tests the screens that close it out. Setup creates the order, has
 * station s2 send one offer, accepts it, and moves the order to Process and then Done on the
 * backend. openFromTimeline() builds a new timeline and clicks the done order's card. It then
 * builds the accept screen from the started intent and waits until that screen's button is
 * enabled. The tests check the job and part checklist and the payment intent, then a server
 * refusal, then the station rating. The order id kept from setup links the backend calls to the
 * intent and billing checks.
 */
package com.dalvoto.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.activities.OrderReadyAcceptActivity;
import com.dalvoto.activities.PaymentActivity;
import com.dalvoto.activities.StationRatingActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.customview.timeline.OrderDoneTimeLine;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.AddressInfo;
import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.Station;
import com.dalvoto.model.StationType;
import com.dalvoto.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 (finished work: checklist, billing info, payment screen) and J27 (rating the station) on a done order. */
public class FinishedWorkTest extends PaymentTestSupport {
    /**
     * Serves both as the order's address and as the point proposals are loaded around.
     */
    private static final LocationPoint HOME = new LocationPoint(55.7558, 37.6173);
    private String orderId;

    @Before
    public void aDoneOrder() {
        UserProfile profile = signIn("+79005556677", car("b1", "Toyota", "c3", "m14", "Camry"));
        OrderInfo order = new OrderInfo();
        order.setUserId(profile.getId());
        order.setVehicleId(profile.getCarsList().get(0).getId());
        JobInfo job = new JobInfo();
        job.setId("101");
        order.setJobs(Arrays.asList(job));
        order.setStationTypes(new ArrayList<>(Arrays.asList(StationType.Unofficial)));
        order.setAddress(new AddressInfo("Moscow", null, null, HOME.getLat(), HOME.getLon()));
        post(new OnOrderCreationEvent(12L, session(), order), OrderCreatedEvent.class);
        // The created order's id is read back from the first timeline item's model.
        orderId = ((OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), HOME), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel()).getId();
        // One job at 1000 and one part at 1500, so the bill later comes to 2500.
        String proposal = backend.sendProposal(orderId, new BackendHost.Offer("s2").job("101", 1000)
                .part("Engine oil 5W-30", 1500).duration(120).visit("2030-06-03T09:00:00"));
        // The accepted visit time is the offer's only slot.
        post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(proposal, "2030-06-03T09:00:00")),
                ProposalAcceptedEvent.class);
        backend.moveOrder(orderId, "Process");
        backend.moveOrder(orderId, "Done");
    }

    /** The done order's timeline card, tapped: the activity it starts, built. */
    private OrderReadyAcceptActivity openFromTimeline() {
        // The update flag is set before the timeline is built, because the Done status was set on
        // the backend after setup's own timeline load.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        final Activity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        // A one-slot array holds the card, since the anonymous Callable cannot assign to a local
        // variable of the method.
        final View[] card = new View[1];
        idleUntil("done order card", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) timeline.findViewById(R.id.time_line_list_view);
                // The list and its adapter can be missing while the timeline loads, hence the null
                // guards; with no break, the last OrderDoneTimeLine item found is kept.
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof OrderDoneTimeLine) {
                        card[0] = list.getAdapter().getView(i, null, list);
                    }
                }
                return card[0] != null;
            }
        });
        card[0].performClick();
        // The card's click recorded a started activity, whose intent must carry the order id under
        // o_i_k.
        Intent intent = nextStarted();
        assertEquals(orderId, intent.getStringExtra("o_i_k"));
        final OrderReadyAcceptActivity accept = Robolectric.buildActivity(OrderReadyAcceptActivity.class, intent).setup().get();
        // The tests touch the accept screen only after its button has become enabled.
        idleUntil("accept enabled", new Callable<Boolean>() {
            public Boolean call() {
                return accept.findViewById(R.id.fab_btn).isEnabled();
            }
        });
        return accept;
    }

    private static String rowName(View row) {
        // Text of the row's name view; throws NullPointerException if the row has no view with
        // that id.
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void doneOrderShowsItsChecklistAndAcceptOpensThePayment() {
        OrderReadyAcceptActivity accept = openFromTimeline();
        ViewGroup jobs = (ViewGroup) accept.findViewById(R.id.jobs_container);
        ViewGroup parts = (ViewGroup) accept.findViewById(R.id.parts_container);
        assertEquals("Replace engine oil", rowName(jobs.getChildAt(0)));
        assertEquals("Engine oil 5W-30", rowName(parts.getChildAt(0)));
        // Clicking a part row ticks the check box inside it.
        parts.getChildAt(0).performClick();
        assertTrue(((CheckBox) parts.getChildAt(0).findViewById(R.id.check_box)).isChecked());

        accept.findViewById(R.id.fab_btn).performClick();
        // The button is disabled right after the click and is checked as enabled again at the end,
        // once the payment screen has started.
        assertFalse(accept.findViewById(R.id.fab_btn).isEnabled());
        // Peeking waits for any started activity without consuming it, so nextStarted() still
        // reads it below.
        idleUntil("payment screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent payment = nextStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(1, payment.getIntExtra(PaymentActivity.BUNDLE_MODE, -1));
        BillingInfo billing = (BillingInfo) payment.getSerializableExtra(PaymentActivity.BUNDLE_BILLING_INFO);
        // 2500 is s2's 1000 for the job plus 1500 for the oil; the phone is the signed-in number
        // without its leading plus.
        assertEquals(2500, billing.getPrice());
        assertEquals(orderId, billing.getRequestId());
        assertEquals("79005556677", billing.getPhone());
        assertEquals("s2", ((Station) payment.getSerializableExtra(PaymentActivity.BUNDLE_STATION)).getId());
        assertTrue(accept.findViewById(R.id.fab_btn).isEnabled());
    }

    @Test
    public void serverErrorReenablesAcceptAndShowsTheMessage() {
        final OrderReadyAcceptActivity accept = openFromTimeline();
        // Closing the order before the click makes the server refuse the request, so no payment
        // screen may start.
        backend.moveOrder(orderId, "Closed");
        accept.findViewById(R.id.fab_btn).performClick();
        idleUntil("accept enabled again", new Callable<Boolean>() {
            public Boolean call() {
                return accept.findViewById(R.id.fab_btn).isEnabled();
            }
        });
        // Another 500 ms of main-looper time passes before the message is looked for in the
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(accept.getWindow().getDecorView(), "The order is not done or is paid already"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void ratingReachesTheServerThanksAndClosesTheOrderScreens() {
        OrderReadyAcceptActivity accept = openFromTimeline();
        // The first loaded proposal is the only offer sent in setup, so its station is s2.
        Station station = post(new OnLoadProposalsForOrderEvent(12, session(), orderId, HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals().get(0).getStation();
        // Vote count before rating, compared with the count reloaded at the end.
        int ratings = station.getRating().getRatingCount();
        Intent intent = new Intent(accept, StationRatingActivity.class).putExtra("StationRatingFragment:STATION", station);
        final StationRatingActivity rate = Robolectric.buildActivity(StationRatingActivity.class, intent).setup().get();
        assertEquals(station.getName(), ((TextView) rate.findViewById(R.id.station_rating_fr_name)).getText().toString());

        // Clicking the button before any rating is set only shows the prompt toast.
        rate.findViewById(R.id.fab_btn).performClick();
        assertEquals(rate.getString(R.string.toast_station_rating_rate), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.station_rating_fr_rating)).setRating(4);
        rate.findViewById(R.id.fab_label).performClick(); // the vote label, as its button
        // Once a rating is set the vote goes through, and the test waits until the rating screen
        // finishes.
        idleUntil("order screens closed", new Callable<Boolean>() {
            public Boolean call() {
                return rate.isFinishing();
            }
        });
        assertEquals(rate.getString(R.string.toast_station_rating_thanks), ShadowToast.getTextOfLatestToast());
        // The accept screen is finishing too, so a sent rating closes both order screens.
        assertTrue(accept.isFinishing());
        assertEquals(ratings + 1, post(new OnLoadProposalsForOrderEvent(12, session(), orderId, HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals().get(0).getStation().getRating().getRatingCount());
    }

    private static boolean shows(View view, String text) {
        // isShown also needs every ancestor visible and the view attached to a window, so a hidden
        // copy of the text does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        // Searches the children depth-first; for a view that is not a ViewGroup the loop ends at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
