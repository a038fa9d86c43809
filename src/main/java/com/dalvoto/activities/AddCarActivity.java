/*
 * Hosts AddCarFragment under the add-vehicle title, with a background that follows the brand the
 * user picks. Whether a car is new is decided from the launching intent when the background
 * handler is created.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.activities.bgmanagement.AddCarBGChangeHolder;
import com.dalvoto.activities.bgmanagement.IBGChangeHandler;
import com.dalvoto.fragments.add_car.AddCarFragment;

public class AddCarActivity extends AbstractActionBarActivity{
    private boolean isNew;

    public static final String AFTER_REGISTRATION = "ttonic:registration";

    @Override
    protected Fragment getFragment() {
        return new AddCarFragment();
    }

    @Override
    protected int provideTitle() {
        return R.string.add_new_vehicle;
    }

    /**
     * Forwards the brand name to the handler created in initBGHandler so the background switches
     * to that brand.
     */
    public void onBrandChanged(String info){
        bgHandler.initBgByName(info);
    }

    @Override
    protected IBGChangeHandler initBGHandler() {
        String userCarId = getIntent().getStringExtra(AddCarFragment.USER_CAR_ID_KEY);
        // An intent with no user car id, or with an empty one, means a new vehicle; any non-empty
        // id means an existing car.
        isNew = (userCarId == null || userCarId.length() == 0);
        return new AddCarBGChangeHolder(this, backgroundHolderView, isNew);
    }
}
