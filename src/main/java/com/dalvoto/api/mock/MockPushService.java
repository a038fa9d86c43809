/*
 * Implements IPushService with handlers for a push status change and a push registration request,
 * both of which do nothing, so no registration happens through it.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IPushService;
import com.dalvoto.api.events.request.PerformPushRegistration;
import com.dalvoto.api.events.respond.PushRegisteredEvent;

public class MockPushService extends AbstractService implements IPushService {
    @Override
    public void onChangePushStatus(PushRegisteredEvent event) {

    }

    @Override
    public void onPushRegistrationEvent(PerformPushRegistration event) {

    }
}
