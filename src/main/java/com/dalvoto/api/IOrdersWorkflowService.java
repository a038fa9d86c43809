/*
 * Declares order steps: creation, storing and dropping OBD results, proposals, order lookup, time
 * lines and logout, each taken from one request event.
 */
package com.dalvoto.api;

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

public interface IOrdersWorkflowService
{
    void onOrderCreation(OnOrderCreationEvent creationEvent);

    /**
     * Marked deprecated, so every caller gets a compile-time warning.
     */
    @Deprecated
    void onLoadOrders(OnLoadOrdersEvent loadOrdersEvent);

    void onDropOBDResults(OnObdResultsDropEvent dropEvent);

    void onStoreOBDResults(OnObdResultsStoringEvent storingEvent);

    void onGetProposalsForOrder(OnLoadProposalsForOrderEvent proposalsForOrderEvent);

    void getOrderById(GetOrderInfoById orderInfoById);

    void acceptProposal(OnAcceptProposalEvent acceptProposalEvent);

    void approveProposal(OnApproveProposalEvent onApproveProposalEvent);

    void onLoadTimeLines(OnLoadTimeLineEvent onLoadTimeLineEvent);

    /**
     * Has the same signature as IUserDataService.logout, so a class implementing both interfaces
     * satisfies both with a single method.
     */
    void logout(LogoutEvent logoutEvent);
}
