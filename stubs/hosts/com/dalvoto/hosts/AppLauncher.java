package com.dalvoto.hosts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.progress.RequestStartsEvent;
import com.dalvoto.api.events.progress.RequestStopsEvent;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a stand-in: the start command. Starts the stand-ins of the hosts (BackendHost, and through
 * PaymentHosts the payment gateways and the ACS page) and points the app's settings at them,
 * launches the manifest's launcher activity under Robolectric, follows every activity the app
 * starts and prints each screen shown: the activity's class and its visible texts (with a shown
 * dialog's and the latest toast's). It stops when no new activity starts and no step is left. Optional steps, one per argument, act on the screen shown:
 * "click:TEXT" taps the view showing TEXT, "type:TEXT" types into the focused (else the first)
 * text field, "type:code" types the last code the stand-in sent by SMS.
 * Run: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.dalvoto.hosts.AppLauncher
 */
public class AppLauncher {
    private static final long QUIET_MS = 1500;
    private static final long MAX_SETTLE_MS = 20000;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("dalvoto.launcher.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(Screens.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app under Robolectric; JUnitCore runs it in Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Screens {
        private static BackendHost backend;
        private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
        private String printed = "";
        private int toasts;
        private long lastEvent;
        private int requests;

        @BeforeClass
        public static void startStandIns() throws Exception {
            backend = BackendHost.start();
            System.setProperty("dalvoto.api.endpoint", backend.baseUrl());
            PaymentHosts.start();
        }

        @AfterClass
        public static void stopStandIns() {
            backend.stop();
        }

        @Test
        public void run() throws Exception {
            DalvoToApp.getEventBus().register(new Object() {
                @Subscribe
                public void on(Object event) {
                    lastEvent = System.currentTimeMillis();
                    requests += event instanceof RequestStartsEvent ? 1 : event instanceof RequestStopsEvent && requests > 0 ? -1 : 0;
                }
            });
            Application app = RuntimeEnvironment.getApplication();
            // the device's own id, which Robolectric's device lacks (the app sends it with its push token)
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3a7c91e05b2d4f68");
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String steps = System.getProperty("dalvoto.launcher.steps", "");
            List<String> todo = new ArrayList<>();
            for (String step : steps.split("\n")) {
                if (!step.isEmpty()) {
                    todo.add(step);
                }
            }
            while (true) {
                if (next != null) {
                    open(next);
                } else if (!todo.isEmpty() && !shown.isEmpty()) {
                    String step = todo.remove(0);
                    System.out.println("-> " + step);
                    act(step);
                } else {
                    break;
                }
                next = settle();
            }
        }

        private void open(Intent intent) throws Exception {
            if (!shown.isEmpty() && !top().get().isFinishing()) {
                // The screen being left is paused and stopped before the next activity is built.
                // On a device, Android stops it only after the new activity has resumed, so code
                // that relies on that order can act differently here.
                hide(top());
            }
            current(false);
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown.add(Robolectric.buildActivity(type, intent).setup());
        }

        /** Pauses and stops the activity, running what it queued before it paused, as a device does in between. */
        private static ActivityController<? extends Activity> hide(ActivityController<? extends Activity> controller) {
            controller.pause();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.stop();
        }

        private ActivityController<? extends Activity> top() {
            return shown.get(shown.size() - 1);
        }

        /** The newest activity still open (null if none): finished ones are destroyed; the one below may resume. */
        private ActivityController<? extends Activity> current(boolean resume) {
            ActivityController<? extends Activity> top = shown.isEmpty() ? null : top();
            // A finished top activity is stopped and destroyed before the one below restarts. On a
            // device, the one below restarts and resumes first, and the finished one is stopped
            // and destroyed after that.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(shown)) {
                if (controller.get().isFinishing()) {
                    (controller == top ? hide(controller) : controller).destroy();
                    shown.remove(controller);
                }
            }
            if (shown.isEmpty()) {
                return null;
            }
            if (resume && top != top()) {
                top().restart().resume();
            }
            return top();
        }

        /**
         * Idles the main looper (its clock running) while the stand-ins answer, until an activity
         * starts (given back) or, no request running, the app's bus has been quiet for a while.
         */
        private Intent settle() throws InterruptedException {
            Application app = RuntimeEnvironment.getApplication();
            long start = System.currentTimeMillis();
            Intent next = null;
            while (next == null && (requests > 0 || System.currentTimeMillis() - Math.max(start, lastEvent) < QUIET_MS)
                    && System.currentTimeMillis() - start < MAX_SETTLE_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(25);
                next = shadowOf(app).getNextStartedActivity();
            }
            // a screen that starts the next one is printed as it was; else the one now on top
            ActivityController<? extends Activity> screen = next != null ? top() : current(true);
            if (screen == null) {
                System.out.println("== (no activity left: the app has closed)");
            } else {
                print(screen.get());
            }
            return next;
        }

        private void print(Activity activity) {
            StringBuilder texts = new StringBuilder();
            texts(activity.getWindow().getDecorView(), texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.append("\n   dialog:");
                texts(dialog.getWindow().getDecorView(), texts);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                texts.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
            }
            String screen = "== " + activity.getClass().getName() + (texts.length() > 0 ? "\n  " + texts : "");
            if (!screen.equals(printed)) {
                System.out.println(screen);
                printed = screen;
            }
        }

        private static void texts(View view, StringBuilder out) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
                if (!text.isEmpty()) {
                    out.append(" | ").append(text);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        private void act(String step) {
            if (shown.isEmpty()) {
                return;
            }
            Activity activity = top().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            if (step.startsWith("click:")) {
                View view = find(root, step.substring(6));
                while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) {
                    System.out.println("   no such view: " + step);
                } else if (view.hasOnClickListeners()) {
                    // performClick calls the listener without going through touch handling, so a
                    // disabled view still acts here. A tap on a device leaves a disabled view
                    // alone.
                    view.performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
            } else if (step.startsWith("type:")) {
                String text = step.substring(5);
                if (text.equals("code")) {
                    List<BackendHost.Sms> outbox = backend.outbox();
                    text = outbox.isEmpty() ? "" : outbox.get(outbox.size() - 1).code();
                }
                for (char c : text.toCharArray()) {
                    View focus = activity.getCurrentFocus();
                    EditText field = focus instanceof EditText && hasRoom((EditText) focus) ? (EditText) focus
                            : (EditText) find(root, null);
                    if (field == null) {
                        System.out.println("   no text field with room: " + step);
                        break;
                    }
                    field.append(String.valueOf(c));
                }
            } else {
                System.out.println("   unknown step: " + step);
            }
        }

        private static boolean hasRoom(EditText field) {
            for (InputFilter filter : field.getFilters()) {
                if (filter instanceof InputFilter.LengthFilter && field.length() >= ((InputFilter.LengthFilter) filter).getMax()) {
                    return false;
                }
            }
            return true;
        }

        /** The first shown view with the text, or the first shown text field with room. */
        private static View find(View view, String text) {
            if (!view.isShown()) {
                return null;
            }
            if (text == null ? view instanceof EditText && hasRoom((EditText) view)
                    : view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
