package com.melvilia.zuan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app's screens as the host would. Starts each activity the app asks for (as the system
 * does), lets the main looper and the background HTTP threads run until the screen settles, and reads what the
 * foreground activity and its dialog show.
 */
public class AppScreens {
    private final Application app;
    private final List<Activity> started = new ArrayList<>();

    public AppScreens(Application app) {
        this.app = app;
    }

    /** Creates, starts and resumes an activity with the intent its starter sends. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        started.add(activity);
        return activity;
    }

    /**
     * Runs the main looper (advancing its clock by stepMs each round) and gives the background threads real time,
     * starting each activity the app starts, until nothing moves for a few rounds or rounds run out.
     */
    @SuppressWarnings("unchecked")
    public Activity settle(int rounds, long stepMs) throws Exception {
        int quiet = 0;
        for (int i = 0; i < rounds && quiet < 4; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                start(cls, next);
                quiet = 0;
                continue;
            }
            boolean busy = !shadowOf(getMainLooper()).isIdle();
            Thread.sleep(60);
            quiet = busy ? 0 : quiet + 1;
        }
        return foreground();
    }

    /**
     * Runs the main looper and gives the background HTTP threads real time until the condition holds, for at most
     * 30 s; returns whether it came to hold.
     */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return until(condition, 30000);
    }

    private static boolean until(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(30);
        }
        shadowOf(getMainLooper()).idle();
        return condition.call();
    }

    /**
     * Runs the main looper, its clock 50 ms a round so that countdowns move, until the condition holds; the stand-in
     * answers on other threads. Fails after 30 s.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The text of the newest toast (the app shows its toasts in a view of its own), or null. */
    public static String toast() {
        shadowOf(getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        List<String> texts = new ArrayList<>();
        collect(toast.getView(), texts, false);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** Runs the main looper, with real time for the background threads, for ms milliseconds. */
    public static void run(long ms) throws Exception {
        until(() -> false, ms);
    }

    /**
     * The MiDong SDK keeps the application it first saw in a static, and each Robolectric test has an application
     * of its own: a test whose screens exit the app starts the SDK afresh.
     */
    public static void freshMiDongSdk() throws Exception {
        java.lang.reflect.Field sdk = com.drabevia.sdk.mdsdk.AdManager.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    /** The newest started activity that is not finishing. */
    public Activity foreground() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing() && !started.get(i).isDestroyed()) return started.get(i);
        }
        return null;
    }

    /** The visible texts of the foreground activity and of a dialog it shows. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity a = foreground();
        if (a != null) collect(a.getWindow().getDecorView(), out, true);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out, true);
        return out;
    }

    private static void collect(View v, List<String> out, boolean shownOnly) {
        if (shownOnly ? !v.isShown() : v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, shownOnly);
        }
    }

    /** Draws the foreground activity's window into a PNG. */
    public void savePng(String path) throws Exception {
        View root = foreground().getWindow().getDecorView();
        if (root.getWidth() == 0) {
            int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
