/*
 * Declares user account requests: authentication, image upload, profile fetch and update, code
 * confirmation, push token, country change and logout, each taken from one request event.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.LogoutEvent;
import com.dalvoto.api.events.request.OnChangeCountryEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnImageUploadEvent;
import com.dalvoto.api.events.request.OnMyProfileRequestEvent;
import com.dalvoto.api.events.request.OnUpdateUserProfileEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.request.SendPushToken;

public interface IUserDataService
{

    void onUserAuth(OnUserAuthEvent authEvent);

    void uploadImage(OnImageUploadEvent imageUploadEvent);

    void onMyProfileRequestEvent(OnMyProfileRequestEvent onMyProfileRequestEvent);

    void onConfirmCode(OnConfirmCodeEvent confirmCodeEvent);

    void pushToken(SendPushToken pushToken);

    /**
     * Shares this exact signature with IOrdersWorkflowService.logout.
     */
    void logout(LogoutEvent logoutEvent);

    void onChangeCountryEvent(OnChangeCountryEvent countryEvent);

    void updateUserProfile(OnUpdateUserProfileEvent userProfileEvent);
}
