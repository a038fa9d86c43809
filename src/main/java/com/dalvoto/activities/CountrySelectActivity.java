/*
 * First-run country picker: confirming stores the country locally and continues to SplashActivity,
 * with no server request and no bus event.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvoto.fragments.CountrySelectFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CountryInfo;

public class CountrySelectActivity extends AbstractActionBarActivity implements CountrySelectFragment.OnConfirmListener {
    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        CountrySelectFragment fr = new CountrySelectFragment();
        fr.setConfirmListener(this);
        return fr;
    }

    @Override
    public void onCountryConfirm(CountryInfo country) {
        UserDataManager.getInstance().setCountry(country);
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Removes the picker from the back stack, so pressing back on the splash screen does not
        // return here.
        finish();
    }
}
