/*
 * Tests FindMail, which lists the emails of the accounts tied to a verified phone. The first test
 * goes the whole way from LoginEmail: FindMail is started for a result, a code is sent and read
 * back from the stub server, the code is verified, an email is picked and confirmed, and the
 * result is handed back so LoginEmail's email field is filled. The second test checks that SMS
 * messages carrying the marker without a complete bracketed code leave the code field empty.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolia.chulgabang.R;

import org.junit.Test;

public class FindMailTest extends AccountScreens {

    @Test
    public void theCodeSentToThePhoneListsItsEmailsAndThePickedOneFillsLogin() throws Exception {
        guest();
        LoginEmail login = start(LoginEmail.class);
        tap(login, "이메일 찾기");
        // FindMail is started for a result, so this intent is kept to deliver the result back to
        // LoginEmail later.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        FindMail find = start(FindMail.class, started);

        ((EditText) find.findViewById(R.id.editText1)).setText("010-1234-5678");
        tap(find, "인증번호 받기");
        // button2 is enabled once the code request has been answered.
        idleUntil(() -> find.findViewById(R.id.button2).isEnabled());
        ((EditText) find.findViewById(R.id.editText2)).setText(server.state().lastCode("010-1234-5678"));
        tap(find, find.getString(R.string.phone_verification_button_text3));
        // The results area appears only after the code is verified.
        idleUntil(() -> find.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);

        // Users 1 and 2 verified this phone.
        assertEquals(String.format(find.getString(R.string.find_mail_text6), 2),
                ((TextView) find.findViewById(R.id.textView1)).getText().toString());
        RecyclerView list = find.findViewById(R.id.recyclerView);
        // Row 1 is the second of the two accounts on this phone.
        TextView second = (TextView) row(list, 1);
        assertEquals("minji.kim@example.com", second.getText().toString());
        second.performClick();
        confirm(String.format(find.getString(R.string.find_mail_text8), "minji.kim@example.com"));

        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // Delivers FindMail's result intent to LoginEmail as the system would on return.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(find).getResultIntent());
        assertEquals("minji.kim@example.com", ((EditText) login.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void anSmsWithTheMarkerButNoCodeAfterItIsLeftAlone() throws Exception {
        guest();
        FindMail find = start(FindMail.class);
        // The first message has nothing after the marker; the second opens a bracket that is never
        // closed. Neither fills the field.
        PhoneVerificationTest.sms("[출가방] 인증번호");
        PhoneVerificationTest.sms("[출가방] 인증번호 [123456");
        assertEquals("", ((EditText) find.findViewById(R.id.editText2)).getText().toString());
    }
}
