/*
 * Reply carrying a string-to-string map next to the request it answers. The map is stored and
 * returned by reference, with no copy and no null check.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;

import java.util.Map;

public class BrandsUrlsLoadedEvent extends RespondEvent {
    private Map<String,String> brandsUrls;

    public BrandsUrlsLoadedEvent(RequestEvent requestEvent,Map<String,String> brandsUrls) {
        super(requestEvent);
        this.brandsUrls = brandsUrls;
    }

    public Map<String, String> getBrandsUrls() {
        return brandsUrls;
    }
}
