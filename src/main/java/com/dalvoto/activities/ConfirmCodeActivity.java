/*
 * Hosts ConfirmCodeFragment under the toolbar, on the registration background, with a back arrow
 * and title id 0. For its whole lifetime it keeps a receiver registered for the "registration"
 * broadcast action.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.ConfirmCodeFragment;

public class ConfirmCodeActivity extends AbstractActionBarActivity {

    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because root_layout must already be part of the view
        // hierarchy for findViewById to return it.
        findViewById(R.id.root_layout).setBackgroundResource(R.drawable.bg_reg);
        finisher = new ActivityFinisherReceiver("registration", this);
        registerReceiver(finisher, new IntentFilter("registration"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any error from unregistering is ignored so destruction always completes.
        try{
            unregisterReceiver(finisher);
        }catch (Throwable t){

        }
    }

    @Override
    protected int provideRootLayout() {
        return R.layout.root_layout_under_toolbar;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected Fragment getFragment() {
        return new ConfirmCodeFragment();
    }

    @Override
    protected int provideTitle() {
        // Returns 0 instead of a string resource id.
        return 0;
    }
}
