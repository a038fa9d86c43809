/*
 * Takes one order through the app's services while BackendHost's operator calls play the stations.
 * In @Before a user with one car signs in and creates an order for jobs 101 and 102. The test
 * reads its id from the timeline, then has stations s1 and s2 send proposals. One test checks the
 * order's lowest price, offer count and nearest distance, and how a third proposal changes them.
 * The other accepts s2's proposal, moves the order to Done, checks billing in both billing modes
 * and rates s2. Every read goes through post(...), so each check sees what the app's services
 * return.
 */
package com.dalvoto;

import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.request.OnRateStationEvent;
import com.dalvoto.api.events.request.SendBillingInfoEvent;
import com.dalvoto.api.events.respond.OnBillingInfoEvent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.StationRatedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.AddressInfo;
import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.OrderStatus;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.RatingInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.UserProfile;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An order through the app's services: created, answered by two stations, accepted, done, billed,
 * and its station rated; the stations' side is played by the stand-in's operator calls.
 */
public class OrderFlowTest extends AppTestSupport {
    /**
     * The order's address coordinates and the point the timeline and proposals are loaded from are
     * both this point.
     */
    private static final LocationPoint HOME = new LocationPoint(55.7558, 37.6173);
    private String orderId;

    @Before
    public void anOrderWithTwoProposals() {
        // The car's id is given by the backend when the profile is saved, so the vehicle id is
        // read from the synced profile.
        UserProfile profile = signIn("+79005556677", car("b1", "Toyota", "c3", "m14", "Camry"));
        OrderInfo order = new OrderInfo();
        order.setUserId(profile.getId());
        order.setVehicleId(profile.getCarsList().get(0).getId());
        order.setJobs(Arrays.asList(job("101"), job("102")));
        order.setStationTypes(new ArrayList<>(Arrays.asList(StationType.Official, StationType.Unofficial)));
        order.setWithParts(false);
        order.setClientComment("Oil change, please");
        order.setAddress(new AddressInfo("Moscow", null, null, HOME.getLat(), HOME.getLon()));
        // The creation response is not used for the id; the order is read back from the timeline
        // instead.
        post(new OnOrderCreationEvent(12L, session(), order), OrderCreatedEvent.class);

        // A new order is waiting for proposals and has no offers yet.
        OrderInfo created = timeline();
        assertEquals(OrderStatus.WaitForProposal, created.getOrderStatus());
        assertEquals(0, created.getOffersCount().intValue());
        orderId = created.getId();
        // s1's total is 1500 + 500 + 2000 = 4000, with a duration of 90 and two visit slots.
        backend.sendProposal(orderId, new BackendHost.Offer("s1").job("101", 1500).job("102", 500)
                .part("Engine oil 5W-30", 2000).duration(90).visit("2030-06-03T08:00:00").visit("2030-06-03T20:00:00"));
        // s2's total is 1000 + 400 + 1500 = 2900, making it the lower of the two, with a duration
        // of 120.
        backend.sendProposal(orderId, new BackendHost.Offer("s2").job("101", 1000).job("102", 400)
                .part("Engine oil 5W-30", 1500).duration(120).visit("2030-06-03T09:00:00").visit("2030-06-03T21:00:00")
                .comment("Tomorrow morning"));
    }

