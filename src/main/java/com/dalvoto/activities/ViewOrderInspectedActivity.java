/*
 * Hosts ViewOrderInspectedFragment as the screen content, with the back-arrow drawable as the
 * toolbar navigation icon.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.ViewOrderInspectedFragment;

public class ViewOrderInspectedActivity extends AbstractActionBarActivity {
    @Override
    protected Fragment getFragment() {
        return new ViewOrderInspectedFragment();
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }
}
