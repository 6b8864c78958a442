/*
 * Walks member 2 from the account screen through leaving: the leave button enables only once the
 * check box is ticked, and confirming must finish the screen, show the success toast, drop the
 * user from the server state and leave a new guest. The account screen must then finish with
 * RESULT_OK.
 */
package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.mivolia.chulgabang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UnsubscribeTest extends AccountScreens {

    @Test
    public void aMemberLeavesAndBecomesANewGuestKeepingTheLocation() throws Exception {
        signIn(2);
        ModifyInfo info = start(ModifyInfo.class);
        tap(info, "회원 탈퇴");
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        Unsubscribe screen = start(Unsubscribe.class, started);
        Button button = screen.findViewById(R.id.button);
        assertFalse(button.isEnabled());
        screen.findViewById(R.id.checkBox).performClick();
        assertTrue(button.isEnabled());
        tap(screen, "탈퇴하기");
        confirm(screen.getString(R.string.unsubscribe_unsubscribe_msg));
        idleUntil(screen::isFinishing);

        assertEquals(screen.getString(R.string.unsubscribe_success_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(server.state().users.containsKey(2L));
        assertNewGuestKeepingTheLocation();

        // The two screens are built apart, so the leave screen's result code is handed to the
        // account screen by hand.
        shadowOf(info).receiveResult(started, shadowOf(screen).getResultCode(), null);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }
}
