/*
 * Shows the profile inside the sliding-menu base activity, with a menu icon for navigation and a
 * logout icon as the second toolbar option. That option logs out. It posts a push-token update
 * carrying this device's ANDROID_ID and an empty token, then a logout event, then restarts at
 * registration.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.request.LogoutEvent;
import com.dalvoto.api.events.request.SendPushToken;
import com.dalvoto.fragments.ProfileFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.MobileDeviceInfo;

public class ProfileActivity extends AbstractSlidingActivity {

    @Override
    protected Fragment getFragment() {
        return new ProfileFragment();
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_menu_button;
    }

    @Override
    protected int provideOptionSecondBtn() {
        return R.drawable.ic_logout_menu;
    }

    @Override
    protected void handleMenuOptionSecondBtn() {
        MobileDeviceInfo deviceInfo = new MobileDeviceInfo();
        String deviceID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceInfo.setDeviceNumber(deviceID);
        deviceInfo.setPushToken("");

        // Both events use request id 12. The session is read for the token update before the
        // logout event is posted.
        SendPushToken sEv = new SendPushToken(12, deviceInfo, UserDataManager.getInstance().getUserSession());
        DalvoToApp.getEventBus().post(sEv);

        DalvoToApp.getEventBus().post(new LogoutEvent(12));

        // Registration opens in a new task, so the signed-in screens below are gone, and the
        // profile screen finishes right away, without waiting for either event to complete.
        startActivity(new Intent(this, RegistrationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

}
