package com.fentaro.blescaleintegral;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtevio.server.CasServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs screens as the host would, from the manifest's launcher on.
 */
public class Screens {

    private static CasServer server;

    /**
     * The account server replacement, emptied, with the app pointed at it. Retrofit delivers its
     * callbacks on the main thread on Android's VM, as the screens expect, so the host names it.
     */
    public static CasServer server() throws IOException {
        if (server == null) {
            System.setProperty("java.vm.name", "Dalvik");
            server = new CasServer(0);
            System.setProperty("cas.base_url", server.baseUrl());
        }
        server.reset();
        return server;
    }

    /**
     * Runs the main thread, its clock 50 ms further each round, until the condition holds, for at
     * most ten seconds.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The latest screen of this app that was started, or null; system screens the app asked for
     * (turning Bluetooth on) are passed over.
     */
    public static Intent peekScreen() {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = host.peekNextStartedActivity()) != null && intent.getComponent() == null) {
            host.getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Opens the latest screen of this app that was started.
     */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = peekScreen();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(intent);
    }

    /**
     * Lays the screen out at the display's size, as a drawn frame does, and runs what that posts.
     */
    public static void layout(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts of the dialog shown last, or "" when none shows.
     */
    public static String dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Starts the manifest's launcher activity, lets its splash run and opens the screen it routes to.
     */
    public static Activity launch() throws Exception {
        server();
        signApp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = start(launch);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * An installed app carries its signing certificate; the host gives this one a test certificate.
     */
    public static void signApp() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).signatures = new Signature[]{new Signature("3082")};
    }

    /**
     * Opens the activity an intent names, as the host would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /**
     * The screen's class and the shown texts on it, one a line.
     */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
