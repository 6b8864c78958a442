package com.mivolia.chulgabang.main.mycgb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.network.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the account screens' tests: a guest, the dialog showing, taps by a view's text. */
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

    /** A guest as Splash leaves one: the user the server makes for this device, terms agreed, the area chosen. */
    static User guest() throws Exception {
        UserNewerRequest request = new UserNewerRequest();
        request.setDevice(new Device(RuntimeEnvironment.getApplication()));
        User guest = MainApplication.getInstance().getRetrofit().create(UserService.class)
                .newerWithDeviceToken(request).execute().body().getResponse();
        prefs().edit().clear()
                .putString("USER_INFO", new Gson().toJson(guest))
                .putString("API_KEY", guest.getApiToken())
                .putBoolean("AUTH_PERMIT", true)
                .putBoolean("USER_AGREEMENT", true)
                .putString("LAT", LAT).putString("LNG", LNG).putString("ADDRESS", ADDRESS)
                .putString("DISTANCE", "3.0")
                .commit();
        return guest;
    }

    static User prefsUser() {
        return new Gson().fromJson(prefs().getString("USER_INFO", ""), User.class);
    }

    /** The message of the dialog showing, or null. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the dialog saying text, then taps its confirm button. */
    static void confirm(String text) throws Exception {
        idleUntil(() -> text.equals(message()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
