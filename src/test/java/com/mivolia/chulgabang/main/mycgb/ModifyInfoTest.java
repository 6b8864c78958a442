/*
 * Tests ModifyInfo for a signed-in member: changing and verifying the phone, checking SMS codes,
 * changing the password, and logging out. The phone and password fields stay locked until their
 * change buttons are tapped, and lock again after a successful save. Each change must reach both
 * the stub server and the saved user or preferences. Logging out is started from My page for a
 * result, so the test hands the result back and checks that My page switches to the guest view.
 */
package com.mivolia.chulgabang.main.mycgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.value.Cellphone;
import com.mivolia.chulgabang.main.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyInfoTest extends AccountScreens {

    @Test
    public void aMemberVerifiesANewPhone() throws Exception {
        signIn(2);
        // As My page starts it.
        ModifyInfo screen = start(ModifyInfo.class);
        EditText phone = screen.findViewById(R.id.editText1);
        assertEquals("minji.kim@example.com", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        assertEquals("010-1234-5678", phone.getText().toString());
        // The phone field stays locked until the change button is tapped.
        assertFalse(phone.isEnabled());

        tap(screen, "번호 변경");
        phone.setText("010-7777-0001");
        tap(screen, "인증번호 받기");
        // tableRow2, where the code is typed, appears once the code request is answered.
        idleUntil(() -> screen.findViewById(R.id.tableRow2).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.editText2)).setText(server.state().lastCode("010-7777-0001"));
        tap(screen, "확인");
        // Success is shown only as a toast, so the test waits for that text.
        idleUntil(() -> screen.getString(R.string.modify_info_certify_success_msg).equals(ShadowToast.getTextOfLatestToast()));

        // After verification the field locks again, the button returns to its label, and the new
        // number is saved on the phone and the server.
        assertFalse(phone.isEnabled());
        assertEquals("번호 변경", ((Button) screen.findViewById(R.id.button1)).getText().toString());
        assertEquals(new Cellphone("010-7777-0001"), prefsUser().getCellphone());
        assertEquals(new Cellphone("010-7777-0001"), server.state().users.get(2L).getCellphone());
    }

    @Test
    public void anSmsWithTheMarkerButNoCodeAfterItIsLeftAlone() {
        signIn(2);
        ModifyInfo screen = start(ModifyInfo.class);
        PhoneVerificationTest.sms("[출가방] 인증번호");
        PhoneVerificationTest.sms("[출가방] 인증번호 [123456");
        assertEquals("", ((EditText) screen.findViewById(R.id.editText2)).getText().toString());
    }

    @Test
    public void aChangedPasswordIsCheckedAndKeptForTheNextStart() throws Exception {
        signIn(2);
        ModifyInfo screen = start(ModifyInfo.class);
        EditText password = screen.findViewById(R.id.editText3);
        tap(screen, "변경");
        // Passwords of three and eleven characters are each refused with the same message.
        for (String wrong : new String[]{"abc", "abcdefghijk"}) {
            password.setText(wrong);
            tap(screen, "저장");
            confirm(screen.getString(R.string.modify_info_incorrect_passwd_msg));
        }
        password.setText("newpass1");
        tap(screen, "저장");
        idleUntil(() -> screen.getString(R.string.modify_info_reset_passwd_success_msg).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(password.isEnabled());
        assertEquals("newpass1", server.state().passwords.get(2L));
        // Splash logs in with it at the next start.
        assertEquals("newpass1", prefs().getString("USER_PASSWORD", ""));
    }

    @Test
    public void loggingOutMakesANewGuestKeepingTheLocation() throws Exception {
        signIn(1);
        Main main = myPage();
        // This tile starts ModifyInfo for a result, and that intent is needed to return the result
        // to Main.
        main.findViewById(R.id.mLinearLayout3).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ModifyInfo screen = start(ModifyInfo.class, started);
        tap(screen, "로그아웃");
        confirm(screen.getString(R.string.modify_info_logout_msg));
        idleUntil(screen::isFinishing);

        // Logging out creates a new guest that keeps the saved location.
        assertNewGuestKeepingTheLocation();
        // The agreement flag survives the logout, but the saved password is removed.
        assertTrue(prefs().getBoolean("USER_AGREEMENT", false));
        assertFalse(prefs().contains("USER_PASSWORD"));

        // With the result delivered, Main shows the guest block again and hides the member block.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mLinearLayout1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mLinearLayout2).getVisibility());
    }
}
