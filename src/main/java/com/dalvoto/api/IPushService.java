/*
 * Declares handlers for a push registration status change and for performing push registration.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.PerformPushRegistration;
import com.dalvoto.api.events.respond.PushRegisteredEvent;

public interface IPushService
{
    void onChangePushStatus(PushRegisteredEvent pushRegisteredEvent);

    void onPushRegistrationEvent(PerformPushRegistration registration);
}
