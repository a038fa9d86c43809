/*
 * Reply carrying a list of brands for the request it answers. The list is kept by reference in a
 * non-final field, and getBrands returns it unchanged, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.BrandInfo;

import java.util.List;

public class LoadedFullBrandsDictionary extends RespondEvent {
    private List<BrandInfo> brands;

    public LoadedFullBrandsDictionary(RequestEvent requestEvent, List<BrandInfo> brands) {
        super(requestEvent);
        this.brands = brands;
    }

    public List<BrandInfo> getBrands() {
        return brands;
    }
}
