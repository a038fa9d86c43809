/*
 * Runs the account screens under Robolectric one activity at a time: `screen` holds the controller
 * of the screen in front, start builds a new one, next waits on the main looper until that screen
 * starts an activity, checks its class and moves `screen` to it, and back returns to a kept
 * controller. The journey helpers chain these so each test begins at the screen it checks.
 * Assertions read what is shown through texts and the shows polls, and each poll moves the looper
 * clock on by 100 ms.
 */
package com.dalvoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.activities.AddCarActivity;
import com.dalvoto.activities.ConfirmCodeActivity;
import com.dalvoto.activities.CountrySelectActivity;
import com.dalvoto.activities.RegistrationActivity;
import com.dalvoto.activities.SplashActivity;
import com.dalvoto.activities.StartActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.OnCountriesLoaded;
import com.dalvoto.api.events.respond.PushRegisteredEvent;
import com.dalvoto.gcm.GCMRegistrator;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.UserSession;
import com.dalvoto.utils.PricesUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run and sign-in screens as a user goes through them against the backend stand-in:
 * the launcher StartActivity, country selection, splash, phone and SMS code. Each screen is the
 * activity the app starts, built from the intent its caller gave.
 */
public class AccountTest extends AppTestSupport {
    /**
     * The phone in the normalized form the code screen receives and sentCode is keyed by, a plus
     * sign and digits; one test types it formatted and expects it back in this form.
     */
    private static final String PHONE = "+79001234567";
    /**
     * Replaced by start, moved by next and back, and paused and resumed by tests to act out
     * leaving and returning to the screen.
     */
    private ActivityController<? extends Activity> screen;

    // ===== J1 start =====

    @Test
    public void theLauncherOpensCountrySelectionOnAFreshInstallAndTheSplashOnceACountryIsStored() {
        // With no country stored, the launcher starts country selection and finishes itself.
        Activity start = start(StartActivity.class);
        next(CountrySelectActivity.class);
        assertTrue(start.isFinishing());

        // Once a country is stored, a new launcher goes to the splash instead.
        storeRussia();
        start(StartActivity.class);
        next(SplashActivity.class);
    }

