package com.mobile.tickit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as Android would: starts the launcher activity, follows the intents the app
 * starts, and lets its AsyncTasks run in place so that each step ends with its answer shown.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public static Activity launch() throws ClassNotFoundException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    /** Starts one screen directly, with the given extras, as another screen's intent would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return idled(Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().windowFocusChanged(true).get());
    }

    /** Starts one screen with its AsyncTasks' background work held in {@code held}, not yet run. */
    public static <T extends Activity> T openHeld(Class<T> screen, Intent intent, List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Runs held background work on a worker thread, as AsyncTask does; its results wait for the main thread. */
    public static void runInBackground(List<Runnable> held) throws InterruptedException {
        for (Runnable work : held) {
            Thread worker = new Thread(work);
            worker.start();
            worker.join();
        }
    }

    /** Starts the activity that the app asked for last, or fails when it asked for none. */
    public static Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("the app started no activity");
        return start(next);
    }

    /** The class of the activity the app asked for last, without starting it; null if none. */
    public static String nextStartedClass() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return idled(Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get());
    }

    private static <T extends Activity> T idled(T activity) {
        idle();
        return activity;
    }

    /** Runs what the main thread has queued (AsyncTask results among it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets main-thread time pass, for delayed posts such as the splash's. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws a second of frames, as a phone's screen does; view animations such as the drawer's run on them. */
    public static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            screen.draw(canvas);
        }
    }

    /** Idles the main thread until the condition holds; work on other threads (filters) gets time. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
