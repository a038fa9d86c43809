/*
 * Shows the offer fragment under a back-arrow toolbar with a two-line header. It registers a
 * finisher receiver on the "view_order" action, the same action that ViewOrderActivity and
 * ViewPropolalsActivity listen for.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.ViewOfferFragment;

public class ViewOfferActivity extends AbstractActionBarActivity {
    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting both the maximum and the line count to two keeps the header two lines high, even
        // for short titles.
        headerTextView.setMaxLines(2);
        headerTextView.setLines(2);

        finisher = new ActivityFinisherReceiver("view_order", this);
        registerReceiver(finisher, new IntentFilter("view_order"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Throws if the receiver was never registered; the empty catch lets destruction finish.
        try {
            unregisterReceiver(finisher);
        } catch (Throwable t) {
        }
    }

    @Override
    protected Fragment getFragment() {
        return new ViewOfferFragment();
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
