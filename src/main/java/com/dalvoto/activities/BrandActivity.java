/*
 * Lets the user pick a car brand and returns it to the caller. The fragment reports the choice to
 * onBrandSelected, which sets a RESULT_OK intent carrying the BrandInfo and finishes the activity.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.activities.bgmanagement.IBGChangeHandler;
import com.dalvoto.activities.bgmanagement.SingleBrangBgHandler;
import com.dalvoto.fragments.add_car.BrandFragment;
import com.dalvoto.model.BrandInfo;

public class BrandActivity extends AbstractActionBarActivity implements BrandFragment.OnBrandSelectedListener{


    @Override
    protected int provideTitle() {
        return R.string.search_car_brand;
    }

    @Override
    protected Fragment getFragment() {
        BrandFragment fragment = new BrandFragment();
        // Registers this activity as the listener, so a selection in the fragment reaches
        // onBrandSelected.
        fragment.setBrandSelectedListener(this);
        return fragment;
    }

    /**
     * Key the caller uses in onActivityResult to read the chosen BrandInfo from the result intent.
     */
    public final static String BUNDLE_BRAND = "BrandActivity:Brand";

    @Override
    public void onBrandSelected(BrandInfo brand) {
        Intent result = new Intent();
        result.putExtra(BUNDLE_BRAND, brand);
        setResult(RESULT_OK, result);
        // finish() returns control to the caller, which receives the result set just above.
        finish();
    }

    @Override
    protected IBGChangeHandler initBGHandler() {
        return new SingleBrangBgHandler(this, backgroundHolderView, null);
    }
}