    @Test
    public void anInvalidApiGivesABlockingDialogWhoseOkClosesTheApp() {
        backend.setValid(false);
        Activity start = start(StartActivity.class);
        // Polls until some alert dialog exists, then checks it is the API message and cannot be
        // cancelled.
        idleUntil("the dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.dialog_incorrect_api_message), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK and 100 ms the launcher is finishing, and it has started nothing.
        later(100);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void anUnreachableBackendGivesTheNetworkErrorAndTheNextResumeTriesAgain() {
        backend.setReachable(false);
        Activity start = start(StartActivity.class);
        idleUntil("the network error", shows(start, R.string.error_network_error));
        // No activity is started while the network error shows.
        assertNull(shadowOf(start).getNextStartedActivity());

        backend.setReachable(true);
        // The pause and resume after the backend becomes reachable makes the launcher check again,
        // and it then goes on to country selection.
        screen.pause().resume();
        next(CountrySelectActivity.class);
    }

    // ===== J2 country =====

    @Test
    public void countrySelectionStoresTheOnePickedFromTheServersListAndOpensTheSplash() {
        // The locale is set first, so the price check at the end shows the stored country switched
        // the currency to the tenge sign.
        PricesUtilities.initFormatter("ru-RU");
        start(StartActivity.class);
        Activity select = next(CountrySelectActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.countries_list);
        idleUntil("the countries", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        // The list's rows in server order, one per line, as texts collects them.
        assertEquals("Russia\nKazakhstan\nBelarus\n", texts(list));
        // OK with nothing picked only shows the toast asking for a pick.
        click(select, R.id.fab_btn);
        assertEquals(select.getString(R.string.toast_country_select_fr_text), ShadowToast.getTextOfLatestToast());

        // Clicking row 0 and then row 1 leaves only row 1 checked, so the list holds one pick at a
        // time.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        later(100);
        assertFalse(checked(list, 0));
        assertTrue(checked(list, 1));
        // Back on the screen the list shows no pick, and OK asks for one again.
        screen.pause().resume();
        later(100);
        assertFalse(checked(list, 1));
        ShadowToast.reset();
        click(select, R.id.fab_btn);
        assertNull(UserDataManager.getInstance().getCountry());
        assertEquals(select.getString(R.string.toast_country_select_fr_text), ShadowToast.getTextOfLatestToast());

        // Picking Kazakhstan and pressing OK stores it, finishes this screen and opens the splash.
        list.getChildAt(1).performClick();
        click(select, R.id.fab_btn);
        assertEquals("Kazakhstan", UserDataManager.getInstance().getCountry().getName());
        assertTrue(select.isFinishing());
        next(SplashActivity.class);
        assertTrue(PricesUtilities.convertPriceToString(1500).toString().contains("\u20B8"));
    }

    // ===== J3 splash =====

    @Test
    public void theSplashShowsTheVersionThenOpensSignInWithoutASessionAndTheTimelineWithOne() {
        storeRussia();
        Activity splash = start(SplashActivity.class);
        // The version label is "v " followed by the build's version name.
        assertEquals("v " + BuildConfig.VERSION_NAME, ((TextView) splash.findViewById(R.id.version_string)).getText().toString());
        // Leaving and coming back before it moves on still opens one screen.
        later(1000);
        screen.pause().resume();
        // The 1000 ms and 1500 ms together pass the splash delay, so the one RegistrationActivity
        // has been started by now.
        later(1500);
        next(RegistrationActivity.class);
        later(1500);
        // A further 1500 ms with nothing started shows the resume scheduled no second move.
        assertNull(shadowOf(splash).getNextStartedActivity());

        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        // The brands stamp is cleared so this splash run has to load brands again, and the check
        // below sees it set anew.
        UserDataManager.getInstance().setLastUpdateBrands(null);
        // Cleared so the profile awaited below comes from this run and not from signIn.
        events.clear();
        start(SplashActivity.class);
        later(1500);
        Activity timeline = next(TimelineActivity.class);
        assertEquals("Toyota", await(MyProfileLoadedEvent.class).getProfile().getCarsList().get(0).getBrandName());
        assertNotNull(UserDataManager.getInstance().getLastUpdateBrands());
        // Waits until the timeline shows the car's plate text.
        idleUntil("the plate", shows(timeline, "A123BC777"));
    }

    // ===== J4 sign-in =====

    @Test
    public void signInRequestsACodeForThePhoneAndOpensTheCodeScreen() {
        Activity code = codeScreen("+7 (900) 123-45-67");
        // The formatted input arrives normalized in the "l_k" extra; one message is in the outbox,
        // and its code has 4 characters.
        assertEquals(PHONE, code.getIntent().getStringExtra("l_k"));
        assertEquals(1, backend.outbox().size());
        assertEquals(4, sentCode(PHONE).length());
    }

    @Test
    public void thePhoneNeeds9To15Digits() {
        // Kept so back can return to the phone screen after each code screen.
        ActivityController<? extends Activity> phoneScreen = signInScreenController();
        events.clear();
        // 8 and 16 digits, one short of and one past the range, are each refused on the screen; no
        // OnUserAuthEvent is posted, so the check comes before any request.
        for (String phone : new String[]{"12345678", "1234567890123456"}) {
            requestCode(phone);
            idleUntil("the phone error", shows(screen.get(), R.string.error_incorrect_phone));
        }
        assertFalse(posted(OnUserAuthEvent.class));

        // 9 and 15 digits, the two bounds, both open the code screen; the codes are found under
        // the number with a plus sign added.
        requestCode("123456789");
        next(ConfirmCodeActivity.class);
        back(phoneScreen);
        requestCode("123456789012345");
        next(ConfirmCodeActivity.class);
        assertNotNull(sentCode("+123456789"));
        assertNotNull(sentCode("+123456789012345"));
    }

    @Test
    public void atMostNineCodesAreRequestedADay() {
        ActivityController<? extends Activity> phoneScreen = signInScreenController();
        // Nine requests each open the code screen, and back returns to the phone screen between
        // them.
        for (int i = 0; i < 9; i++) {
            requestCode(PHONE);
            next(ConfirmCodeActivity.class);
            back(phoneScreen);
        }
        events.clear();
        // The tenth is refused locally: the outbox stays at nine and no auth event is posted.
        requestCode(PHONE);
        idleUntil("the limit error", shows(screen.get(), R.string.error_confirms));
        assertFalse(posted(OnUserAuthEvent.class));
        assertEquals(9, backend.outbox().size());

        // A day later the count starts again: this request reaches the server, which keeps its own limit.
        UserDataManager.getInstance().setUserLastConfirmTime(new Date(new Date().getTime() - 25 * 3600 * 1000L));
        requestCode(PHONE);
        idleUntil("the server's answer", shows(screen.get(), "No more codes for this phone today, try again tomorrow"));
    }

    // ===== J5 code =====

    @Test
    public void theRightCodeSignsInSyncsSendsThePushTokenAndOpensAddCar() {
        Activity code = codeScreen(PHONE);
        // Waits for push registration first, so the token later checked on the backend can be
        // compared with GCMRegistrator's id.
        await(PushRegisteredEvent.class);
        enterCode(code, sentCode(PHONE));
        Activity addCar = next(AddCarActivity.class);
        // The extra marks that AddCar was reached through registration.
        assertTrue(addCar.getIntent().getBooleanExtra("ttonic:registration", false));

        // The session, profile id, support phone and the three update stamps show the sync after
        // sign-in ran.
        UserSession session = UserDataManager.getInstance().getUserSession();
        assertEquals(PHONE, session.getUserPhone());
        assertNotNull(UserDataManager.getInstance().getUserProfile().getId());
        assertEquals("4951234567", UserDataManager.getInstance().getSupportInfo().getPhone());
        assertNotNull(UserDataManager.getInstance().getLastUpdateBrands());
        assertNotNull(UserDataManager.getInstance().getLastUpdateJobs());
        assertNotNull(UserDataManager.getInstance().getLastUpdateOdbCodes());
        // The token reaches the backend asynchronously, so the test polls for it.
        idleUntil("the push token", new Callable<Boolean>() {
            public Boolean call() {
                return !backend.pushTokens(PHONE).isEmpty();
            }
        });
        // The backend keeps one entry for the phone, from the device's ANDROID_ID to the
        // registration id.
        String device = Settings.Secure.getString(code.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(Collections.singletonMap(device, GCMRegistrator.getInstance().getRegistrationId(code)),
                backend.pushTokens(PHONE));
        assertTrue(code.isFinishing());
    }

    @Test
    public void aUserWithACarGoesToTheTimeline() {
        // The user already has a car; clearing the session makes the code screen sign in again,
        // and it then opens the timeline instead of AddCar.
        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        UserDataManager.getInstance().setUserSession(null);
        Activity code = codeScreen(PHONE);
        enterCode(code, sentCode(PHONE));
        next(TimelineActivity.class);
        assertEquals(PHONE, UserDataManager.getInstance().getUserSession().getUserPhone());
    }

    @Test
    public void aCodeOfTheWrongLengthOrAWrongCodeGivesAnError() {
        Activity code = codeScreen(PHONE);
        String sent = sentCode(PHONE);
        events.clear();
        // Three of the four digits are refused on the screen, and no OnConfirmCodeEvent is posted.
        enterCode(code, sent.substring(0, 3));
        idleUntil("the code error", shows(code, R.string.error_incorrect_code));
        assertFalse(posted(OnConfirmCodeEvent.class));

        // Picks a code that differs from the sent one in every case: "1111" when the sent code is
        // "0000", otherwise "0000". The server's message shows, and no session or new screen
        // follows.
        enterCode(code, sent.equals("0000") ? "1111" : "0000");
        idleUntil("the server's message", shows(code, "Wrong confirmation code"));
        assertNull(UserDataManager.getInstance().getUserSession());
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void resendIsDisabledDuringTheCountdownAndWorksAfterIt() {
        final Activity code = codeScreen(PHONE);
        final View resend = code.findViewById(R.id.resend_btn);
        final TextView label = (TextView) code.findViewById(R.id.resend_text_view);
        // The countdown label matches while resend is disabled.
        idleUntil("the countdown", new Callable<Boolean>() {
            public Boolean call() {
                return label.getText().toString().matches("You can request a new code in \\d+ s");
            }
        });
        assertFalse(resend.isEnabled());

        // The screen counts from the stored time of the last request: a minute later it is enabled.
        UserDataManager.getInstance().setUserLastConfirmTime(new Date(new Date().getTime() - 61000));
        // The resume reads the stored time again and enables resend.
        screen.pause().resume();
        assertTrue(resend.isEnabled());
        idleUntil("the resend label", shows(code, R.string.resend_code));
        resend.performClick();
        // The resend reaches the backend as a second message in the outbox, and the button is
        // disabled again for a new countdown.
        idleUntil("the second code", new Callable<Boolean>() {
            public Boolean call() {
                return backend.outbox().size() == 2;
            }
        });
        assertFalse(resend.isEnabled());
        // The latest code for the phone signs in.
        enterCode(code, sentCode(PHONE));
        next(AddCarActivity.class);
    }

    // ===== Steps =====

    private Activity start(Class<? extends Activity> type) {
        return start(type, null);
    }

    private Activity start(Class<? extends Activity> type, Intent intent) {
        // setup() takes the activity through create, start and resume to visible, as a launch
        // does.
        screen = Robolectric.buildActivity(type, intent).setup();
        return screen.get();
    }

    /** Waits until the current screen starts the given activity, then leaves it for that one. */
    private Activity next(Class<? extends Activity> type) {
        final Activity from = screen.get();
        idleUntil("a started " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place; getNextStartedActivity below takes it, so later
                // checks see only newer starts.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> left = screen;
        // The old screen pauses before the new one starts and stops after it, the order of a real
        // transition.
        left.pause();
        Activity next = start(type, intent);
        left.stop();
        return next;
    }

    /** Back from the current screen to the one below it. */
    private void back(ActivityController<? extends Activity> to) {
        // The front screen is destroyed, and the kept one goes through restart and resume as on
        // back.
        screen.pause().stop().destroy();
        screen = to.restart().resume();
    }

    /** The server's first country, Russia, stored as the country screen stores a pick. */
    private void storeRussia() {
        validateApi();
        // Countries are requested after the API is validated, and the first entry of the reply is
        // stored.
        UserDataManager.getInstance().setCountry(post(new GetCountriesEvent(1), OnCountriesLoaded.class).getResponse().get(0));
    }

    private ActivityController<? extends Activity> signInScreenController() {
        storeRussia();
        start(SplashActivity.class);
        later(1500);
        next(RegistrationActivity.class);
        // Returns the RegistrationActivity controller so a test can come back to it.
        return screen;
    }

    private Activity codeScreen(String phone) {
        signInScreenController();
        requestCode(phone);
        return next(ConfirmCodeActivity.class);
    }

    private void requestCode(String phone) {
        ((TextView) screen.get().findViewById(R.id.phone)).setText(phone);
        click(screen.get(), R.id.next_btn);
    }

    /**
     * One character per field in order, and fields past the code are cleared: "123" gives "1",
     * "2", "3" and an empty last field.
     */
    private void enterCode(Activity code, String digits) {
        ViewGroup fields = (ViewGroup) code.findViewById(R.id.code_container);
        for (int i = 0; i < fields.getChildCount(); i++) {
            ((TextView) fields.getChildAt(i)).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
        click(code, R.id.next_btn);
    }

    private boolean posted(Class<?> type) {
        // True when any recorded event is an instance of the type.
        for (Object event : events) {
            if (type.isInstance(event)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checked(ListView countries, int row) {
        // Reads the CheckBox inside the row at that child index.
        return ((CheckBox) countries.getChildAt(row).findViewById(R.id.check_box)).isChecked();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void later(long ms) {
        // Moves the main looper's clock on by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Callable<Boolean> shows(Activity activity, int text) {
        return shows(activity, activity.getString(text));
    }

    /** Whether the screen shows the text, as a message that comes up within a second. */
    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                later(100);
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** The texts of the visible views, one a line. */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // A view is skipped unless it is VISIBLE, is a TextView and is not empty, and the loop's
        // visibility test keeps a hidden group's children out too.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            all.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
