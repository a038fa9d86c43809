/*
 * Hosts CreateOrderFragment under the order-creation title with a back arrow; onCreate adds
 * nothing beyond the superclass setup.
 */
package com.dalvoto.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.CreateOrderFragment;

public class CreateOrderActivity extends AbstractActionBarActivity {
    public static String OBD_CODE_FOR_REMOVING="dalvoto:obdcode:removing";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected Fragment getFragment() {
        return new CreateOrderFragment();
    }

    @Override
    protected int provideTitle() {
        return R.string.creating_order;
    }


}
