/*
 * Gates app start on an API validation check. The first resume posts a validation request on the
 * event bus, and the reply handler caches the outcome in two flags before routing. A valid result
 * opens country selection when no country is stored, otherwise the splash screen, and this
 * activity then finishes. An invalid result shows a blocking alert whose OK button finishes the
 * activity.
 */
package com.dalvoto.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.api.events.request.ApiValidationEvent;
import com.dalvoto.api.events.respond.OnApiValidatedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.ApiInfo;

public class StartActivity extends AbstractActionBarActivity {
    /**
     * Request id carried by the validation event posted from loadApiInfo.
     */
    private static final int API_VALIDATION_REQUEST_ID = 305;

    /**
     * Set only when a reply arrives; until then isApiValid holds no result and each resume posts a
     * new request.
     */
    private boolean isApiLoaded;
    private boolean isApiValid;
    private AlertDialog alertDialog;


    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        return null;
    }

    /**
     * Once a reply is cached, later resumes reuse it instead of asking again. For example,
     * returning while the API is invalid only re-shows the stop alert.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isApiLoaded) {
            loadApiInfo();
        } else if (isApiValid) {
            goNextOnValidApi();
        } else {
            showStopAlert();
        }
    }

    private void loadApiInfo() {
        ApiValidationEvent event = new ApiValidationEvent(API_VALIDATION_REQUEST_ID);
        bus.post(event);
    }

    @Subscribe
    public void onApiInfoLoaded(OnApiValidatedEvent event) {
        ApiInfo response = event.getResponse();

        isApiLoaded = true;
        isApiValid = response.isValid();

        if (isApiValid) {
            goNextOnValidApi();
        } else {
            showStopAlert();
        }
    }

    private void goNextOnValidApi() {
        Intent intent;
        if (UserDataManager.getInstance().getCountry() == null) {
            intent = new Intent(this, CountrySelectActivity.class);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back does not return to the check.
        finish();
    }

    private void showStopAlert() {
        // The dialog is built once and reused; the isShowing check keeps repeated resumes from
        // showing it twice.
        if (alertDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Not cancelable, so only the OK button dismisses it, and that button finishes the
            // activity.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(R.string.dialog_incorrect_api_message);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            alertDialog = alertDialogBuilder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

}
