/*
 * Drives the settings screen for a signed-in member: it waits for the content frame, checks both
 * version labels and the ticked push box, then turns push off and on, reading each confirmation
 * alert and the stored PUSH_AGREEMENT flag. While push is off, an answer message handed straight
 * to the push service must post no notification. Last, tapping the final child of the frame's
 * parent must start AgreementView.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.alert;
import static com.mivolia.chulgabang.main.mycgb.Screen.started;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.firebase.messaging.RemoteMessage;
import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.agreement.AgreementView;
import com.mivolia.chulgabang.firebase.CGBFirebaseMessagingService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends AppTest {

    @Test
    public void pushIsTurnedOffAndOnTheVersionsShowAndTheTermsOpen() throws Exception {
        signIn(1);
        // As My page opens it: no extras.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        View content = setting.findViewById(R.id.frameLayout);
        idleUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("현재 버전 4.5.1", text(content, R.id.textView1));
        assertEquals("최신 버전 4.5.1", text(content, R.id.textView2));
        CheckBox push = setting.findViewById(R.id.checkBox);
        assertTrue(push.isChecked());

        // alert notes the latest dialog before the click and waits for a new, showing AlertDialog,
        // so the message read is this click's and not an earlier one's.
        assertEquals(setting.getString(R.string.setting_push_off_msg), alert(push::performClick));
        // The default true makes a missing key fail this check, so false must really have been
        // written; the later check uses false as its default for the same reason.
        assertFalse(prefs().getBoolean("PUSH_AGREEMENT", true));
        // The push service obeys it: an inquiry's answer posts nothing.
        Robolectric.buildService(CGBFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("server", Map.of("type", "1", "msg", "답변이 등록되었습니다.")));
        NotificationManager notifications = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        assertEquals(setting.getString(R.string.setting_push_on_msg), alert(push::performClick));
        assertTrue(prefs().getBoolean("PUSH_AGREEMENT", false));

        ViewGroup root = (ViewGroup) content.getParent();
        // Relies on the terms entry being the root's last child; a view added after it would be
        // tapped instead.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(AgreementView.class.getName(), started(setting));
    }
}
