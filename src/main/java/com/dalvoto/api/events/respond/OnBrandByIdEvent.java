/*
 * Reply carrying one brand for the request it answers. The brand is stored as passed and returned
 * unchanged, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.BrandInfo;

public class OnBrandByIdEvent extends RespondEvent {

    private BrandInfo brand;

    public OnBrandByIdEvent(RequestEvent requestEvent, BrandInfo brand) {
        super(requestEvent);
        this.brand = brand;
    }

    public BrandInfo getBrand() {
        return brand;
    }
}
