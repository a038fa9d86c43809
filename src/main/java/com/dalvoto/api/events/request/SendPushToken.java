/*
 * Request event carrying mobile device information and the user session under an int id. The
 * constructor keeps both references as passed, and the getters return them unchanged.
 */
package com.dalvoto.api.events.request;

import com.dalvoto.model.MobileDeviceInfo;
import com.dalvoto.model.UserSession;

public class SendPushToken extends RequestEvent {
    private MobileDeviceInfo info;
    private UserSession session;

    public SendPushToken(int id, MobileDeviceInfo info, UserSession session) {
        super(id);
        this.info = info;
        this.session = session;
    }

    public MobileDeviceInfo getInfo() {
        return info;
    }

    public UserSession getSession() {
        return session;
    }
}
