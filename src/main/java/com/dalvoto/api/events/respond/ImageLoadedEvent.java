/*
 * Reply carrying a single image info object for the request it answers. The final field keeps the
 * reference as passed, null included.
 */
package com.dalvoto.api.events.respond;

import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.model.ImageInfo;

public class ImageLoadedEvent extends RespondEvent {
    private final ImageInfo info;

    public ImageLoadedEvent(RequestEvent requestEvent, ImageInfo info) {
        super(requestEvent);
        this.info = info;
    }

    public ImageInfo getInfo() {
        return info;
    }
}
