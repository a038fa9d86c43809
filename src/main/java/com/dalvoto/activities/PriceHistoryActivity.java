/*
 * Hosts the price history fragment with a back icon, the price history title and a dedicated
 * toolbar content layout; each override only supplies a resource or a new fragment to the base
 * activity.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.PriceHistoryFragment;

public class PriceHistoryActivity extends AbstractActionBarActivity {

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected int provideTitle() {
        return R.string.price_history;
    }

    @Override
    protected Fragment getFragment() {
        return new PriceHistoryFragment();
    }

    @Override
    protected int provideToolbarContentLayout() {
        return R.layout.toolbar_price_history;
    }

}
