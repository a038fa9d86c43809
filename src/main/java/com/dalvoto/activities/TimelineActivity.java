/*
 * Main vehicle screen that hosts VehicleInfoFragment in the sliding layout. Creation builds a
 * location tracker and checks Google Play services; the tracker runs only between onResume and
 * onPause and is disconnected on destroy. The first toolbar option button toggles a two-item menu
 * that either puts the vehicle fragment into edit mode or opens the add-vehicle screen. The
 * toolbar also gets an empty pagination row, and the background uses an animated change handler.
 */
package com.dalvoto.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalvoto.R;
import com.dalvoto.activities.bgmanagement.AnimatedBgChangeHandler;
import com.dalvoto.activities.bgmanagement.IBGChangeHandler;
import com.dalvoto.fragments.vehicle.VehicleInfoFragment;
import com.dalvoto.locations.LocationTrackingManager;

import java.util.ArrayList;

public class TimelineActivity extends AbstractSlidingActivity {

    /**
     * Request code given to the Play services error dialog; a resolution result comes back to
     * onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    private LocationTrackingManager trackingManager;

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_menu_button;
    }

    @Override
    protected int provideOptionFirstBtn() {
        return R.drawable.ic_option_button;
    }

    /**
     * Acts as a toggle: a visible options section is hidden, and a hidden one is filled and shown.
     */
    @Override
    protected void handleMenuOptionFirstBtn() {
        if (optionsSectionContainer.getVisibility() == View.GONE) {
            // Item order fixes the positions the click listener switches on: 0 is edit and 1 is
            // add vehicle.
            initOptionSectionItems(new ArrayList<String>() {{
                add(getString(R.string.edit));
                add(getString(R.string.add_vehicle));
            }}, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: {
                            // Casts the base class's current fragment, which getFragment here
                            // creates as a VehicleInfoFragment.
                            VehicleInfoFragment viewCarFragment = ((VehicleInfoFragment) fragment);
                            viewCarFragment.startEdit();
                        }
                        break;
                        case 1: {
                            startActivity(new Intent(TimelineActivity.this, AddCarActivity.class));
                            break;
                        }
                        default:
                            break;
                    }
                    // Runs after every item, unknown positions included, so the section always
                    // closes after a tap.
                    hideOptionsSection();
                }
            });

            showOptionsSection();
        } else {
            hideOptionsSection();
        }
    }

    @Override
    protected Fragment getFragment() {
        return new VehicleInfoFragment();
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the Play services resolution
     * dialog and keeps the activity open; any other error shows a toast and finishes it.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                errorDialog.show();
            } else {
                // Uses the application context so the toast can still show after this activity
                // finishes.
                Toast.makeText(getApplicationContext(),
                        R.string.error_play_services_not_supported, Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void initActionBarControl(LayoutInflater inflater) {
        super.initActionBarControl(inflater);
        // A wrap-content horizontal row, centred at the bottom of the toolbar. It starts empty,
        // and the pagination_container id lets it be found later with findViewById.
        RelativeLayout.LayoutParams toolbarControlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        toolbarControlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toolbarControlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setId(R.id.pagination_container);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.addView(linearLayout, toolbarControlParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onResume, onPause and onDestroy all use it, and onCreate
        // always runs before them.
        trackingManager = new LocationTrackingManager(this);
        checkPlayServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on resume and stopped in onPause, so tracking runs only while the screen is in
        // the foreground.
        trackingManager.startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackingManager.stopTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackingManager.disconnect();
    }

    @Override
    protected IBGChangeHandler initBGHandler() {
        return new AnimatedBgChangeHandler(this, backgroundHolderView, (ImageView) findViewById(R.id.over_progress_image));
    }

    /**
     * Exposes this activity's tracker so other code reads location from the same instance instead
     * of building its own.
     */
    public LocationTrackingManager getTrackingManager() {
        return trackingManager;
    }

}
