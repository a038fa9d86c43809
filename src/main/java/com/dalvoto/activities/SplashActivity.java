/*
 * Splash screen that prepares local state and, 1.5 seconds after each resume, routes the user.
 * With a stored session and profile it may clear country-specific data, requests a dictionary sync
 * and opens TimelineActivity; otherwise it opens RegistrationActivity. onCreate registers with
 * DBOperationManager, initialises the brand image registry, sets the currency formatter from the
 * stored country and shows the app version. The activity is on the event bus only between onResume
 * and onPause, and each resume posts a push registration request.
 */
package com.dalvoto.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.request.OnSyncDictionariesEvent;
import com.dalvoto.api.events.request.PerformPushRegistration;
import com.dalvoto.api.local.BrandsImageService;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserSession;
import com.dalvoto.utils.PricesUtilities;

public class SplashActivity extends Activity {


    /**
     * Extra read in onCreate; when true, the next route to the timeline first clears the data kept
     * for the previous country.
     */
    public static final String COUNTRY_CHANGED = "SplashActivity:CountryChangedFlag";
    /**
     * Request id sent with the push registration event on every resume.
     */
    public static final int PUSH_TOKEN_ID = 12345123;
    private boolean isCountryChanged;
    /**
     * Created with the activity on the main thread, so the delayed navigation also runs there and
     * can start activities.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterScreen in onDestroy.
        DBOperationManager.registerScreen();
        setContentView(R.layout.splash_layout);
        BrandsImageService.initRegistry();
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        if (getIntent().getExtras() != null) {
            // Missing extras or a missing flag leave this false.
            isCountryChanged = getIntent().getExtras().getBoolean(COUNTRY_CHANGED, false);
        }
        CountryInfo ci = UserDataManager.getInstance().getCountry();
        // Without a stored country the price formatter is not initialised here.
        if (ci != null) {
            PricesUtilities.initFormatter(ci.getCurrency());
        }

        TextView vString = (TextView)findViewById(R.id.version_string);
        try {
            PackageInfo pInfo = DalvoToApp.getContext().getPackageManager().getPackageInfo(DalvoToApp.getContext().getPackageName(), 0);
            // String.format puts "v " before versionName; if the package lookup fails, the text
            // view keeps its layout text.
            vString.setText(String.format("v %s",pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    private void requestDictionaries() {
        Bus eventBus = DalvoToApp.getEventBus();
        OnSyncDictionariesEvent event = new OnSyncDictionariesEvent(15L);
        eventBus.post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBOperationManager.unregisterScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering and dropping every pending callback means a screen paused before 1.5 s
        // never navigates; the delay starts again on the next resume.
        DalvoToApp.getEventBus().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DalvoToApp.getEventBus().register(this);

        DalvoToApp.getEventBus().post(new PerformPushRegistration(PUSH_TOKEN_ID));

        // Each resume schedules the delayed navigation; onPause cancels a pending one.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UserSession s = UserDataManager.getInstance().getUserSession();
                UserProfile p = UserDataManager.getInstance().getUserProfile();

                // Both must be present; a session without a profile, or a profile without a
                // session, goes to registration.
                if (s != null && p != null) {
                    if (isCountryChanged) {
                        // Clearing runs before the dictionary sync is requested and before the
                        // timeline opens.
                        cleanDbOnCountryChange();
                    }
                    requestDictionaries();
                    Intent intent = new Intent(SplashActivity.this, TimelineActivity.class);
                    // CLEAR_TOP finishes any activities above an existing TimelineActivity in the
                    // task instead of stacking another one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
                    overridePendingTransition(-1, -1);
                    startActivity(intent);
                    finish();

                } else {
                    overridePendingTransition(-1, -1);
                    startActivity(new Intent(SplashActivity.this, RegistrationActivity.class));
                    finish();
                }

            }
        }, 1500);

    }

    /**
     * Resets the stored order, the OBD check time, the timeline date, the OBD errors and the
     * last-update markers for brands, jobs and codes. It then has the database helper clear its
     * tables for the country change.
     */
    private void cleanDbOnCountryChange() {
        UserDataManager udm = UserDataManager.getInstance();
        udm.setCurrentOrderInfo(null);
        udm.setLastCheckedOBDtime(0);
        udm.setLastCheckedTimelineDate(null);
        udm.setObdErrors(null);
        udm.setLastUpdateBrands(null);
        udm.setLastUpdateJobs(null);
        udm.setLastUpdateOdbCodes(null);
        DBOperationManager.getDatabaseHelper().clearTablesOnCountryChange();
    }


}
