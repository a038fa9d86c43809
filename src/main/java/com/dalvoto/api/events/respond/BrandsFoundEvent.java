/*
 * Reply to a request event that carries a list of brands. The final field holds the list reference
 * as passed, so getBrands returns that same list, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.BrandInfo;

import java.util.List;

public class BrandsFoundEvent extends RespondEvent {

    private final List<BrandInfo> brands;

    public BrandsFoundEvent(RequestEvent requestEvent,List<BrandInfo> brands) {
        super(requestEvent);
        this.brands = brands;
    }

    public List<BrandInfo> getBrands() {
        return brands;
    }
}
