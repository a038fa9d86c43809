/*
 * Checks the order screens a user reaches after accepting a proposal, and the station screen
 * reached from an offer. Tests work on the order and three proposals set up by
 * ProposalScreensSupport. accept goes through the app's event services and backend.moveOrder
 * changes the order's state on the server side. fromCard then reopens the timeline and taps the
 * order's card to follow the screen it starts. Screens that no code path starts are built directly
 * with their intent extras. Text is read through texts and text, so expected strings are
 * pipe-joined and use plain spaces.
 */
package com.dalvoto.proposals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalvoto.R;
import com.dalvoto.activities.JobCategoryActivity;
import com.dalvoto.activities.JobInfoActivity;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.activities.MapsActivity;
import com.dalvoto.activities.OrderFinalActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.activities.ViewOfferActivity;
import com.dalvoto.activities.ViewOrderAcceptedActivity;
import com.dalvoto.activities.ViewOrderClosedActivity;
import com.dalvoto.activities.ViewOrderExpandableActivity;
import com.dalvoto.activities.ViewOrderInspectedActivity;
import com.dalvoto.activities.ViewOrderProcessActivity;
import com.dalvoto.activities.ViewStationActivity;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.fragments.vehicle.VehicleInfoFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.ProposalInfo;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An accepted order's screens (J21) and the station's (J22): the accepted, in-process and closed
 * screens from their timeline cards as the station moves the order on; the screens nothing in the
 * app starts, opened with their extras; the station's details, its contact actions and its map.
 */
public class OrderStateScreensTest extends ProposalScreensSupport {

    @Test
    public void eachStateCardOfTheTimelineOpensItsOrderScreen() {
        // Accepting the station named by KIA uses the proposal that ProposalScreensSupport sends
        // for s4: job price 1200, duration 1, so "1 200 ₽" and "1 day" are expected.
        accept(KIA);
        ViewOrderAcceptedActivity accepted = fromCard("Order accepted", ViewOrderAcceptedActivity.class);
        waitForText(accepted, "Order #" + order.getCode());
        assertEquals(KIA + "|Moscow, Shosse Entuziastov 31|8 km|", texts(accepted.findViewById(R.id.station_info)));
        // The accepted visit time given in accept, shown on the order screen.
        assertEquals("04 June 2030 10:00", text(accepted, R.id.date_time));
        assertEquals("Agreed price|1 200 ₽|1 day", text(accepted, R.id.first_label) + "|" + text(accepted, R.id.price)
                + "|" + text(accepted, R.id.right_info));
        assertEquals("Replace engine oil|1 200 ₽|", texts(accepted.findViewById(R.id.jobs_container)));
        // The s4 offer has no parts, so the parts section is hidden.
        assertEquals(View.GONE, accepted.findViewById(R.id.parts).getVisibility());

        // Each state change is followed by a fresh fromCard, which reopens the timeline with the
        // push extra so its card shows the new state.
        backend.moveOrder(order.getId(), "Process");
        ViewOrderProcessActivity process = fromCard("In progress", ViewOrderProcessActivity.class);
        waitForText(process, "Order #" + order.getCode());
        assertEquals("Price of the work|1 200 ₽", text(process, R.id.first_label) + "|" + text(process, R.id.price));

        backend.moveOrder(order.getId(), "Done");
        // The order is moved through Done on to Closed before the closed card is looked for.
        backend.moveOrder(order.getId(), "Closed");
        ViewOrderClosedActivity closed = fromCard("Closed", ViewOrderClosedActivity.class);
        waitForText(closed, "Order #" + order.getCode());
        assertEquals("Price paid|1 200 ₽", text(closed, R.id.first_label) + "|" + text(closed, R.id.price));
        assertEquals("1 200 ₽", text(closed, R.id.works_total_price));
    }

