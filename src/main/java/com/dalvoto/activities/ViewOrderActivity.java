/*
 * Shows the order fragment under a back-arrow toolbar and keeps a finisher receiver registered on
 * VIEW_ORDER_STACK from onCreate until onDestroy.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.ViewOrderFragment;

public class ViewOrderActivity extends AbstractActionBarActivity {

    /**
     * Public action name. It matches the literal "view_order" used by ViewOfferActivity and
     * ViewPropolalsActivity, so one broadcast of it reaches all three receivers.
     */
    public static final String VIEW_ORDER_STACK = "view_order";

    private ActivityFinisherReceiver finisher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finisher = new ActivityFinisherReceiver(VIEW_ORDER_STACK, this);
        registerReceiver(finisher, new IntentFilter(VIEW_ORDER_STACK));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The empty catch lets destruction go on if unregistering throws.
        try {
            unregisterReceiver(finisher);
        } catch (Throwable t) {
        }
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected Fragment getFragment() {
        return new ViewOrderFragment();
    }

    @Override
    protected int provideTitle() {
        return 0;
    }
}
