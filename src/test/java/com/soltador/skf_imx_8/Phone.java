package com.soltador.skf_imx_8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.skf_imx_8.utils.MeasurementReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone's side of the tests: starts the app's screens as the system does, passes results back,
 * keeps the paused screens off the buses, lets the main looper run in step with real time (the
 * app's own threads and timers run in real time), and taps and types as a user does.
 */
public final class Phone {

    /** The app's process-wide beans (AndroidAnnotations singletons), made anew for each test. */
    private static final String[] SINGLETONS = {
            "com.soltador.skf_imx_8.eventSystem.OttoBus_",
            "com.soltador.imx.communication.eventSystem.IMxCommunicationBus_",
            "com.soltador.skf_imx_8.dataholder.DataHolder_",
            "com.soltador.skf_imx_8.utils.CacheManager_",
            "com.soltador.skf_imx_8.utils.SessionTimer_",
            "com.soltador.imx.communication.IMxCommunication_",
            "com.soltador.imx.communication.IMxCommunicationBLE_",
            "com.soltador.skf_imx_8.utils.GeneratePDFReports_",
            "com.soltador.skf_imx_8.utils.MeasurementReader_",
            "com.soltador.skf_imx_8.imxCommunication.CommunicationManager_",
    };

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Map<Activity, Activity> parents = new HashMap<>();
    private static final Map<Activity, Intent> intents = new HashMap<>();

    private Phone() {
    }

    /** A fresh process: the app's singletons are dropped, as when the phone starts the app anew. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance_");
            field.setAccessible(true);
            if (field.get(null) instanceof MeasurementReader) {
                // The app's reading ends with its process; the read under way ends first.
                MeasurementReader reader = (MeasurementReader) field.get(null);
                reader.stop();
                long end = System.currentTimeMillis() + 10_000;
                while (reader.isRequesting() && System.currentTimeMillis() < end) {
                    pass(100);
                }
            }
            field.set(null, null);
        }
        // The file provider's roots, kept for the process, lie in the last test's data folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        controllers.clear();
        parents.clear();
        intents.clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher icon, with these launch extras, and returns its first screen. */
    public static Activity launch(String... flags) throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        Activity launcher = start(intent, null);
        idle();
        return follow(launcher);
    }

    /** The next intent that the app asked the system to start, if any (other apps' included). */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the app's screen that `from` asked for last; `from` goes to the background (or away, if finishing). */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = nextStarted();
        assertNotNull("no screen was started from " + from.getLocalClassName(), intent);
        return start(intent, from);
    }

    /** As {@link #follow(Activity)}, checking the screen's type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Activity next = follow(from);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }

    private static Activity start(Intent intent, Activity from) throws Exception {
        if (from != null) {
            leave(from);
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        intents.put(activity, intent);
        if (from != null && !from.isFinishing()) {
            parents.put(activity, from);
        }
        idle();
        endEnterTransition(activity);
        return activity;
    }

    /**
     * The phone plays a screen's shared-element enter transition; Robolectric plays none, so the
     * screen hears at once that it ended.
     */
    private static void endEnterTransition(Activity activity) throws Exception {
        Transition transition = activity.getWindow().getSharedElementEnterTransition();
        java.lang.reflect.Field field = Transition.class.getDeclaredField("mListeners");
        field.setAccessible(true);
        List<?> listeners = transition == null ? null : (List<?>) field.get(transition);
        for (Object listener : listeners == null ? new ArrayList<>() : new ArrayList<>(listeners)) {
            ((Transition.TransitionListener) listener).onTransitionEnd(transition);
        }
        idle();
    }

    private static void leave(Activity from) {
        ActivityController<? extends Activity> controller = controllers.get(from);
        if (controller == null) {
            return;
        }
        if (from.isFinishing()) {
            controller.pause().stop().destroy();
            controllers.remove(from);
        } else {
            controller.pause().stop();
        }
    }

    /** Presses Back on this screen; if it closes, returns to the screen below it (its result passed on). */
    public static Activity back(Activity activity) throws Exception {
        activity.onBackPressed();
        idle();
        return activity.isFinishing() ? closed(activity) : activity;
    }

    /** The screen closed itself: its result goes to the screen that started it, which comes back. */
    public static Activity closed(Activity activity) throws Exception {
        assertTrue(activity.getLocalClassName() + " is still open", activity.isFinishing());
        Activity parent = parents.remove(activity);
        leave(activity);
        if (parent != null) {
            Shadows.shadowOf(parent).receiveResult(intents.get(activity),
                    Shadows.shadowOf(activity).getResultCode(), Shadows.shadowOf(activity).getResultIntent());
            controllers.get(parent).restart().resume();
            idle();
        }
        return parent;
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run (main looper in step with real time) until the condition holds. */
    public static void waitUntil(String what, int seconds, BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (now > deadline) {
                throw new AssertionError("waited " + seconds + " s for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app run for this long. */
    public static void pass(int millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time to pass", millis / 1000 + 1, () -> System.currentTimeMillis() >= end);
    }

    /** Taps a view that the user can see. */
    public static void tap(View view) {
        assertDrawn(view);
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the shown view whose text is this. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + activity.getLocalClassName() + ": " + screenText(activity), view);
        assertDrawn(view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Types into a text field (replacing its text). */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        type(view instanceof com.google.android.material.textfield.TextInputLayout
                ? ((com.google.android.material.textfield.TextInputLayout) view).getEditText() : (TextView) view, text);
    }

    /** Types into this text field (replacing its text). */
    public static void type(TextView field, String text) {
        assertDrawn(field);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** A user can only tap or type into what is shown and drawn with some room. */
    static void assertDrawn(View view) {
        assertTrue("not on screen: " + view, view.isShown());
        assertTrue("no room on screen: " + view, view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** The dialog on top, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a button of the dialog on top (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void answer(int which) {
        Dialog dialog = dialog();
        assertNotNull("no dialog shows", dialog);
        tap(dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
    }

    /** All text that the user sees on this screen, snackbars and dialogs included, one piece a line. */
    public static String screenText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join("\n", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
