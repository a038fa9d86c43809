/*
 * Hosts the station rating fragment with the toolbar hidden, passing this activity's intent extras
 * to the fragment as its arguments. Rating and cancelling both broadcast the "finish_order"
 * action, which this activity's own finisher receiver also listens for.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvoto.R;
import com.dalvoto.fragments.StationRatingFragment;

public class StationRatingActivity extends AbstractActionBarActivity implements StationRatingFragment.OnRateListener {
    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        finisher = new ActivityFinisherReceiver("finish_order", this);
        registerReceiver(finisher, new IntentFilter("finish_order"));
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered; the empty catch lets
        // destruction go on.
        try {
            unregisterReceiver(finisher);
        } catch (Throwable t) {
        }
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        StationRatingFragment fragment = new StationRatingFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.setRateListener(this);
        return fragment;
    }

    @Override
    public int getStatusBarHeight() {
        return 0;
    }

    @Override
    protected void initActionBarControl(LayoutInflater inflater) {
        findViewById(R.id.toolbar_root).setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {

        launchNextActivity();
    }

    @Override
    public void onRate() {


        launchNextActivity();
    }

    /**
     * Sends a broadcast rather than starting an activity, so every receiver registered for
     * "finish_order", this one included, gets it.
     */
    private void launchNextActivity() {
        Intent intent = new Intent("finish_order");
        this.sendBroadcast(intent);
    }
}
