package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

/**
 * Base event for uploading an image to the API.
 */
public class OnImageUploadEvent extends SessionRequiredEvent {

    private String path;

    /**
     * Holds the image path together with the session.
     */
    public OnImageUploadEvent(long requestCode, UserSession session, String path) {
        super(requestCode, session);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
