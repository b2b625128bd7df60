package com.fentaro.blescaleintegral;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app's task as the host keeps it. A started screen opens on top of the one that
 * started it; a finished one is destroyed and hands its result to the screen that asked for it; a
 * singleTask screen that is alive comes back with the screens above it closed.
 */
public class Task {

    /** The live screens, the bottom one first. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The class of each screen started, in order. */
    public final List<Class<?>> opened = new ArrayList<>();
    private final Map<Activity, Activity> askedBy = new HashMap<>();
    private final Map<Activity, Intent> askedWith = new HashMap<>();
    /** A screen of the app, through which the host's record of started screens is read. */
    private Activity any;

    /** Starts the manifest's launcher activity and runs the task until that screen is on top. */
    public static Task launch(Class<? extends Activity> screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Task task = new Task();
        task.open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        task.until(screen);
        return task;
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** How many screens of this class are alive. */
    public long alive(Class<?> cls) {
        return screens.stream().filter(c -> c.get().getClass() == cls).count();
    }

    public void until(Class<? extends Activity> screen) throws InterruptedException {
        until(() -> top() != null && top().getClass() == screen);
    }

    /** Runs the main thread, opening and closing screens as they ask, until the condition holds. */
    public void until(BooleanSupplier condition) throws InterruptedException {
        Screens.until(() -> {
            step();
            return condition.getAsBoolean();
        });
    }

    private void step() {
        ShadowActivity.IntentForResult next;
        while (any != null && (next = shadowOf(any).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity from = top();
            if (next.intent.getComponent() != null) {
                open(next.intent);
                if (next.requestCode >= 0 && from != null && top() != from) {
                    askedBy.put(top(), from);
                    askedWith.put(top(), next.intent);
                }
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                close(i);
            }
        }
    }

    /** Opens the screen an intent names, as the host would. */
    public void open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            opened.add(cls);
            for (int i = 0; i < screens.size() && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK; i++) {
                if (screens.get(i).get().getClass() == cls) {
                    while (screens.size() > i + 1) {
                        close(screens.size() - 1);
                    }
                    screens.get(i).newIntent(intent);
                    return;
                }
            }
            if (!screens.isEmpty()) {
                screens.get(screens.size() - 1).pause();
            }
            ActivityController<? extends Activity> opening = Robolectric.buildActivity(cls, intent).setup();
            if (!screens.isEmpty()) {
                screens.get(screens.size() - 1).stop();
            }
            screens.add(opening);
            any = opening.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> closing = screens.remove(index);
        boolean wasTop = index == screens.size();
        if (wasTop) {
            closing.pause();
        }
        Activity asker = askedBy.remove(closing.get());
        if (asker != null && screens.stream().anyMatch(c -> c.get() == asker)) {
            shadowOf(asker).receiveResult(askedWith.remove(closing.get()),
                    shadowOf(closing.get()).getResultCode(), shadowOf(closing.get()).getResultIntent());
        }
        if (wasTop && !screens.isEmpty()) {
            screens.get(screens.size() - 1).restart().resume();
        }
        (wasTop ? closing.stop() : closing).destroy();
    }
}
