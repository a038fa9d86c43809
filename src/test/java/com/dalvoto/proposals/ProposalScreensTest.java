/*
 * Drives the proposal screens of one order end to end under Robolectric: the list and map of
 * offers, sorting through the holder and the floating menu, the station-type filter dialog, one
 * offer's details, the date and hour pick, the accepted screen with its calendar entry, and an
 * acceptance that the server refuses. Most tests start from proposals() or offer(...) of the
 * support class and move on with follow(...), so each step acts on the screen the previous tap
 * started. Offers are queued on the backend with backend.sendProposal, and the screens load them
 * through the event bus. One test swaps the default time zone and puts it back in a finally block.
 */
package com.dalvoto.proposals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvoto.R;
import com.dalvoto.activities.AcceptOfferDateActivity;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.activities.OfferAcceptedActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.activities.ViewOfferActivity;
import com.dalvoto.activities.ViewPropolalsActivity;
import com.dalvoto.activities.ViewStationActivity;
import com.dalvoto.activities.proposals_memory_management.ProposalsListHolder;
import com.dalvoto.activities.proposals_memory_management.SortDir;
import com.dalvoto.activities.proposals_memory_management.SortTypes;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.StationsTypeSelectionDialogWrapper;
import com.dalvoto.customview.floating.FloatingActionMenu;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;
import com.dalvoto.model.StationType;
import com.dalvoto.utils.DateUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The proposals of an order as a user goes through them (J18-J20): the list and the map, sorting,
 * the station-type filter, one offer, choosing the visit, the accepted screen and the calendar.
 */
public class ProposalScreensTest extends ProposalScreensSupport {

    /**
     * The three offers appear in the order the support class queued them, and each row reads
     * name|distance|price| from its texts.
     */
    @Test
    public void theListShowsEachOfferAndTheMapAMarkerPerOfferBothOpeningTheOffer() {
        ViewPropolalsActivity screen = proposals();
        assertEquals("Offers for order #" + order.getCode(), text(screen, R.id.toolbar_header));
        assertEquals("3 offers", text(screen, R.id.proposals_count_label));
        assertEquals(Arrays.asList(TOYOTA + "|6 km|3 500 ₽|", GARAGE + "|15 km|900 ₽|", KIA + "|8 km|1 200 ₽|"), rows(screen));
        final ListView list = (ListView) screen.findViewById(R.id.proposals_list);
        // Children 1 to 3 of the list are the three offer rows, so the ratings 4, 0 and 4 belong
        // to the first, second and third offer, and child 3 is the third offer.
        assertEquals(Arrays.asList(4, 0, 4), Arrays.asList(rating(list.getChildAt(1)), rating(list.getChildAt(2)), rating(list.getChildAt(3))));
        // The station photos arrive asynchronously, so the test polls until every one of the three
        // rows has a drawable instead of checking once.
        waitFor("the station photos", new Callable<Boolean>() {
            public Boolean call() {
                boolean all = true;
                for (int i = 1; i <= 3; i++) {
                    all &= ((ImageView) list.getChildAt(i).findViewById(R.id.proposal_item_image)).getDrawable() != null;
                }
                return all;
            }
        });
        list.getChildAt(3).performClick();
        assertEquals(KIA, offered(screen).getStation().getName());

        // The first option button swaps the list for the map; the markers are compared with
        // containsAll, so their order on the map doesn't matter.
        screen.findViewById(R.id.option_btn_first).performClick();
        GoogleMap map = map(screen, 3);
        List<LatLng> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            shown.add(marker.getPosition());
        }
        assertTrue(shown.containsAll(Arrays.asList(position("s1"), position("s3"), position("s4"))));
        assertTrue("the map replaces the list", !list.isShown());
        // Tapping the marker at the second offer's station opens that offer, just as tapping its
        // row does.
        map.performMarkerClick(markerAt(map, position("s3")));
        assertEquals(GARAGE, offered(screen).getStation().getName());

