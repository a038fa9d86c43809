/*
 * Hosts AcceptOfferDateFragment behind a back-arrow toolbar and keeps an isAccepted flag that
 * survives recreation through the saved instance state. When the flag is set, every onResume sends
 * a "view_order" broadcast. That action is the same one the receiver registered in onCreate
 * listens for, so this activity and any other one registered for it receive the broadcast.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.AcceptOfferDateFragment;

public class AcceptOfferDateActivity extends AbstractActionBarActivity {
    private static final String IS_ACCEPTED = "isAccepted";
    private boolean isAccepted = false;
    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finisher = new ActivityFinisherReceiver("view_order", this);
        // Registered here and unregistered in onDestroy, so it stays active for the whole life of
        // the activity, even while it is stopped.
        registerReceiver(finisher, new IntentFilter("view_order"));
        if (savedInstanceState != null) {
            // Read in onCreate as well as in onRestoreInstanceState, so the flag is already set
            // before views and fragments are restored.
            isAccepted = savedInstanceState.getBoolean(IS_ACCEPTED, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_ACCEPTED, isAccepted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isAccepted = savedInstanceState.getBoolean(IS_ACCEPTED, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; any Throwable is swallowed
        // so onDestroy cannot crash.
        try{
            unregisterReceiver(finisher);
        }catch (Throwable t){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts only after setIsAccepted(true), e.g. when the user comes back to this screen
        // after accepting.
        if (isAccepted()) {
            final Intent intent = new Intent("view_order");
            sendBroadcast(intent);
        }
    }

    public void setIsAccepted(boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public boolean isAccepted() {
        return this.isAccepted;
    }

    @Override
    protected Fragment getFragment() {
        return new AcceptOfferDateFragment();
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected int provideTitle() {
        return R.string.appointment;
    }
}
