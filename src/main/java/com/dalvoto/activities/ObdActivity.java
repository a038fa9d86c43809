/*
 * Runs the OBD diagnostics flow. Unless the intent asks to skip loading, it first shows a loading
 * fragment, then swaps in the systems fragment once the codes are reported loaded. Creating an
 * order from the systems fragment collects the selected jobs and OBD codes into a new OrderInfo.
 * That order becomes the current order in UserDataManager, CreateOrderActivity opens with the
 * current car id, and this activity finishes. Cancelling behaves like Back.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.ObdLoadingFragment;
import com.dalvoto.fragments.ObdSystemsFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ObdActivity extends AbstractActionBarActivity implements ObdLoadingFragment.OnCodesLoadCompleteListener, ObdSystemsFragment.OnOrderCreateListener {

    public static final String SKIP_LOADING = "ObdActivity:SkipLoading";

    @Override
    protected int provideTitle() {
        return R.string.text_obd_systems_activity_name;
    }

    @Override
    protected Fragment getFragment() {
        // Missing extras or a missing flag both leave this false, so the loading step runs by
        // default.
        boolean skipLoading = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            skipLoading = extras.getBoolean(SKIP_LOADING);
        }
        return skipLoading ? getSystemsFragment() : getLoadingFragment();
    }

    private Fragment getLoadingFragment() {
        ObdLoadingFragment f = new ObdLoadingFragment();
        f.setCompleteListener(this);
        return f;
    }

    private Fragment getSystemsFragment() {
        ObdSystemsFragment f = new ObdSystemsFragment();
        f.setOrderCreateListener(this);
        return f;
    }

    @Override
    public void onCodesLoadComplete() {
        startSystemsFragment();
    }

    private void startSystemsFragment() {
        // commitAllowingStateLoss lets the swap go through even when loading finishes after the
        // activity state was saved. The fragment is tagged with the systems fragment's simple
        // class name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_content, getSystemsFragment(), ObdSystemsFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onOrderCreate(List<OBDComplexInfo> complexInfos) {
        UserDataManager userDataManager = UserDataManager.getInstance();

        ArrayList<JobInfo> jobInfos = new ArrayList<>();
        ArrayList<String> obdCodes = new ArrayList<>();

        // Entries without job info still add their code, so obdCodes can be longer than jobInfos.
        // For example, three entries with one null info give two jobs and three codes.
        for (OBDComplexInfo complexInfo : complexInfos) {
            if (complexInfo.getInfo() != null) {
                jobInfos.add(complexInfo.getInfo());
            }
            obdCodes.add(complexInfo.getIssue().getOdbCode());
        }

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setJobs(jobInfos);
        orderInfo.setObdCodes(obdCodes);
        // The order reaches the next screen through the shared UserDataManager singleton, not
        // through the intent extras.
        userDataManager.setCurrentOrderInfo(orderInfo);

        Intent intent = new Intent(ObdActivity.this, CreateOrderActivity.class);
        // Both extras carry the same current car id, under two different keys.
        intent.putExtra(CreateOrderActivity.OBD_CODE_FOR_REMOVING, UserDataManager.getInstance().getCurrentUserCar().getId());
        intent.putExtra("v_i_k", userDataManager.getCurrentUserCar().getId());
        startActivity(intent);
        finish();
    }

    @Override
    public void onCancelOrderCreate() {
        // Routing cancel through onBackPressed makes it act exactly like the Back key.
        onBackPressed();
    }
}