        // Recreating the activity must restore its fragments without adding copies: exactly two
        // added fragments, one list and one map, with null entries left out of the count.
        ViewPropolalsActivity turned = (ViewPropolalsActivity) screens.get(screen).recreate().get();
        waitForRows(turned, 3);
        int added = 0;
        for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
            added += fragment != null && fragment.isAdded() ? 1 : 0;
        }
        assertEquals("recreated, the screen holds one list and one map", 2, added);
    }

    /**
     * The offers are 6 km at 3 500, 15 km at 900 and 8 km at 1 200, so ascending distance gives
     * first, third, second, and ascending price gives second, third, first.
     */
    @Test
    public void theSortButtonsOrderByRatingDistanceAndPriceAlsoAfterARefresh() {
        ViewPropolalsActivity screen = proposals();
        ProposalsListHolder holder = screen.getProposalsHolder();
        // applySort on the holder sets a sort directly, without going through the buttons.
        holder.applySort(SortTypes.ByDistance, SortDir.Asc);
        assertEquals(Arrays.asList(TOYOTA, KIA, GARAGE), names(screen));
        holder.applySort(SortTypes.ByPrice, SortDir.Asc);
        assertEquals(Arrays.asList(GARAGE, KIA, TOYOTA), names(screen));
        // Sorting by date leaves the loaded order of these three offers unchanged.
        holder.applySort(SortTypes.ByDate, SortDir.Asc);
        assertEquals("offers without a visit date keep their order", Arrays.asList(TOYOTA, GARAGE, KIA), names(screen));
        // sortBy presses a button of the floating menu; by rating, the two offers rated 4 come
        // before the one rated 0.
        sortBy(screen, R.id.rate_sort_btn);
        assertEquals(Arrays.asList(KIA, TOYOTA, GARAGE), names(screen));
        sortBy(screen, R.id.price_sort_btn);
        assertEquals(Arrays.asList(GARAGE, KIA, TOYOTA), names(screen));
        // After the price sort above, the menu is opened and closed with no pick, with idle
        // between them so the menu's posted work runs; the list then returns to its loaded order.
        FloatingActionMenu menu = (FloatingActionMenu) screen.findViewById(R.id.menu);
        menu.open(false);
        idle();
        menu.close(false);
        idle();
        assertEquals("closing the menu without a pick undoes the sort", Arrays.asList(TOYOTA, GARAGE, KIA), names(screen));

        // A fourth offer with two visits is added on the backend and the list is pulled to
        // refresh; the distance sort chosen before the refresh still orders all four rows, and the
        // count label follows.
        sortBy(screen, R.id.distance_sort_btn);
        assertEquals(Arrays.asList(TOYOTA, KIA, GARAGE), names(screen));
        backend.sendProposal(order.getId(), new BackendHost.Offer("s2").job("101", 1000).duration(1)
                .visit("2030-06-04T09:00:00").visit("2030-06-04T18:00:00"));
        pullToRefresh((SwipeRefreshLayout) screen.findViewById(R.id.refresh));
        waitForRows(screen, 4);
        assertEquals(Arrays.asList(TOYOTA, KIA, "Autoservice on Profsoyuznaya", GARAGE), names(screen));
        assertEquals("4 offers", text(screen, R.id.proposals_count_label));
    }

    /**
     * The filter dialog's checkboxes follow StationType's declaration order, so an ordinal picks a
     * box; none is checked on first open.
     */
    @Test
    public void theStationTypeFilterNarrowsTheListAndTheMapUntilItIsCleared() {
        ViewPropolalsActivity screen = proposals();
        List<CheckBox> types = filterDialog(screen);
        assertEquals(Arrays.asList(false, false, false), checked(types));
        types.get(StationType.Official.ordinal()).performClick();
        // Confirming with only the official type keeps two offers, both in the list and as two map
        // markers; the second tap on the option button goes back to the list.
        screen.findViewById(R.id.positive_button).performClick();
        waitForRows(screen, 2);
        assertEquals(Arrays.asList(TOYOTA, KIA), names(screen));
        assertEquals("2 offers", text(screen, R.id.proposals_count_label));
        screen.findViewById(R.id.option_btn_first).performClick();
        assertEquals(2, map(screen, 2).getMarkers().size());
        screen.findViewById(R.id.option_btn_first).performClick();

        // Reopened, the dialog shows the earlier choice; unchecking it and confirming brings back
        // all three offers in their loaded order.
        types = filterDialog(screen);
        assertEquals(Arrays.asList(true, false, false), checked(types));
        types.get(StationType.Official.ordinal()).performClick();
        screen.findViewById(R.id.positive_button).performClick();
        waitForRows(screen, 3);
        assertEquals(Arrays.asList(TOYOTA, GARAGE, KIA), names(screen));

        // The dialog is built and shown again straight from the provider, to check that its
        // checkboxes aren't added twice (collect gathers every CheckBox under the decor view) and
        // that a touch on the body around the group reaches the listener set on the wrapper.
        StationsTypeSelectionDialogWrapper dialog = CroutonDialogProvider.showStationSelectCheckbox(screen,
                new ArrayList<StationType>(), null, "Close", "Filter");
        dialog.show();
        idle();
        types.clear();
        collect(screen.getWindow().getDecorView(), CheckBox.class, types);
        assertEquals("shown again, the dialog lists each type once", 3, types.size());
        final List<View> tapped = new ArrayList<>();
        dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View body) {
                tapped.add(body);
            }
        });
        View body = (View) screen.findViewById(R.id.checkgroup).getParent();
        // A down and an up event 50 ms apart at the same point make a tap through the touch path,
        // which performClick would skip.
        long now = SystemClock.uptimeMillis();
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(Arrays.asList(body), tapped);
    }

    /**
     * Each section is read as its joined texts: station name, address and distance; the visit
     * windows; the total and duration; jobs and parts, each with a subtotal. With no station
     * comment the comment view is gone.
     */
    @Test
    public void theOfferShowsItsStationTermsAndItemsAndLeadsToStationMapAndAcceptance() {
        ViewOfferActivity offer = offer(TOYOTA);
        assertEquals(TOYOTA + "|Moscow, Leningradsky prospekt 39|6 km|", texts(offer.findViewById(R.id.station_info)));
        assertEquals(4, rating(offer.findViewById(R.id.station_info)));
        assertEquals(View.GONE, offer.findViewById(R.id.comment).getVisibility());
        assertEquals("03 Jun 2030  08:00 - 12:00|", texts(offer.findViewById(R.id.dates_container)));
        assertEquals("3 500 ₽", text(offer, R.id.price));
        assertEquals("2 days", text(offer, R.id.right_info));
        assertEquals("Replace engine oil|1 500 ₽|", texts(offer.findViewById(R.id.jobs_container)));
        assertEquals("1 500 ₽", text(offer, R.id.aprox_price));
        assertEquals("Engine oil|2 000 ₽|", texts(offer.findViewById(R.id.parts_container)));
        assertEquals("2 000 ₽", text(offer, R.id.parts_price));

        // Each tap starts one screen and started(...) takes it, so the checks follow the order of
        // the taps. The station screen gets the unrounded distance in "d_k", about 6.6, while the
        // label shows 6 km.
        offer.findViewById(R.id.address_container).performClick();
        Intent next = started(offer, MapStationActivity.class);
        assertEquals("s1", ((Station) next.getSerializableExtra("station_key")).getId());
        offer.findViewById(R.id.station_info).performClick();
        next = started(offer, ViewStationActivity.class);
        assertEquals("s1", ((Station) next.getSerializableExtra("s_k")).getId());
        assertEquals(6.6, next.getDoubleExtra("d_k", 0), 0.1);
        offer.findViewById(R.id.fab_btn).performClick();
        assertEquals("s1", ((ProposalInfo) started(offer, AcceptOfferDateActivity.class).getSerializableExtra("of_k")).getStationId());

        // The second offer carries a comment and no parts, so the parts section is hidden and the
        // job subtotal equals its price of 900.
        offer = offer(GARAGE);
        assertEquals("Parts are yours", text(offer, R.id.comment));
        assertEquals(View.GONE, offer.findViewById(R.id.parts).getVisibility());
        assertEquals("900 ₽", text(offer, R.id.aprox_price));
    }

    /**
     * The default zone is set to Europe/Moscow, three hours ahead of UTC, and restored in the
     * finally block so later tests see the zone they started with.
     */
    @Test
    public void acceptingPicksAnHourOfTheWindowsShownInLocalTimeAndDoneClosesTheOrderScreens() {
        TimeZone zone = TimeZone.getDefault();
        setZone(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            // The timeline is created and then paused; resuming it at the end makes it load again
            // and show the order's new status.
            ActivityController<TimelineActivity> timeline = Robolectric.buildActivity(TimelineActivity.class).setup().pause();
            ViewPropolalsActivity list = proposals();
            ((ListView) list.findViewById(R.id.proposals_list)).getChildAt(3).performClick();
            ViewOfferActivity offer = follow(list, ViewOfferActivity.class);
            assertEquals("the windows are shown in local time", "04 Jun 2030  12:00 - 14:00|", texts(offer.findViewById(R.id.dates_container)));
            offer.findViewById(R.id.fab_btn).performClick();
            AcceptOfferDateActivity accept = follow(offer, AcceptOfferDateActivity.class);
            assertEquals(KIA, text(accept, R.id.proposal_station_name));
            // The single window from 12:00 to 14:00 gives the hours 12, 13 and 14, both ends
            // included; position 1 picks 13:00.
            assertEquals(Arrays.asList("04 Jun 2030"), items(accept, R.id.date_spinner));
            assertEquals(Arrays.asList("12:00", "13:00", "14:00"), items(accept, R.id.time_spinner));
            select(accept, R.id.time_spinner, 1);
            accept.findViewById(R.id.next_btn).performClick();
            OfferAcceptedActivity accepted = follow(accept, OfferAcceptedActivity.class);
            // The accepted screen gets the time as the server holds it: 13:00 in Moscow less three
            // hours is 10:00, while the screen shows the local hour.
            assertEquals("the server's time", "2030-06-04T10:00:00", accepted.getIntent().getStringExtra("d_k"));
            assertEquals("04.06.2030 13:00", text(accepted, R.id.time));
            assertEquals(KIA + "|Moscow, Shosse Entuziastov 31", text(accepted, R.id.proposal_station_name) + "|" + text(accepted, R.id.address));

            // The first addToCalendar runs with no calendar cursor on the content resolver, so
            // nothing is inserted and no toast shows.
            addToCalendar(accepted);
            assertNull("no calendar on the device: nothing added", ShadowToast.getLatestToast());
            // This cursor reports a first row whose every long column is 3, so the calendar id
            // read from it is 3, and the insert then carries that id.
            shadowOf(accepted.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
                public boolean moveToFirst() {
                    return true;
                }

                public long getLong(int column) {
                    return 3;
                }

                public void close() {
                }
            });
            addToCalendar(accepted);
            assertEquals("The visit has been added to your calendar", ShadowToast.getTextOfLatestToast());
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(accepted.getContentResolver()).getInsertStatements();
            assertEquals(1, inserts.size());
            // DTSTART is in milliseconds since the epoch; formatted in the default zone with the
            // accepted screen's mask, it gives back the hour shown.
            long start = inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.DTSTART);
            assertEquals("the event is at the hour shown", "04.06.2030 13:00", new SimpleDateFormat(DateUtils.OFFER_ACCEPTED_MASK).format(new Date(start)));
            assertEquals(3L, (long) inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
            // A second tap on the time row shows the already-added toast instead.
            accepted.findViewById(R.id.offer_accepted_fr_time_linear).performClick();
            assertEquals("The visit is already in your calendar", ShadowToast.getTextOfLatestToast());

            // The done button finishes all four screens of the flow at once.
            accepted.findViewById(R.id.fab_btn).performClick();
            idle();
            for (Activity screen : new Activity[]{list, offer, accept, accepted}) {
                assertTrue(screen.getClass().getSimpleName() + " closes", screen.isFinishing());
            }
            // Clearing the recorded events first means the awaited TimeLineLoadedEvent comes from
            // the resumed timeline.
            events.clear();
            timeline.resume();
            OrderInfo reloaded = (OrderInfo) await(TimeLineLoadedEvent.class).getResult().get(0).getModel();
            assertEquals("Accepted", reloaded.getOrderStatus().name());
            assertEquals("s4", reloaded.getSelectedProposal().getStationId());
        } finally {
            setZone(zone);
        }
    }

    /**
     * The second offer has three windows on two days. Here the date spinner lists the later day
     * first and starts on it, so its hours 14 and 15 show; choosing the earlier day lists each
     * whole hour of both its windows, 09 to 11 and 16 to 17, and position 3 is 16:00.
     */
    @Test
    public void theHoursOfferedAreHourlySlotsOfEachWindowOfTheChosenDay() {
        ViewOfferActivity offer = offer(GARAGE);
        assertEquals("03 Jun 2030  09:00 - 11:00|03 Jun 2030  16:00 - 17:00|05 Jun 2030  14:00 - 15:00|",
                texts(offer.findViewById(R.id.dates_container)));
        offer.findViewById(R.id.fab_btn).performClick();
        AcceptOfferDateActivity accept = follow(offer, AcceptOfferDateActivity.class);
        assertEquals(Arrays.asList("05 Jun 2030", "03 Jun 2030"), items(accept, R.id.date_spinner));
        assertEquals(Arrays.asList("14:00", "15:00"), items(accept, R.id.time_spinner));
        select(accept, R.id.date_spinner, 1);
        assertEquals(Arrays.asList("09:00", "10:00", "11:00", "16:00", "17:00"), items(accept, R.id.time_spinner));
        select(accept, R.id.time_spinner, 3);
        accept.findViewById(R.id.next_btn).performClick();
        assertEquals("2030-06-03T16:00:00", follow(accept, OfferAcceptedActivity.class).getIntent().getStringExtra("d_k"));
    }

    /**
     * The accept screen is paused while another offer of the same order is accepted directly
     * through the bus; once resumed, its own accept gets the server's refusal message, starts no
     * screen and hides the progress overlay.
     */
    @Test
    public void acceptingAnOrderAcceptedMeanwhileShowsTheServersMessageAndStays() {
        ViewOfferActivity offer = offer(KIA);
        offer.findViewById(R.id.fab_btn).performClick();
        AcceptOfferDateActivity accept = follow(offer, AcceptOfferDateActivity.class);
        screens.get(accept).pause();
        ProposalInfo toyota = post(new OnLoadProposalsForOrderEvent(12, session(), order.getId(), HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals().get(0);
        post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(toyota.getId(), "2030-06-03T09:00:00")),
                ProposalAcceptedEvent.class);
        screens.get(accept).resume();

        accept.findViewById(R.id.next_btn).performClick();
        waitForText(accept, "The order has an accepted proposal already");
        assertNull(shadowOf(accept).getNextStartedActivity());
        assertEquals(View.GONE, accept.findViewById(R.id.over_progress_container).getVisibility());
    }
}
