package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.Dialogs;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.main.Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the account screens' tests: screens destroyed after each test, taps by a view's text, My page, the new guest. */
abstract class AccountScreens extends AppTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen as the app does; it is destroyed after the test (its trackers and receivers go), and no sign-in account stays named. */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) screen.destroy();
        System.clearProperty("chulgabang.facebook.account");
        System.clearProperty("chulgabang.google.account");
    }

    /**
     * Main with My page, the fourth tab, showing and its counts back from the server (MyCGB stores
     * the coupons and the points in the same step).
     */
    Main myPage() throws Exception {
        Main main = start(Main.class);
        main.findViewById(R.id.tab_mycgb).performClick();
        idleUntil(() -> prefs().contains("USER_COUPON"));
        return main;
    }

    /** The user the app holds. */
    /** The app holds a new guest, the server's, and keeps the delivery location it had. */
    static void assertNewGuestKeepingTheLocation() {
        User guest = prefsUser();
        assertEquals(JoinType.NONE, guest.getJoinType());
        assertEquals(server.state().users.get(guest.getSeq()).getApiToken(), prefs().getString("API_KEY", ""));
        assertEquals(LAT, prefs().getString("LAT", ""));
        assertEquals(LNG, prefs().getString("LNG", ""));
        assertEquals(ADDRESS, prefs().getString("ADDRESS", ""));
    }

    /** Waits for the dialog saying text, then taps its confirm button. */
    static void confirm(String text) throws Exception {
        idleUntil(() -> text.equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the view showing text (a layout's onClick handler). */
    static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " to tap");
    }

    /** Runs the activity the screen started for a result (a sign-in stand-in) and hands its result back. */
    static void answer(Activity screen) throws Exception {
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).create().get();
        shadowOf(screen).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }
}
