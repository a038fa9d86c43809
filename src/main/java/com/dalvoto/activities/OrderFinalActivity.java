/*
 * Shows the final order screen from its own root layout with no fragment, and raises the timeline
 * update flag. Tapping the root content or pressing Back sends the "finish_order" broadcast. The
 * ActivityFinisherReceiver registered in onCreate listens for that action, as does the one in
 * OrderReadyAcceptActivity, which registers on the same string.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoto.R;
import com.dalvoto.local.UserDataManager;

public class OrderFinalActivity extends AbstractActionBarActivity{

    private ActivityFinisherReceiver finisher;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finisher = new ActivityFinisherReceiver("finish_order", this);
        registerReceiver(finisher, new IntentFilter("finish_order"));
        // The flag is raised as soon as the screen is created, before any tap or Back.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        findViewById(R.id.root_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("finish_order");
                sendBroadcast(intent);
            }
        });
    }

    @Override
    protected  void onDestroy(){
        super.onDestroy();
        try {
            unregisterReceiver(finisher);
        } catch (Throwable e){

        }
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        // Null because the content comes from the custom root layout returned below.
        return null;
    }

    @Override
    protected int provideRootLayout() {
        return R.layout.final_order_root_layout;
    }

    /**
     * Back sends the same broadcast as a tap instead of calling super.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent("finish_order");
        sendBroadcast(intent);
    }

    @Override
    protected void setStatusBarPadding(int height) {
        // A negative top margin equal to the status bar height pulls the content up under the bar;
        // a height of 72 px gives topMargin -72.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)findViewById(R.id.root_content).getLayoutParams();
        params.topMargin = -height;
    }
}
