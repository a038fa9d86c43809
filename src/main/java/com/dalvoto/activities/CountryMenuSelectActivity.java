/*
 * Drawer screen for changing the user's country through the server. Confirming posts an
 * OnChangeCountryEvent, carrying the current session, onto the Otto bus. When the matching
 * OnCountryChangedEvent arrives, the new country is stored locally and the app restarts from
 * SplashActivity in a fresh task, with a flag saying the country changed.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.request.OnChangeCountryEvent;
import com.dalvoto.api.events.respond.OnCountryChangedEvent;
import com.dalvoto.fragments.CountrySelectFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CountryInfo;

public class CountryMenuSelectActivity extends AbstractSlidingActivity implements CountrySelectFragment.OnConfirmListener {

    @Override
    protected int provideTitle() {
        return R.string.text_country_activity_name;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_menu_button;
    }

    @Override
    protected Fragment getFragment() {
        CountrySelectFragment fr = new CountrySelectFragment();
        fr.setConfirmListener(this);
        return fr;
    }

    /**
     * Request id sent with the change-country event.
     */
    private static final long REQUEST_ID = 250;

    @Override
    public void onCountryConfirm(CountryInfo country) {
        OnChangeCountryEvent event = new OnChangeCountryEvent(REQUEST_ID,
                UserDataManager.getInstance().getUserSession(),
                country);
        DalvoToApp.getEventBus().post(event);
    }

    /**
     * Otto calls this only while the activity is registered on the bus.
     */
    @Subscribe
    public void onCountryChangeComplete(OnCountryChangedEvent event){
        CountryInfo newCountry = event.getCountryInfo();
        UserDataManager.getInstance().setCountry(newCountry);
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK discards every existing activity, so all screens are recreated
        // under the new country.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SplashActivity:CountryChangedFlag", true);
        startActivity(intent);
    }
}
