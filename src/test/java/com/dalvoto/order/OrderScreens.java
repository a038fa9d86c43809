package com.dalvoto.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvoto.AppTestSupport;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.locations.LocationTrackingManager;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.UserCar;
import com.dalvoto.utils.LocalStoringUtilities;
import com.dalvoto.utils.PricesUtilities;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order screens as a user meets them: a signed-in user with a Camry (class c3: job price =
 * labour time x (3400 + 2600 + 1700) / 3 = 2566) as the current car and a stored location; then
 * the screens each tap starts, followed through the activities they start. A tall screen shows
 * every list row.
 */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class OrderScreens extends AppTestSupport {
    protected static final LocationPoint HOME = new LocationPoint(55.7558, 37.6173);
    protected UserCar camry;
    /**
     * Each started activity's controller, kept so follow and resume can move it through its
     * lifecycle later.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void signInWithACamry() {
        camry = signIn("+79007778899", car("b1", "Toyota", "c3", "m14", "Camry")).getCarsList().get(0);
        // A stored location, so screens that need one find HOME without tracking.
        LocalStoringUtilities.storeData(LocationTrackingManager.USER_LOCATION, HOME);
        UserDataManager.getInstance().setCurrentUserCar(camry); // the timeline's page, for screens started directly
    }

    /** The timeline, once loaded from the stand-in as after the splash. */
    protected TimelineActivity timeline() {
        // The flag makes the timeline load on start. Clearing the events keeps an earlier load's
        // TimeLineLoadedEvent from ending the wait early.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        events.clear();
        return loaded(start(TimelineActivity.class, new Intent()));
    }

    /** Back on the timeline once the screens it started have finished: it reloads. */
    protected TimelineActivity reloaded(TimelineActivity timeline) {
        // Cleared for the same reason: only a load after this resume counts.
        events.clear();
        resume(timeline);
        return loaded(timeline);
    }

    private TimelineActivity loaded(TimelineActivity timeline) {
        idleUntil("the timeline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Object event : events) {
                    if (event instanceof TimeLineLoadedEvent) {
                        return true;
                    }
                }
                return false;
            }
        });
        // A further 600 ms so the loaded rows are laid out before callers look for them.
        idle(600);
        return timeline;
    }

    /** Starts (creates, resumes, shows) an activity with the intent its caller gives, and idles. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create and resume, and makes the window visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle(600);
        return controller.get();
    }

    /** The activity the given one started last, started in turn while the given one stops. */
    protected Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("Nothing started from " + from, next);
        // The starting activity is paused and stopped as it would be under the new one; resume
        // later relies on it being stopped.
        controllers.get(from).pause().stop();
        // The class is resolved from the intent's component, so the started screen is built as
        // that type with the very intent that was sent.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Back to a stopped activity once the one it started has finished. */
    protected void resume(Activity activity) {
        // restart() applies to a stopped activity, which is the state follow leaves it in.
        controllers.get(activity).restart().resume();
        idle(600);
    }

    protected void idleUntilFinished(final Activity activity) {
        idleUntil(activity + " finishing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** A price as the app's formatter shows it for the user's country (ru-RU: "1 283 \u20BD"). */
    protected static String price(int value) {
        // The same formatter the screens use, so expectations follow the locale's grouping and
        // currency.
        return PricesUtilities.convertPriceToString(value).toString();
    }

    protected static void idle(long ms) {
        // Runs the main looper's due tasks, delayed ones included, for that much simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until a shown text of the activity starts with the prefix. */
    protected <T extends Activity> T waitText(final T activity, final String prefix) {
        idleUntil("a text " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(activity.getWindow().getDecorView(), prefix) != null;
            }
        });
        idle(600);
        return activity;
    }

    /** The shown texts under the view, depth first, but empty ones. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons are text views too, so their labels are included.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop stops at once for a hidden view or a view that is not a group.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown text view under the root whose text starts with the prefix, or null. */
    protected static TextView view(View root, String prefix) {
        // Nothing in a hidden subtree can match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        } else if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        // Depth first, so when several texts share the prefix, the first one in view order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = view(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text starting with the prefix: the nearest of its containers that takes taps, or its list row. */
    protected static void tap(Activity activity, String prefix) {
        View view = view(activity.getWindow().getDecorView(), prefix);
        assertNotNull("No text " + prefix + " in " + texts(activity), view);
        // Climbs until a view takes clicks or sits directly in an AdapterView. The text must lie
        // in one or the other, or the climb leaves the view tree and the cast fails.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // A list row has no click listener of its own, so the item click goes through the
            // AdapterView with the row's position and id.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        idle(600);
    }
}
