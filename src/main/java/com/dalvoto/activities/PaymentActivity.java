/*
 * Hosts the payment step. The mode extra picks which PaymentFragment subclass to show, and the
 * fragment receives all intent extras as its arguments. When the fragment reports completion, the
 * activity opens StationRatingActivity with the station from its own extras and finishes.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.activities.errorhandlers.IUIErrorHandler;
import com.dalvoto.fragments.QuasaViaFragment;
import com.dalvoto.fragments.PaymentFragment;
import com.dalvoto.fragments.NorrorenFragment;

public class PaymentActivity extends AbstractActionBarActivity implements PaymentFragment.OnPaymentCompleteListaner {

    public static final String BUNDLE_MODE = "PaymentActivity:MODE";
    public static final String BUNDLE_BILLING_INFO = "PaymentActivity:BILLING_INFO";
    public static final String BUNDLE_STATION = "PaymentActivity:STATION";

    @Override
    protected Fragment getFragment() {
        Bundle intentExtras = getIntent().getExtras();
        // mode 0 selects Norroren, anything else QuasaVia (default 1)
        int paymentMode = intentExtras.getInt(BUNDLE_MODE, 1);
        PaymentFragment f;
        if (paymentMode == 0) {
            f = new NorrorenFragment();
        } else {
            f = new QuasaViaFragment();
        }
        // The fragment gets the same extras bundle, so whatever the caller put under the billing
        // and station keys is available to it.
        f.setArguments(intentExtras);
        f.setPaymentListener(this);
        return f;
    }

    @Override
    public void onPaymentComplete() {
        startRateActivity();
    }

    private void startRateActivity() {
        Intent toRateStation = new Intent(this, StationRatingActivity.class);
        Bundle extras = new Bundle();
        // The station is moved from BUNDLE_STATION to the rating screen's own key; if it was
        // absent, null is stored.
        extras.putSerializable("StationRatingFragment:STATION", getIntent().getExtras().getSerializable(BUNDLE_STATION));
        toRateStation.putExtras(extras);
        startActivity(toRateStation);
        // Finishing takes payment off the back stack, so Back from the rating screen does not
        // return here.
        finish();

    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected IUIErrorHandler initUIErrorHandler() {
        return null;
    }

}
