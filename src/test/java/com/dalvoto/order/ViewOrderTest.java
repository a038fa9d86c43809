/*
 * Creates a two-job order through the request events and reopens it from the timeline, then checks
 * what the order screen shows and where its buttons lead. The @Before step reads the order back
 * from the first timeline item, so every test holds the id and code the backend gave it. offers()
 * has two stations send proposals. The tests then read the order screen, the offers screen and
 * each price-history screen these open. The second test accepts one offer and moves the order
 * through its later statuses on the backend, reopening it from the timeline at each status.
 */
package com.dalvoto.order;

import android.app.Activity;
import android.content.Intent;

import com.dalvoto.R;
import com.dalvoto.activities.PriceHistoryActivity;
import com.dalvoto.activities.ViewOrderActivity;
import com.dalvoto.activities.ViewOrderInspectedActivity;
import com.dalvoto.activities.ViewPropolalsActivity;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.StationType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: an order waiting for offers opened from its timeline card (details, estimate, offers count,
 * lowest price, nearest distance, on to the offers); J23: each order screen's price-history button
 * opens the estimated, offered and final prices the order's status has. Two stations answer through
 * the stand-in's operator calls: s1 (6 km away) for 4000 and s2 (10 km) for 2900.
 */
public class ViewOrderTest extends OrderScreens {
    /**
     * Replaced in setup by the order the timeline returns, whose id and code the tests compare
     * against.
     */
    private OrderInfo order;

