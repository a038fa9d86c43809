/*
 * Implements IUserDataService with handlers for auth, push token, country change, code
 * confirmation, logout, profile request, profile update and image upload, all with empty bodies.
 * Three of them carry Otto's Subscribe annotation and so are marked as bus subscribers, but they
 * still do nothing and post no reply.
 */
package com.dalvoto.api.mock;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IUserDataService;
import com.dalvoto.api.events.request.LogoutEvent;
import com.dalvoto.api.events.request.OnChangeCountryEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnImageUploadEvent;
import com.dalvoto.api.events.request.OnMyProfileRequestEvent;
import com.dalvoto.api.events.request.OnUpdateUserProfileEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.request.SendPushToken;

public class MockUserDataService extends AbstractService implements IUserDataService {

    /**
     * The explicit return leaves authentication a no-op like the rest of the handlers.
     */
    @Override
    public void onUserAuth(OnUserAuthEvent event) {
        return;
    }

    @Override
    public void pushToken(SendPushToken ev) {

    }

    @Override
    public void onChangeCountryEvent(OnChangeCountryEvent onChangeCountryEvent) {

    }

    /**
     * Marked as a subscriber, but a confirmation code event produces no response.
     */
    @Override @Subscribe
    public void onConfirmCode(OnConfirmCodeEvent confirmCodeEvent) {

    }

    @Override
    public void logout(LogoutEvent ev) {

    }

    @Override @Subscribe
    public void onMyProfileRequestEvent(OnMyProfileRequestEvent myProfileRequestEvent) {

    }

    @Override @Subscribe
    public void updateUserProfile(OnUpdateUserProfileEvent updateUserProfileEvent) {

    }

    @Override
    public void uploadImage(OnImageUploadEvent imageUploadEvent) {

    }
}
