/*
 * Request event holding a user session directly, not through SessionRequiredEvent, alongside the
 * inherited request code.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.UserSession;

public class OnLoadSupportInfoEvent extends RequestEvent {

    private UserSession session;

    public OnLoadSupportInfoEvent(long requestCode, UserSession session) {
        super(requestCode);
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }
}