    @Test
    public void theScreensNothingStartsOpenWithTheirExtras() {
        accept(KIA);
        // Reloads the timeline through the services after the acceptance, before the screens below
        // are opened from extras alone.
        post(new OnLoadTimeLineEvent(12L, session(), HOME), TimeLineLoadedEvent.class);
        // Only the order id and a distance are given; the screen loads everything else itself, so
        // the test waits for the order's code to appear.
        ViewOrderInspectedActivity inspected = open(ViewOrderInspectedActivity.class, intent(ViewOrderInspectedActivity.class)
                .putExtra("o_i_k", order.getId()).putExtra("d_k", 8.2));
        waitForText(inspected, "Order #" + order.getCode());
        assertEquals(KIA + "|Moscow, Shosse Entuziastov 31|8 km|1 200 ₽",
                text(inspected, R.id.proposal_station_name) + "|" + text(inspected, R.id.station_address) + "|"
                        + text(inspected, R.id.proposal_station_dist) + "|" + text(inspected, R.id.price));
        RatingBar stars = (RatingBar) inspected.findViewById(R.id.proposal_station_rating);
        assertEquals("4.67 shows as 4 of 5 stars", "4/5", stars.getProgress() + "/" + stars.getNumStars());

        // Also passes a station image URL served by the test backend.
        ViewOrderExpandableActivity expandable = open(ViewOrderExpandableActivity.class, intent(ViewOrderExpandableActivity.class)
                .putExtra("o_i_k", order.getId()).putExtra("o_code_k", order.getCode()).putExtra("s_i_k", backend.baseUrl() + "/photos/station.png"));
        waitForText(expandable, "1 200 ₽");
        assertEquals("Order #" + order.getCode(), text(expandable, R.id.toolbar_header));
        assertTrue(expandable.findViewById(R.id.option_btn_second).isShown());
        // Details start collapsed; expand shows the job list and collapse hides the details again.
        assertEquals(View.GONE, expandable.findViewById(R.id.details_container).getVisibility());
        expandable.findViewById(R.id.expand_btn).performClick();
        assertEquals("Replace engine oil|1 200 ₽|", texts(expandable.findViewById(R.id.jobs_container)));
        assertTrue(expandable.findViewById(R.id.jobs_container).isShown());
        expandable.findViewById(R.id.collapse_btn).performClick();
        assertEquals(View.GONE, expandable.findViewById(R.id.details_container).getVisibility());

        OrderFinalActivity last = open(OrderFinalActivity.class, intent(OrderFinalActivity.class));
        // Tapping anywhere on the root finishes this screen; idle lets the finish go through.
        last.findViewById(R.id.root_content).performClick();
        idle();
        assertTrue(last.isFinishing());

        // map returns only once exactly three markers are on the map.
        assertEquals(3, map(open(MapsActivity.class, intent(MapsActivity.class)), 3).getMarkers().size());

        JobCategoryActivity categories = open(JobCategoryActivity.class, intent(JobCategoryActivity.class));
        waitForText(categories, "Electrical");
        assertEquals("Engine|Brakes|Suspension|Electrical|", texts(categories.findViewById(R.id.categories_list)));

        // The job screen reads the current car and order from UserDataManager rather than from
        // extras, so both are set before it opens; it shows the order's single job "101".
        UserDataManager.getInstance().setCurrentUserCar(UserDataManager.getInstance().getUserProfile().getCarsList().get(0));
        UserDataManager.getInstance().setCurrentOrderInfo(order);
        JobInfoActivity jobs = open(JobInfoActivity.class, intent(JobInfoActivity.class));
        assertEquals("Add 1 job", text(jobs, R.id.fab_label));
    }

    @Test
    public void theStationShowsItsDetailsAndOpensDialMailSiteAndItsMap() {
        ViewOfferActivity offer = offer(KIA);
        // Tapping the station block on the offer starts the station screen, which follow then
        // opens.
        offer.findViewById(R.id.station_info).performClick();
        ViewStationActivity station = follow(offer, ViewStationActivity.class);
        assertEquals("Official dealer|" + KIA + "|1 rating|Phone|(495) 123-45-67|Address|Moscow, Shosse Entuziastov 31|8 km|"
                + "Email|service@kia-east.example|Website|http://kia-east.example|Opening hours|"
                + "Mon    8:30 - 20:30|Tue    8:30 - 20:30|Wed    8:30 - 20:30|Thu    8:30 - 20:30|Fri    8:30 - 20:30|"
                + "Sat    9:00 - 17:00|Sun    9:00 - 17:00|", texts(station.findViewById(R.id.content)));
        // The station's rating bar shows 4 filled stars.
        assertEquals(4, rating(station.findViewById(R.id.content)));

        // The phone field is sent a bare ACTION_DOWN rather than a click, and that alone starts
        // the dial chooser.
        touch(station.findViewById(R.id.phone));
        assertEquals("the support line stands in for the station's", "tel:4951234567", chosen(station).getDataString());
        station.findViewById(R.id.email).performClick();
        assertEquals("service@kia-east.example", chosen(station).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The website is opened with a plain view intent, not through a chooser, so it is read
        // directly.
        station.findViewById(R.id.website).performClick();
        Intent site = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://kia-east.example", site.getAction() + " " + site.getDataString());

        station.findViewById(R.id.address).performClick();
        MapStationActivity onMap = follow(station, MapStationActivity.class);
        // The station map must hold exactly one marker, placed and centred on the s4 position.
        GoogleMap map = map(onMap, 1);
        assertEquals(position("s4"), map.getMarkers().get(0).getPosition());
        assertEquals(position("s4"), map.getCameraPosition().target);
    }

    /** The user accepts the station's proposal, at 10:00, through the app's services. */
    void accept(String station) {
        // Loads proposals for the order from HOME and accepts every proposal whose station name
        // matches. If no name matches, nothing is accepted and no error is raised.
        for (ProposalInfo proposal : post(new OnLoadProposalsForOrderEvent(12, session(), order.getId(), HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals()) {
            if (proposal.getStation().getName().equals(station)) {
                post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(proposal.getId(), "2030-06-04T10:00:00")),
                        ProposalAcceptedEvent.class);
            }
        }
    }

    /** Opens the timeline as the push about the order's change does, and taps the order's card. */
    <T extends Activity> T fromCard(final String state, Class<T> type) {
        // The push extra makes the timeline reload, so a card shows the order's latest state.
        TimelineActivity timeline = open(TimelineActivity.class, intent(TimelineActivity.class)
                .putExtra(VehicleInfoFragment.NEED_UPDATE_BY_PUSH, true));
        final ListView cards = (ListView) timeline.findViewById(R.id.time_line_list_view);
        waitFor("the " + state + " card", new Callable<Boolean>() {
            public Boolean call() {
                // Only the child at index 1 is checked for the state text, so the list must have
                // more than one drawn child first.
                return cards.getChildCount() > 1 && texts(cards.getChildAt(1)).contains(state);
            }
        });
        cards.getChildAt(1).performClick();
        // follow pauses the timeline and opens whatever screen the tap started, failing if it is
        // not the expected type.
        return follow(timeline, type);
    }

    /** The intent the screen offered in a chooser. */
    static Intent chosen(Activity screen) {
        // getNextStartedActivity consumes the started intent, so each call reads the next one; the
        // intent must be a chooser, and the intent it wraps is returned.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
