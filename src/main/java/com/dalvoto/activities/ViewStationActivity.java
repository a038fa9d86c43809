/*
 * Shows the station fragment in its own root layout with the back-with-background icon, and
 * offsets the content and toolbar around the status bar.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.dalvoto.R;
import com.dalvoto.fragments.ViewStationFragment;

public class ViewStationActivity extends AbstractActionBarActivity {

    @Override
    protected Fragment getFragment() {
        return new ViewStationFragment();
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideRootLayout() {
        return R.layout.view_station_root_layout;
    }

    /**
     * Pulls the content up under the status bar with a negative top margin and pushes the toolbar
     * down by the same amount. For example, a height of 24 gives the content -24 and the toolbar
     * +24, so the content draws behind the status bar while the toolbar sits below it.
     */
    @Override
    protected void setStatusBarPadding(int statusBarHeight) {
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.content).getLayoutParams()).topMargin = -statusBarHeight;
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.toolbar_root).getLayoutParams()).topMargin = statusBarHeight;

    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back_with_bg;
    }
}
