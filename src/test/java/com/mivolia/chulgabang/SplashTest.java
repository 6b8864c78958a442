/*
 * Runs Splash against the in-process server and follows each launch to the screen Splash opens.
 * The cases are a first install, an update prompt, re-login by join type and an event link. start
 * grants what a returning user already holds. leave waits until Splash finishes and returns its
 * next intent. Changes to the server's shared state are undone in finally blocks, so the other
 * tests see the seeded data.
 */
package com.mivolia.chulgabang;

import static android.os.Looper.getMainLooper;
import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionRequestActivity;
import com.mivolia.chulgabang.agreement.Agreement;
import com.mivolia.chulgabang.entity.appinfo.Version;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.mycgb.EventViewer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewInstallAllowsAccessRegistersAsAGuestAndOpensTheTerms() throws Exception {
        // Counted before Splash starts, so the guest it registers shows as exactly one more.
        int users = server.state().users.size();
        Splash splash = Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Advances the main looper one second before checking that the access panel shows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_auth).getVisibility());

        splash.findViewById(R.id.bt_permit).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs().getBoolean("AUTH_PERMIT", false));
        assertEquals(View.GONE, splash.findViewById(R.id.ll_auth).getVisibility());
        assertEquals(app.getString(R.string.access_message1), message());
        // button1 is the alert's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button starts the permission library's request activity, which carries the
        // permissions it asks for in its "permissions" extra.
        Intent request = shadowOf(app).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra("permissions");
        shadowOf(app).grantPermissions(asked);
        // The permissions are granted first, and the result array is all zeros, which is
        // PERMISSION_GRANTED for each one, so the library reports success.
        Robolectric.buildActivity(PermissionRequestActivity.class, request).create().get()
                .onRequestPermissionsResult(1, asked, new int[asked.length]);

        assertEquals(Agreement.class.getName(), leave(splash).getComponent().getClassName());
        User guest = prefsUser();
        // The stored guest is looked up on the server by its seq, so the asserts below check the
        // server's record rather than the app's copy.
        User held = server.state().users.get(guest.getSeq());
        assertEquals(users + 1, server.state().users.size());
        assertEquals(JoinType.NONE, held.getJoinType());
        assertEquals(held.getApiToken(), prefs().getString("API_KEY", ""));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), held.getUserPushToken().getToken());
    }

    @Test
    public void aNewerVersionOnTheServerAsksToUpdateFirst() throws Exception {
        // This is the server's live Version object, so the finally block must undo the change or
        // later tests would be asked to update as well.
        Version version = server.state().version();
        version.setUpdate(version.getUpdate() + 1);
        try {
            int users = server.state().users.size();
            Splash splash = start(null);
            idleUntil(() -> message() != null);
            assertEquals(app.getString(R.string.alert_update_message), message());

            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(Uri.parse("market://details?id=com.mivolia.chulgabang"), shadowOf(app).getNextStartedActivity().getData());
            assertTrue(splash.isFinishing());
            // No guest is registered and no token stored, because the update prompt comes before
            // any sign-in.
            assertEquals(users, server.state().users.size());
            assertEquals("", prefs().getString("API_KEY", ""));
        } finally {
            version.setUpdate(version.getUpdate() - 1);
        }
    }

    @Test
    public void anOlderServerVersionWithATwoDigitPartAsksNoUpdate() throws Exception {
        // 4.4.12 on the server is older than the app's 4.5.1.
        Version version = server.state().version();
        version.setUpdate(4);
        version.setMinor(12);
        try {
            signIn(1);
            // Main being opened shows that no update prompt held Splash back.
            assertEquals(Main.class.getName(), leave(start(null)).getComponent().getClassName());
        } finally {
            // Puts back the seeded values so the shared server state is as the other tests expect.
            version.setUpdate(5);
            version.setMinor(1);
        }
    }

    @Test
    public void aKnownUserLogsInAgainByItsJoinType() throws Exception {
        // By e-mail and the stored password, the terms agreed before: Main.
        User minji = signIn(1);
        // signIn returns the server's own User object, so the count read after the re-login
        // reflects the server's increment.
        long logins = minji.getLoginCount();
        assertEquals(Main.class.getName(), leave(start(null)).getComponent().getClassName());
        assertEquals(logins + 1, minji.getLoginCount());
        assertEquals(minji.getApiToken(), prefs().getString("API_KEY", ""));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), minji.getUserPushToken().getToken());

        // By the Google address, the terms not yet agreed: the terms.
        User sora = signIn(4);
        // API_KEY is removed too, so the equality below proves that Splash fetched the token again
        // rather than keeping the one signIn stored.
        prefs().edit().remove("USER_AGREEMENT").remove("API_KEY").commit();
        assertEquals(Agreement.class.getName(), leave(start(null)).getComponent().getClassName());
        assertEquals(sora.getApiToken(), prefs().getString("API_KEY", ""));

        // A wrong password is refused: Splash says so and goes nowhere.
        signIn(2);
        prefs().edit().putString("USER_PASSWORD", "wrong").commit();
        Splash splash = start(null);
        idleUntil(() -> message() != null);
        assertEquals(app.getString(R.string.app_server_error_message), message());
        // Three more seconds pass with the error showing, and Splash neither finishes nor starts
        // another screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEventLinkOpensTheEventAfterSplashAndMain() throws Exception {
        signIn(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.kakao_scheme) + "://kakaolink?eventSeq=2"));
        // The manifest hands the link to Splash.
        assertEquals(Splash.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Intent main = leave(start(link));
        // Splash hands the link's eventSeq on to Main as a string extra.
        assertEquals("2", main.getStringExtra("eventSeq"));
        Main screen = Robolectric.buildActivity(Main.class, main).setup().get();
        // Main opens the event only after the server answers, so the looper runs until a start is
        // queued.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent event = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventViewer.class.getName(), event.getComponent().getClassName());
        assertEquals("리뷰 쓰고 포인트 받기", event.getStringExtra("TITLE"));
        // For events, CONTENT is a page URL ending in the event's path.
        assertTrue(event.getStringExtra("CONTENT").endsWith("/web/event/2"));
    }

    /** Splash started as Android starts it, access allowed before and the permissions held. */
    private Splash start(Intent intent) {
        // With access already allowed and the permissions held, Splash skips its access panel and
        // permission request.
        prefs().edit().putBoolean("AUTH_PERMIT", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Clears dialogs left by an earlier start in the same test, so message() sees only this
        // Splash's.
        ShadowDialog.reset();
        return Robolectric.buildActivity(Splash.class, intent == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : intent).setup().get();
    }

    /** Lets Splash's check, animation and server answers run until it leaves; the screen it opens. */
    private Intent leave(Splash splash) throws Exception {
        // Three seconds of looper time cover Splash's delayed steps; after that it idles, while
        // the server answers on its own threads, until Splash finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(splash::isFinishing);
        // The intent Splash started, or null if it started none.
        return shadowOf(app).getNextStartedActivity();
    }
}
