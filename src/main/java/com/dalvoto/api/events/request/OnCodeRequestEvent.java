package com.dalvoto.api.events.request;

/**
 * Event that asks to send a code to some phone number.
 */
public class OnCodeRequestEvent extends RequestEvent {

    private String phone;

    /**
     * The phone is stored but has no getter here.
     */
    public OnCodeRequestEvent(long requestCode, String phone) {
        super(requestCode);
        this.phone = phone;
    }


}