    @Test
    public void proposalsGiveTheOrdersLowestPriceNearestDistanceAndCount() {
        OrderInfo order = timeline();
        // The lowest price is s2's 2900, and the count is the two proposals sent in @Before.
        assertEquals(2900, order.getMinPrice(), 0.001);
        assertEquals(2, order.getOffersCount().intValue());
        // The nearest station's distance from HOME is checked only within a range.
        assertTrue(order.getMinDistance() > 5 && order.getMinDistance() < 15);

        // s4 has no parts, so its total is 700 + 300 = 1000, below both earlier offers.
        backend.sendProposal(orderId, new BackendHost.Offer("s4").job("101", 700).job("102", 300)
                .duration(60).visit("2030-06-04T10:00:00"));
        List<ProposalInfo> proposals = post(new OnLoadProposalsForOrderEvent(12, session(), orderId, HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals();
        List<Double> prices = new ArrayList<>();
        for (ProposalInfo proposal : proposals) {
            prices.add(proposal.getProposalPrice());
        }
        // The proposals come back as s1, s2, s4, carrying their totals 4000, 2900 and 1000.
        assertEquals(Arrays.asList(4000.0, 2900.0, 1000.0), prices);
        assertEquals("Kia Motors East", proposals.get(2).getStation().getName());

        // The stored order now reflects s4: the lowest price drops to 1000 and there are 3 offers.
        OrderInfo stored = post(new GetOrderInfoById(12, orderId), OnOrderByIdEvent.class).getInfo();
        assertEquals(1000, stored.getMinPrice(), 0.001);
        assertEquals(3, stored.getOffersCount().intValue());
    }

    @Test
    public void anAcceptedProposalIsBilledWhenDoneAndItsStationRated() {
        // With only s1 and s2 sent, index 1 is s2 at 2900, as the station check below confirms.
        ProposalInfo cheapest = post(new OnLoadProposalsForOrderEvent(12, session(), orderId, HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals().get(1);
        // The chosen time, 11:00, lies between s2's two visit slots.
        post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(cheapest.getId(), "2030-06-03T11:00:00")),
                ProposalAcceptedEvent.class);
        OrderInfo accepted = timeline();
        assertEquals(OrderStatus.Accepted, accepted.getOrderStatus());
        assertEquals("s2", accepted.getSelectedProposal().getStation().getId());
        // The work duration comes from the accepted proposal, which is s2's 120 rather than s1's
        // 90.
        assertEquals(120, accepted.getWorkDuration());

        // The order is moved through Process to Done before billing is asked for.
        backend.moveOrder(orderId, "Process");
        backend.moveOrder(orderId, "Done");
        BillingInfo billing = post(new SendBillingInfoEvent(120, orderId, session()), OnBillingInfoEvent.class).getBillingInfo();
        // The billed price is s2's total of 2900, in the rubles used by the Russia profile from
        // signIn.
        assertEquals(2900, billing.getPrice());
        assertEquals(orderId, billing.getRequestId());
        assertEquals("RUB", billing.getCurrency());
        assertEquals(1, billing.getMode());
        // The backend answers mode 1 until told otherwise, so the second request must reflect the
        // switch to 0.
        backend.setBillingMode(0);
        assertEquals(0, post(new SendBillingInfoEvent(120, orderId, session()), OnBillingInfoEvent.class)
                .getBillingInfo().getMode());

        // All three scores are 5.
        RatingInfo rating = new RatingInfo();
        rating.setStationId("s2");
        rating.setPrice(5);
        rating.setInterior(5);
        rating.setService(5);
        post(new OnRateStationEvent(12, session(), rating), StationRatedEvent.class);
        ProposalInfo rated = post(new OnLoadProposalsForOrderEvent(12, session(), orderId, HOME.toLatLng()),
                ProposalsLoadedEvent.class).getProposals().get(1);
        // s2 now has 3 ratings, and the average of 4.333 equals 13/3 across them.
        assertEquals(3, rated.getStation().getRating().getRatingCount());
        assertEquals(4.333, rated.getStation().getRating().getAverage(), 0.001);
    }

    /** The user's only order, as the timeline loads it from the stand-in. */
    private OrderInfo timeline() {
        // Each test user has a single order, so the first timeline item is cast to OrderInfo.
        return (OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), HOME), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel();
    }

    /**
     * Orders name their jobs by id only, so nothing else is set.
     */
    private static JobInfo job(String id) {
        JobInfo job = new JobInfo();
        job.setId(id);
        return job;
    }
}
