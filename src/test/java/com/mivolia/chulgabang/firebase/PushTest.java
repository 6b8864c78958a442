/*
 * Drives the Firebase token and message services under Robolectric for a signed-in user. A
 * refreshed token must end up on the user as an Android push token. Messages of types 0, 1 and 2
 * must post a notification unless push agreement is off or USER_INFO is gone. Tapping a
 * notification must send a broadcast that starts Main, and Main then opens the screen the message
 * points to. receive builds a fresh service for each message and reads the result back by one
 * fixed id, so each call sees only its own notification.
 */
package com.mivolia.chulgabang.firebase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.main.home.CouponPublish;
import com.mivolia.chulgabang.main.mycgb.CouponList;
import com.mivolia.chulgabang.main.mycgb.EventViewer;
import com.mivolia.chulgabang.main.mycgb.InquiryList;
import com.mivolia.chulgabang.main.mycgb.OrderInfomation;
import com.mivolia.chulgabang.stubserver.State;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /**
     * Fixed id that every notification is read back under. A notification posted under any other
     * id would read as null in receive.
     */
    private static final int ID = 91976181;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aRefreshedTokenIsRegisteredForTheUser() throws Exception {
        User user = signIn(2);
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(CGBFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Polled rather than asserted at once, because the user's push token may be set after
        // onTokenRefresh returns. It must equal the token Firebase reports.
        idleUntil(() -> user.getUserPushToken() != null && token.equals(user.getUserPushToken().getToken()));
        assertEquals(ClientType.ANDROID, user.getUserPushToken().getClientType());
    }

    @Test
    public void orderInquiryAndEventPushesPostANotificationUnlessTheUserSaidNo() throws Exception {
        signIn(1);
        // msg arrives with '+' between words, but the notification text has spaces, so the service
        // must decode it before posting.
        assertEquals("고객님의 주문이 접수되었습니다", text(receive("type", "0", "orderInfoSeq", "2", "msg", "고객님의+주문이+접수되었습니다")));
        assertEquals("문의에 답변이 등록되었습니다", text(receive("type", "1", "msg", "문의에+답변이+등록되었습니다")));
        assertEquals("리뷰 쓰고 포인트 받기", text(receive("type", "2", "actType", "0", "eventId", "2", "msg", "리뷰+쓰고+포인트+받기")));
        // An event with a picture: the picture is fetched from the server.
        Notification picture = receive("type", "2", "actType", "1", "msg", "쿠폰 도착", "imageUrl", server.url() + "/images/banner_2.png");
        assertEquals("쿠폰 도착", text(picture));
        assertEquals(Notification.BigPictureStyle.class.getName(), picture.extras.getString(Notification.EXTRA_TEMPLATE));

        // commit, unlike apply, has written the preference before the next message is handled.
        prefs().edit().putBoolean("PUSH_AGREEMENT", false).commit();
        assertNull(receive("type", "1", "msg", "문의"));
        // With agreement back on, removing USER_INFO alone must also stop the notification.
        prefs().edit().putBoolean("PUSH_AGREEMENT", true).remove("USER_INFO").commit();
        assertNull(receive("type", "1", "msg", "문의"));
    }

    @Test
    public void tappingANotificationOpensWhatThePushIsAbout() throws Exception {
        signIn(1);
        State.Order order = server.state().order(2);
        Intent details = tap(receive("type", "0", "orderInfoSeq", "2", "msg", "배달이+완료되었습니다"), OrderInfomation.class);
        // The order's number from the server state must reach the details screen as NUMBER, and
        // the decoded message as MESSAGE.
        assertEquals(order.info.getOrderNumber(), details.getLongExtra("NUMBER", 0));
        assertEquals("배달이 완료되었습니다", details.getStringExtra("MESSAGE"));

        tap(receive("type", "1", "msg", "답변"), InquiryList.class);
        assertEquals("리뷰 쓰고 포인트 받기", tap(receive("type", "2", "actType", "0", "eventId", "2", "msg", "이벤트"), EventViewer.class).getStringExtra("TITLE"));
        tap(receive("type", "2", "actType", "1", "msg", "쿠폰"), CouponList.class);
        tap(receive("type", "2", "actType", "2", "msg", "쿠폰"), CouponPublish.class);
    }

    /**
     * Hands the service a message as Firebase does, on a thread of its own; the notification it
     * posted, or null.
     */
    private Notification receive(String... keyValues) throws Exception {
        // Cleared first, so a message that posts nothing reads as null instead of as the previous
        // notification.
        notifications.cancelAll();
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs. An odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        CGBFirebaseMessagingService service = Robolectric.buildService(CGBFirebaseMessagingService.class).create().get();
        Thread host = new Thread(() -> service.onMessageReceived(new RemoteMessage("sender", data)));
        host.start();
        // Waits through idleUntil for the host thread to end before the notification is read.
        idleUntil(() -> !host.isAlive());
        return shadowOf(notifications).getNotification(ID);
    }

    /** Taps the notification: its broadcast, Main as the receiver starts it, the screen Main opens. */
    private Intent tap(Notification notification, Class<?> opened) throws Exception {
        notification.contentIntent.send();
        // Runs the broadcast that the PendingIntent sent. Its receiver is expected to start Main.
        shadowOf(getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        Main screen = Robolectric.buildActivity(Main.class, main).setup().get();
        // The target screen may be started after setup returns, so the test polls for it instead
        // of reading it at once.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
