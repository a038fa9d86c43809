package com.dalvoto.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when a broadcast with its action arrives. Every screen of one flow
 * registers its own receiver under the flow's action, so one broadcast closes them all.
 */
public class ActivityFinisherReceiver extends BroadcastReceiver {

    private final String action;

    private final Activity activity;

    public ActivityFinisherReceiver(String action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, and the action is checked again here, so a receiver whose
        // filter also matches other actions still finishes only on its own flow's action.
        if (intent != null && action.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
