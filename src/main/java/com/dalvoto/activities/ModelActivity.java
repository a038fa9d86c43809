/*
 * Hosts the car-model picker. The fragment gets this activity's intent extras as its arguments and
 * reports the chosen model back here. The activity then returns the model to its caller in a
 * RESULT_OK intent and closes. The background handler is built from the brand name in the
 * launching intent.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalvoto.activities.bgmanagement.IBGChangeHandler;
import com.dalvoto.activities.bgmanagement.SingleBrangBgHandler;
import com.dalvoto.fragments.add_car.ModelFragment;
import com.dalvoto.model.CarModelInfo;

public class ModelActivity extends AbstractActionBarActivity implements ModelFragment.OnModelSelectedListener {

    /**
     * Keys under which onModelSelected puts the chosen model and class id into the result intent.
     */
    public static final String BUNDLE_MODEL = "ModelActivity:Model";
    public static final String CLASS_ID = "ModelActivity:CLASSId";

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        ModelFragment f = new ModelFragment();
        f.setArguments(getIntent().getExtras());
        f.setModelSelectedListener(this);
        return f;
    }

    @Override
    public void onModelSelected(CarModelInfo carModelInfo, String classId) {
        Intent data = new Intent();
        data.putExtra(BUNDLE_MODEL, carModelInfo);
        data.putExtra(CLASS_ID, classId);
        // setResult comes before finish so the result is delivered to the activity that started
        // this one.
        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    protected IBGChangeHandler initBGHandler() {
        // Reads the brand under the literal key "Brand.Name"; when that extra is absent the
        // handler receives null.
        String brandName = getIntent().getStringExtra("Brand.Name");
        return new SingleBrangBgHandler(this, backgroundHolderView, brandName);
    }

}
