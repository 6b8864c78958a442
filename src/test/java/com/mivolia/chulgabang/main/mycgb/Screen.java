package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers of the coupon, point, event and customer-centre tests. */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper (with frames) until done, while the server answers on its own threads. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Does what the user does, then waits for the alert it brings and gives its message. */
    public static String alert(Action action) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The class name of the activity the screen started last, or null. */
    public static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The list's row at a position once laid out. */
    public static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the n-th view under a plain menu screen's root (its toolbar is the 0th). */
    public static void tapItem(Activity activity, int n) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(n).performClick();
    }

    /**
     * Builds a plain menu screen as My page starts it, taps its n-th item, checks the screen the
     * item starts and builds that screen.
     */
    public static <T extends Activity> T open(Class<? extends Activity> menu, int item, Class<T> screen) {
        Activity shown = Robolectric.buildActivity(menu).setup().get();
        tapItem(shown, item);
        Intent intent = shadowOf(shown).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
