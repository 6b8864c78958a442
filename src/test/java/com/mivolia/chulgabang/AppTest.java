package com.mivolia.chulgabang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.network.RetrofitCreator;
import com.mivolia.chulgabang.network.service.UserService;
import com.mivolia.chulgabang.stubserver.StubServer;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the jobs' tests: the server replacement runs in-process on a free loopback port, and the
 * setting points the app at it before the Application is created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTest {
    /** The seeded area's centre and address (data.json). */
    public static final String LAT = "37.5555", LNG = "126.9205", ADDRESS = "서울 마포구 서교동 395-1";

    public static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(RetrofitCreator.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(RetrofitCreator.SERVER_PROPERTY);
    }

    /** A device has an ANDROID_ID, which the app sends as its uuid, and lets the app read the verification SMS. */
    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    /** The app's API requests under way: their answers would reach the next test. */
    protected static int apiCalls() {
        return ((OkHttpClient) MainApplication.getInstance().getRetrofit().callFactory()).dispatcher().runningCallsCount();
    }

    /** Lets the test's requests be answered, and sets the server's clock back. */
    @After
    public void answered() throws Exception {
        idleUntil(() -> apiCalls() == 0);
        StubServer.setClockOffset(0);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Puts the app where Splash, the terms and Home leave it for the seeded user: signed in, terms
     * agreed and the delivery location set to the seeded area.
     */
    public static User signIn(long userSeq) {
        User user = server.state().users.get(userSeq);
        settle(user, server.state().passwords.get(userSeq));
        return user;
    }

    /** The user the app keeps signed in. */
    protected static User prefsUser() {
        return new Gson().fromJson(prefs().getString("USER_INFO", ""), User.class);
    }

    /** A guest as Splash leaves one: the user the server makes for this device, terms agreed, the area chosen. */
    protected static User guest() throws Exception {
        UserNewerRequest request = new UserNewerRequest();
        request.setDevice(new Device(RuntimeEnvironment.getApplication()));
        User guest = MainApplication.getInstance().getRetrofit().create(UserService.class)
                .newerWithDeviceToken(request).execute().body().getResponse();
        prefs().edit().clear().commit();
        settle(guest, null);
        return guest;
    }

    /** The user signed in (with the password, when one is given), terms agreed, the area chosen. */
    private static void settle(User user, String password) {
        prefs().edit()
                .putString("USER_INFO", new Gson().toJson(user))
                .putString("API_KEY", user.getApiToken())
                .putString("USER_PASSWORD", password)
                .putBoolean("AUTH_PERMIT", true)
                .putBoolean("USER_AGREEMENT", true)
                .putString("LAT", LAT).putString("LNG", LNG).putString("ADDRESS", ADDRESS)
                .putString("DISTANCE", "3.0")
                .commit();
    }

    /** How the page's client answers a certificate error: "proceed", "cancel" or null (not yet). */
    public static String sslAnswer(WebView page) {
        String[] answer = {null};
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        return answer[0];
    }

    /** Runs the main looper until done, while the server answers on its own threads. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
