/*
 * Shows the offer-accepted screen on the registration background, with no title, navigation icon
 * or background handler. In onCreate it hands itself to an ActivityFinisherReceiver registered for
 * the "view_order" action and unregisters it in onDestroy. On Back it broadcasts that same action
 * instead of running the default Back handling.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.activities.bgmanagement.IBGChangeHandler;
import com.dalvoto.fragments.OfferAcceptedFragment;

public class OfferAcceptedActivity extends AbstractActionBarActivity {

    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image drawable is cleared first because an ImageView draws it over its background,
        // which would hide the resource set next.
        backgroundHolderView.setImageDrawable(null);
        backgroundHolderView.setBackgroundResource(R.drawable.bg_reg);

        finisher = new ActivityFinisherReceiver("view_order", this);
        registerReceiver(finisher, new IntentFilter("view_order"));

    }



    @Override
    protected  void onDestroy(){
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate; any Throwable it raises, such as one for a
            // receiver that is not registered, is ignored.
            unregisterReceiver(finisher);
        } catch (Throwable e){

        }
    }

    @Override
    protected Fragment getFragment() {
        return new OfferAcceptedFragment();
    }

    @Override
    protected int provideNavigationIcon() {
        return 0;
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected IBGChangeHandler initBGHandler() {
        return null;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent("view_order");
        sendBroadcast(intent);
    }

}
