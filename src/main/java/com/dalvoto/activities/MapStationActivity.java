package com.dalvoto.activities;

import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.MapStationFragment;

/**
 * Hosts MapStationFragment with a back arrow and title id 0.
 */
public class MapStationActivity extends AbstractActionBarActivity {

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        return new MapStationFragment();
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }
}
