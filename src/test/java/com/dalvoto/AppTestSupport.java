package com.dalvoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.request.ApiValidationEvent;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnSyncDictionariesEvent;
import com.dalvoto.api.events.request.OnUpdateUserProfileEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.respond.CodeRequestedEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.OnApiValidatedEvent;
import com.dalvoto.api.events.respond.OnCountriesLoaded;
import com.dalvoto.api.events.respond.UserAuthorizedEvent;
import com.dalvoto.api.events.respond.UserProfileUpdatedEvent;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.hosts.PaymentHosts;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.DriveType;
import com.dalvoto.model.TransmissionType;
import com.dalvoto.model.UserCar;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserRegistration;
import com.dalvoto.model.UserSession;
import com.dalvoto.utils.PricesUtilities;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of every app test. One BackendHost serves the whole test JVM: it is started, and the app's
 * validation endpoint (dalvoto.api.endpoint) pointed at it, before the first test class creates the
 * app, because HttpApiValidationService reads that setting into a static final and Robolectric keeps
 * one sandbox across test classes. Before each test the stand-in is reset and a recorder on the
 * app's bus starts noting every event posted. The steps below go through the app's own services:
 * they post the request events the screens post and idle the main looper until the response.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Wall-clock limit for each wait.
     */
    private static final long TIMEOUT_MS = 10000;

    /**
     * Static, so all test classes share one host.
     */
    protected static BackendHost backend;

    /** The events posted on the app's bus since the test started or the last post(...). */
    protected final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws IOException {
        // @BeforeClass runs for every subclass; the null check starts the host only once.
        if (backend == null) {
            backend = BackendHost.start();
            // Set once the host's URL is known and before any test creates the app.
            System.setProperty("dalvoto.api.endpoint", backend.baseUrl());
            PaymentHosts.start();
        }
    }

    @Before
    public void resetBackendAndRecordEvents() {
        // Each test starts from a fresh backend state.
        backend.reset();
        PaymentHosts.reset();
        // Crouton keeps its queue in a static manager that outlives each test's activities.
        Crouton.cancelAllCroutons();
        // A device's own id, which Robolectric's device lacks; the app sends it with the push token.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        // Otto delivers each event to every subscriber of a supertype, so this method sees every
        // post.
        DalvoToApp.getEventBus().register(new Object() {
            @Subscribe
            public void on(Object event) {
                events.add(event);
            }
        });
    }

    /** Posts a request on the app's bus, as a screen does, and waits for the response of the given type. */
    protected <T> T post(Object request, Class<T> response) {
        // Clearing first keeps await from matching an answer to an earlier request.
        events.clear();
        DalvoToApp.getEventBus().post(request);
        return await(response);
    }

    /** Waits for an event of the given type; fails on an error event of another type. */
    protected <T> T await(final Class<T> type) {
        // Carries the match out of the callable.
        final List<T> found = new ArrayList<>();
        idleUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Events are scanned in order: an error posted before the answer fails the wait,
                // but one after it is not looked at.
                for (Object event : events) {
                    if (type.isInstance(event)) {
                        // add() returns true, which ends the wait.
                        return found.add(type.cast(event));
                    } else if (event instanceof ApiErrorEvent) {
                        fail("Waiting for " + type.getSimpleName() + ": " + ((ApiErrorEvent) event).getErrors().get(0).getMessage());
                    } else if (event instanceof RetrofitErrorEvent) {
                        fail("Waiting for " + type.getSimpleName() + ": " + ((RetrofitErrorEvent) event).getError());
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** Idles the main looper while the stand-ins answer, until the condition holds; fails after the timeout. */
    protected void idleUntil(String what, Callable<Boolean> condition) {
        // Measured on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                // Runs the main-looper work that is due; answers come from other threads, hence
                // the sleep and retry.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                } else if (System.currentTimeMillis() > end) {
                    fail("No " + what + " within " + TIMEOUT_MS + " ms; events: " + events);
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Only Exceptions are wrapped; the AssertionError from fail() passes through as it is.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the screen, leaves it as soon as the event it waits for is posted, then runs the
     * screen's delayed work (its overlay hides 300 to 500 ms later), which must not crash.
     */
    protected void leaveOnArrival(Class<? extends Activity> screen, Intent intent, Class<?> event) {
        events.clear();
        ActivityController<? extends Activity> left = Robolectric.buildActivity(screen, intent).setup();
        await(event);
        left.pause().stop().destroy();
        // 600 ms covers the overlay's 300 to 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Validates the API as StartActivity does: the app's services then call the stand-in. */
    protected void validateApi() {
        assertTrue(post(new ApiValidationEvent(305), OnApiValidatedEvent.class).getResponse().isValid());
    }

    /** The code of the last SMS the stand-in sent to the phone. */
    protected static String sentCode(String phone) {
        // The last matching SMS wins; null if none went to this phone.
        String code = null;
        for (BackendHost.Sms sms : backend.outbox()) {
            // The phone must match exactly, leading "+" included.
            code = sms.phone.equals(phone) ? sms.code() : code;
        }
        return code;
    }

    protected static UserSession session() {
        return UserDataManager.getInstance().getUserSession();
    }

    /** A car as the add-car screen makes it (the stand-in gives it an id when the profile is saved). */
    protected static UserCar car(String brandId, String brandName, String classId, String modelId, String modelName) {
        UserCar car = new UserCar();
        car.setBrandId(brandId);
        car.setBrandName(brandName);
        car.setClassId(classId);
        car.setModelId(modelId);
        car.setModelName(modelName);
        // Every car gets this plate, which the timeline test looks for.
        car.setRegNumber("A123BC777");
        car.setYear(2016);
        car.setGearType(TransmissionType.Automatic);
        car.setDriveType(DriveType.Front);
        return car;
    }

    /**
     * Signs a user in as the first-run screens do: validates the API, picks Russia from the
     * server's countries, asks for a code, confirms the code from the stand-in's outbox (the
     * session is stored by UserDataManager), saves the cars in the profile as the add-car screen
     * does, and runs the initial sync. Gives the synced profile, which UserDataManager keeps too.
     */
    protected UserProfile signIn(String phone, UserCar... cars) {
        validateApi();
        // The list must hold "ru"; otherwise no country is stored and getCountry() below gives
        // null.
        for (CountryInfo country : post(new GetCountriesEvent(1), OnCountriesLoaded.class).getResponse()) {
            if ("ru".equals(country.getShortName())) {
                UserDataManager.getInstance().setCountry(country);
                // the price format is static: set it for this country, as the splash does
                PricesUtilities.initFormatter(country.getCurrency());
            }
        }
        String countryId = UserDataManager.getInstance().getCountry().getId();
        // A null code asks for the SMS; the confirm then sends the code from the outbox.
        post(new OnUserAuthEvent(1L, new UserRegistration(phone, null, countryId)), CodeRequestedEvent.class);
        post(new OnConfirmCodeEvent(12L, phone, new UserRegistration(phone, sentCode(phone), countryId)),
                UserAuthorizedEvent.class);
        // With no cars the profile is not saved at all.
        if (cars.length > 0) {
            UserProfile profile = new UserProfile();
            profile.setCarsList(new ArrayList<>(Arrays.asList(cars)));
            post(new OnUpdateUserProfileEvent(12L, session(), profile), UserProfileUpdatedEvent.class);
        }
        return post(new OnSyncDictionariesEvent(15L), MyProfileLoadedEvent.class).getProfile();
    }
}
