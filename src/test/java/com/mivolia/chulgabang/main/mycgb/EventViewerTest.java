/*
 * Tests EventViewer as the host of an event page: the test acts as the page and checks how the app
 * answers. open() builds the viewer the way the event list does, with TITLE and CONTENT extras
 * pointing at event 2 on the stub server. follow() hands a URL to the viewer's WebViewClient as a
 * page navigation would, and call() invokes a method on the object registered as the "helloworld"
 * JavaScript interface. signIn can change the user after open(), and the next link the viewer
 * handles reflects the new user.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.alert;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.mycgb.Screen.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.main.home.CouponPublish;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The event page's links and its JavaScript bridge; the test plays the page, the app the host. */
public class EventViewerTest extends AppTest {

    /**
     * Both fields are set by open(), and follow() and call() read webView, so each test must call
     * open() before either.
     */
    private EventViewer viewer;
    private WebView webView;

    /** Opens event 2's page as the event list does. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventViewer.class)
                .putExtra("TITLE", "리뷰 쓰고 포인트 받기").putExtra("CONTENT", server.url() + "/web/event/2");
        viewer = Robolectric.buildActivity(EventViewer.class, intent).setup().get();
        webView = viewer.findViewById(R.id.webView);
    }

    /** The page follows a link; true when the app takes it over. */
    private boolean follow(String url) {
        // Calling the installed client directly gives its decision on the link without the WebView
        // loading anything.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page calls the bridge, window.helloworld. */
    private void call(String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("helloworld");
        // Lookup uses one String parameter per argument, so call("isLogin") finds a no-argument
        // method and call("sendMail", address) a one-String method. A bridge method with any other
        // parameter type is not found, and getMethod throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        // getMethod returns only public methods, but invoke can still fail if the declaring class
        // is not public; this lets the call through in that case.
        method.setAccessible(true);
        // The cast passes the strings as the varargs array itself, not as one array argument.
        method.invoke(bridge, (Object[]) args);
    }

    @Test
    public void aGuestIsAskedToLogInForCouponsAndJoins() throws Exception {
        guest();
        open();
        // A guest gets the same login prompt for both coupon links; pressing the positive button
        // opens LoginEmail, and the loop repeats this for each link.
        for (String link : new String[] {"helloworld://mycoupon", "helloworld://coupon"}) {
            assertEquals(viewer.getString(R.string.event_viewer_coupon_msg), alert(() -> assertTrue(follow(link))));
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(LoginEmail.class.getName(), started(viewer));
        }
        // For a guest, the join link opens LoginEmail directly, with no prompt first.
        assertTrue(follow("helloworld://join"));
        assertEquals(LoginEmail.class.getName(), started(viewer));
        // The bridge answers by loading a javascript: URL into the page, so the reply is read from
        // the last URL loaded.
        call("isLogin");
        assertEquals("javascript:checkLogin(false)", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aMemberGetsCouponsAndMailAndIsToldOfJoining() throws Exception {
        signIn(1);
        open();
        assertTrue(follow("helloworld://mycoupon"));
        assertEquals(CouponList.class.getName(), started(viewer));
        assertTrue(follow("helloworld://coupon"));
        assertEquals(CouponPublish.class.getName(), started(viewer));
        assertEquals(viewer.getString(R.string.event_viewer_join_msg), alert(() -> assertTrue(follow("helloworld://join"))));
        // The address comes in as a query parameter and leaves as the data of an ACTION_SENDTO
        // mail intent.
        assertTrue(follow("helloworld://mailto?address=event@example.com"));
        Intent mail = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:event@example.com", mail.getDataString());
        call("isLogin");
        assertEquals("javascript:checkLogin(true)", shadowOf(webView).getLastLoadedUrl());
        // A web link stays in the page.
        assertFalse(follow(server.url() + "/web/event/1"));
        assertEquals(server.url() + "/web/event/1", webView.getUrl());

        // User 3 is signed in without reopening the viewer and gets the no_certified message for
        // the coupon link; the positive button then leads to PhoneVerification.
        signIn(3);
        assertEquals(viewer.getString(R.string.no_certified), alert(() -> assertTrue(follow("helloworld://coupon"))));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PhoneVerification.class.getName(), started(viewer));
    }

    @Test
    public void aPageWithAnInvalidCertificateIsNotLoaded() {
        signIn(1);
        open();
        // The test expects the viewer's SSL error handling to answer "cancel", so the page stays
        // unloaded.
        assertEquals("cancel", sslAnswer(webView));
    }

    @Test
    public void theBridgeOpensScreensMailsShowsSharesAndGivesTheTokenToItsOwnPageOnly() throws Exception {
        User member = signIn(1);
        open();
        // Each pair is a bridge method name and the screen it should start.
        String[][] screens = {{"goLogin", LoginEmail.class.getName()}, {"goCouponList", CouponList.class.getName()},
                {"goOrderHistory", OrderHistory.class.getName()}, {"goCouponPublish", CouponPublish.class.getName()}};
        for (String[] screen : screens) {
            call(screen[0]);
            assertEquals(screen[1], started(viewer));
        }
        call("sendMail", "help@example.com");
        assertEquals("mailto:help@example.com", shadowOf(viewer).getNextStartedActivity().getDataString());
        // showMsg shows its argument as an alert.
        assertEquals("쿠폰이 발급되었습니다.", alert(() -> call("showMsg", "쿠폰이 발급되었습니다.")));

        // On the viewer's own page, getUserInfo replies through showMsg with the member's token
        // prefixed by "Bearer ".
        call("getUserInfo");
        assertEquals("javascript:showMsg('Bearer " + member.getApiToken() + "')", shadowOf(webView).getLastLoadedUrl());
        // Once the WebView has gone to an outside page, getUserInfo loads nothing new: the last
        // loaded URL is still that page, so the token never reaches it.
        assertFalse(follow("http://elsewhere.example/page"));
        call("getUserInfo");
        assertEquals("http://elsewhere.example/page", shadowOf(webView).getLastLoadedUrl());

        // Kakao's share: refused while no app takes a share, then handed to the app that does.
        call("shareKakao", "리뷰 쓰고 포인트 받기", server.url() + "/images/banner_2.png", "리뷰 이벤트", "2");
        // No activity resolves ACTION_SEND for text/plain yet, so the share starts nothing.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.Share";
        // Registers one activity for ACTION_SEND text/plain so the package manager now finds a
        // target for the share.
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), talk);
        call("shareKakao", "리뷰 쓰고 포인트 받기", server.url() + "/images/banner_2.png", "리뷰 이벤트", "2");
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries a link with eventSeq=2, the last argument passed to shareKakao.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("://kakaolink?eventSeq=2"));
    }
}
