/*
 * Request event carrying one order. The final field fixes the reference at construction, but not
 * the contents of the order object.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.OrderInfo;

public class TemporaryStoreOrders extends RequestEvent{

    private final OrderInfo info;

    public TemporaryStoreOrders(long requestCode, OrderInfo info) {
        super(requestCode);
        this.info = info;
    }

    public OrderInfo getInfo() {
        return info;
    }
}
