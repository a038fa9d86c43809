/*
 * Reply carrying a list of orders, marked @Deprecated. Of the replies here, it alone passes a
 * loadedFromCache value to RespondEvent, so its cache flag can be true.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.OrderInfo;

import java.util.List;

@Deprecated
public class OrdersLoadedEvent extends RespondEvent {

    private final List<OrderInfo> result;

    public OrdersLoadedEvent(RequestEvent requestEvent, List<OrderInfo> result, boolean loadedFromCache) {
        super(requestEvent, loadedFromCache);
        this.result = result;
    }

    public List<OrderInfo> getResult() {
        return result;
    }


}
