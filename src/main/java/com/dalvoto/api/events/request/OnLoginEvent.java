package com.dalvoto.api.events.request;

/**
 * Event that asks to perform login on backend.
 */
public class OnLoginEvent extends RequestEvent {

    private String phone;
    private String code;

    /**
     * Phone and code are stored, but this class has no getters.
     */
    public OnLoginEvent(long requestCode, String phone, String code) {
        super(requestCode);
        this.phone = phone;
        this.code = code;
    }
}