    @Before
    public void anOrderForAnOilChangeAndFrontPads() {
        order = new OrderInfo();
        order.setUserId(UserDataManager.getInstance().getUserProfile().getId());
        order.setVehicleId(camry.getId());
        // Jobs carry only ids; 101 and 201 are the keys the offers price and that the final-price
        // breakdown lists as the oil change and the front-pad job.
        order.setJobs(Arrays.asList(job("101"), job("201")));
        order.setStationTypes(new ArrayList<>(Arrays.asList(StationType.Official, StationType.Unofficial)));
        order.setWithParts(true);
        order.setClientComment("Oil change, please");
        order.setVisitDate(new GregorianCalendar(2030, Calendar.JUNE, 3, 12, 0).getTime());
        post(new OnOrderCreationEvent(12L, session(), order), OrderCreatedEvent.class);
        // Overwrites the locally built order with the first timeline item's model, which carries
        // the id and code.
        order = (OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), HOME), TimeLineLoadedEvent.class).getResult().get(0).getModel();
    }

    @Test
    public void anOpenOrderShowsItsDetailsEstimateAndOffers() throws Exception {
        offers();
        Activity timeline = timeline();
        tap(waitText(timeline, "Order #"), "Order #");
        Activity view = waitText(follow(timeline), "Order #" + order.getCode());
        // 1.3 x 2566 is 3335.8, shown as 3335 with the fraction dropped; the lowest price is s2's
        // 2900 (1000 + 400 + 1500), the nearest is s1 at 6 km, and the trailing "2" is the number
        // of offers.
        assertTrue(texts(view).containsAll(Arrays.asList("03 June 2030", "Daytime", "Oil change, please", "Official dealer",
                "Independent service", "yes", "Replace engine oil", "Replace front brake pads", price(3335), // (0.5 + 0.8) x 2566
                "Lowest price", price(2900), "Nearest", "6 km", "2")));
        assertFalse(texts(view).contains("Garage"));

        view.findViewById(R.id.fab_btn).performClick();
        // Robolectric records the started intent rather than launching it, so only the target and
        // its extras are checked.
        Intent offers = shadowOf(view).getNextStartedActivity();
        assertEquals(ViewPropolalsActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(order.getId(), offers.getStringExtra("o_i_k"));
        assertEquals(order.getCode(), offers.getStringExtra("o_code_k"));
    }

    @Test
    public void eachOrderScreensPriceHistoryShowsThePricesItsStatusHas() throws Exception {
        Activity timeline = timeline();
        tap(waitText(timeline, "Order #"), "Order #");
        Activity view = waitText(follow(timeline), "Order #" + order.getCode());
        // With no offers yet, the summary has no lowest price and the history holds the estimate
        // alone.
        assertFalse(texts(view).contains("Lowest price"));
        assertEquals(Arrays.asList("Estimated price", price(3335)), prices(history(view)));

        offers();
        resume(view);
        view.findViewById(R.id.fab_btn).performClick();
        Activity offers = waitText(follow(view), "Autoservice on Profsoyuznaya");
        tap(offers, "Autoservice on Profsoyuznaya");
        // A single offer opened from the list still shows only the estimate, as no offer is
        // accepted yet.
        assertEquals(Arrays.asList("Estimated price", price(3335)), prices(history(follow(offers))));

        // The proposal at index 1 is s2's 2900 offer, accepted at a time inside its visit window.
        String cheapest = post(new OnLoadProposalsForOrderEvent(12, session(), order.getId(), HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals().get(1).getId();
        post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(cheapest, "2030-06-03T11:00:00")), ProposalAcceptedEvent.class);
        // Accepted and Process show the estimate and the accepted offer; Done and Closed also show
        // a final price, here equal to the offer's 2900.
        List<String> offered = Arrays.asList("Estimated price", price(3335), "Offered price", price(2900));
        List<String> paid = Arrays.asList("Estimated price", price(3335), "Offered price", price(2900), "Final price", price(2900));
        // Acceptance already gave the order the Accepted status, so the backend moves it only for
        // the later three.
        for (String status : new String[]{"Accepted", "Process", "Done", "Closed"}) {
            if (!status.equals("Accepted")) {
                backend.moveOrder(order.getId(), status);
            }
            // A fresh timeline is built each round, so the card opens the order in its new status.
            timeline = timeline();
            tap(waitText(timeline, "Order #"), "Order #");
            view = waitText(follow(timeline), "Price history");
            // The status is passed as the assertion message, so a failure names the round it
            // happened in.
            assertEquals(status, status.equals("Accepted") || status.equals("Process") ? offered : paid, prices(history(view)));
        }
        // The inspected-order screen gets the order id and a d_k extra; after the loop the order
        // is Closed, so its history must match the paid list.
        Activity inspected = start(ViewOrderInspectedActivity.class, new Intent().putExtra("o_i_k", order.getId()).putExtra("d_k", 9.9));
        Activity history = history(waitText(inspected, "Price history"));
        assertEquals(paid, prices(history));
        // Tapping the final price lists s2's lines: 1000 and 400 for the two jobs and 1500 for the
        // oil, 2900 in total.
        tap(history, "Final price");
        assertTrue(texts(history).containsAll(Arrays.asList("Replace engine oil", price(1000), "Replace front brake pads", price(400),
                "Engine oil 5W-30", price(1500))));
    }

    @Test
    public void tapsBeforeTheOrderArrivesDoNothingAndAScreenLeftBeforeItsOverlayHidesIsNoHarm() throws Exception {
        // Reads DBOperationManager's private lock field by reflection; get(null) below works only
        // because the field is static.
        Field database = DBOperationManager.class.getDeclaredField("lock");
        database.setAccessible(true);
        ActivityController<ViewOrderActivity> view;
        synchronized (database.get(null)) { // the order is read from the database once the taps are done
            view = Robolectric.buildActivity(ViewOrderActivity.class,
                    new Intent().putExtra("o_i_k", order.getId()).putExtra("v_i_k", camry.getId())).setup();
            view.get().findViewById(R.id.fab_btn).performClick();
            view.get().findViewById(R.id.fab_label).performClick();
        }
        // Neither tap started an activity, since the screen had no order loaded when they
        // happened.
        assertNull(shadowOf(view.get()).getNextStartedActivity());
        // Once the lock is released, the test waits for the car-class reply, closes the screen and
        // idles 600 ms, so work posted for later, such as hiding the overlay, runs after the
        // screen is gone.
        await(OnCarClassByIdEvent.class);
        view.pause().stop().destroy();
        idle(600);

        // Runs the same leave-early case for the price-history screen, which takes the order id
        // under o_k.
        leaveOnArrival(PriceHistoryActivity.class, new Intent().putExtra("o_k", order.getId()), OnOrderByIdEvent.class);
    }

    private void offers() {
        // s1 totals 2500 + 500 + 1000 = 4000 and s2 totals 1000 + 400 + 1500 = 2900; each offer
        // has a duration and two visit slots.
        backend.sendProposal(order.getId(), new BackendHost.Offer("s1").job("101", 2500).job("201", 500)
                .part("Engine oil 5W-30", 1000).duration(90).visit("2030-06-03T08:00:00").visit("2030-06-03T20:00:00"));
        backend.sendProposal(order.getId(), new BackendHost.Offer("s2").job("101", 1000).job("201", 400)
                .part("Engine oil 5W-30", 1500).duration(120).visit("2030-06-03T09:00:00").visit("2030-06-03T21:00:00"));
    }

    /** PriceHistoryActivity as the screen's price-history button opens it. */
    private Activity history(Activity screen) throws Exception {
        tap(screen, "Price history");
        // Waiting for the estimate label makes sure the history screen has loaded before it is
        // returned.
        Activity history = waitText(follow(screen), "Estimated price");
        assertEquals(order.getId(), history.getIntent().getStringExtra("o_k"));
        return history;
    }

    private static List<String> prices(Activity history) {
        List<String> texts = texts(history);
        // Keeps the texts from the estimate label to the end; if the label is missing, indexOf
        // gives -1 and subList throws IndexOutOfBoundsException.
        return texts.subList(texts.indexOf("Estimated price"), texts.size());
    }

    private static JobInfo job(String id) {
        JobInfo job = new JobInfo();
        job.setId(id);
        return job;
    }
}
