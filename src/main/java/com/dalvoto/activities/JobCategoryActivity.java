/*
 * Hosts JobCategoryFragment behind a back arrow with the choose-category title. From onCreate
 * until onDestroy it keeps a receiver registered for ADD_TASK_STACK broadcasts.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.jobs.JobCategoryFragment;

public class JobCategoryActivity extends AbstractActionBarActivity {

    /**
     * Broadcast action shared between this screen and the code that sends it; any broadcast with
     * this action reaches the receiver registered in onCreate.
     */
    public static final String ADD_TASK_STACK = "add_task_stack";

    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finisher = new ActivityFinisherReceiver(ADD_TASK_STACK, this);
        registerReceiver(finisher, new IntentFilter(ADD_TASK_STACK));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from unregistering are ignored so onDestroy cannot throw.
        try{
            unregisterReceiver(finisher);
        }catch (Throwable t){

        }
    }

    @Override
    protected Fragment getFragment() {
        return new JobCategoryFragment();
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected int provideTitle() {
        return R.string.choose_category;
    }
}
