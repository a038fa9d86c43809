/*
 * Request event naming one order by its id string; the int request code widens to long in
 * RequestEvent.
 */
package com.dalvoto.api.events.request;

public class GetOrderInfoById extends RequestEvent {

    private String orderId;

    public GetOrderInfoById(int requestCode, String orderId) {
        super(requestCode);
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
