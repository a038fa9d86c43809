/*
 * Implements IOrdersWorkflowService with empty handlers for order creation, loading orders and
 * timelines, proposals, order lookup, logout, and storing or dropping OBD results. None of these
 * handlers posts events or keeps state, so callers that rely on responses get none.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IOrdersWorkflowService;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.request.LogoutEvent;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnApproveProposalEvent;
import com.dalvoto.api.events.request.OnLoadOrdersEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnObdResultsDropEvent;
import com.dalvoto.api.events.request.OnObdResultsStoringEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;

public class MockOrdersWorkflowService extends AbstractService implements IOrdersWorkflowService {

    /**
     * The explicit return behaves the same as an empty body, so order creation is a no-op.
     */
    @Override
    public void onOrderCreation(OnOrderCreationEvent event) {
        return;
    }

    @Override
    public void onLoadOrders(OnLoadOrdersEvent event){

    }

    @Override
    public void logout(LogoutEvent ev) {

    }

    @Override
    public void onLoadTimeLines(OnLoadTimeLineEvent event) {

    }

    @Override
    public void onGetProposalsForOrder(OnLoadProposalsForOrderEvent event) {

    }

    @Override
    public void acceptProposal(OnAcceptProposalEvent acceptProposalEvent) {

    }


    @Override
    public void approveProposal(OnApproveProposalEvent approveProposalEvent) {

    }

    @Override
    public void getOrderById(GetOrderInfoById getOrderInfoById) {

    }

    // OBD--------------------------------------------------------------------------------------->

    @Override
    public void onStoreOBDResults(OnObdResultsStoringEvent event) {

    }

    /**
     * Storing and dropping both ignore their events, so OBD results are neither kept nor removed
     * here.
     */
    @Override
    public void onDropOBDResults(OnObdResultsDropEvent event) {

    }
}
