/*
 * Robolectric tests of the customer center, opened at page 1 for the FAQ list and page 2 for the
 * inquiry conversation. The FAQ test expands a question to show its answer, rendered from HTML,
 * and collapses it with a second tap. The inquiry tests check that the user's messages sit on the
 * right and the answers on the left, that a sent message is appended, cleared from the field and
 * stored on the server as the user's, and that a blank message is refused.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.alert;
import static com.mivolia.chulgabang.main.mycgb.Screen.open;
import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.interaction.Inquiry;

import java.util.List;

import org.junit.Test;

public class CustomerCenterTest extends AppTest {

    @Test
    public void theFaqOpensAnAnswerWrittenInHtml() throws Exception {
        signIn(1);
        RecyclerView list = open(CustomerCenter.class, 1, HelpList.class).findViewById(R.id.recyclerView);
        View third = row(list, 2);
        // The FAQ holds four entries; the third one is used here.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("쿠폰은 어디서 받나요?", text(third, R.id.hlrTextView1));
        assertEquals(View.GONE, third.findViewById(R.id.hlrTextView2).getVisibility());

        third.findViewById(R.id.hlrLinearLayout).performClick();
        // The row is read again after the tap because the click may rebind it.
        View open = row(list, 2);
        CharSequence answer = ((android.widget.TextView) open.findViewById(R.id.hlrTextView2)).getText();
        assertEquals(View.VISIBLE, open.findViewById(R.id.hlrTextView2).getVisibility());
        assertTrue(open.findViewById(R.id.hlrImageView).isSelected());
        assertTrue(answer.toString().endsWith("쿠폰 번호는 내 쿠폰함에서 등록합니다."));
        // A single StyleSpan shows that the HTML markup was turned into styling and not shown as
        // text.
        assertEquals(1, ((Spanned) answer).getSpans(0, answer.length(), StyleSpan.class).length);

        open.findViewById(R.id.hlrLinearLayout).performClick();
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.hlrTextView2).getVisibility());
    }

    @Test
    public void anInquiryIsSentAndJoinsTheConversation() throws Exception {
        signIn(1);
        InquiryList inquiries = open(CustomerCenter.class, 2, InquiryList.class);
        RecyclerView list = inquiries.findViewById(R.id.recyclerView);
        View question = row(list, 0), answer = row(list, 1);
        assertEquals("배달이 언제쯤 오는지 미리 알 수 있나요?", text(question, R.id.ilrTextView2));
        // The layout gravity tells the two sides apart: the user's question aligns right and the
        // answer left.
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) question.findViewById(R.id.ilrLinearLayout).getLayoutParams()).gravity);
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) answer.findViewById(R.id.ilrLinearLayout).getLayoutParams()).gravity);

        EditText editText = inquiries.findViewById(R.id.editText);
        editText.setText("쿠폰은 언제 사라지나요?");
        ((ViewGroup) editText.getParent()).getChildAt(1).performClick();
        // A third item means the sent message was appended after the question and its answer.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);

        assertEquals("쿠폰은 언제 사라지나요?", text(row(list, 2), R.id.ilrTextView2));
        // After a send the field is emptied.
        assertEquals("", editText.getText().toString());
        List<Inquiry> held = server.state().inquiries.get(1L);
        assertEquals("쿠폰은 언제 사라지나요?", held.get(held.size() - 1).getMessage());
        assertEquals(Inquiry.From.USER, held.get(held.size() - 1).getFrom());
    }

    @Test
    public void anEmptyInquiryIsRefused() throws Exception {
        signIn(4);
        InquiryList inquiries = open(CustomerCenter.class, 2, InquiryList.class);
        // User 4 has no conversation, so the empty text must be showing before the send is tried.
        idleUntil(() -> inquiries.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
        EditText editText = inquiries.findViewById(R.id.editText);
        // Spaces alone count as empty.
        editText.setText("   ");
        assertEquals(inquiries.getString(R.string.inquiry_list_text1), alert(() -> editText.onEditorAction(EditorInfo.IME_ACTION_SEND)));
        // A refused send creates no entry for user 4 on the server.
        assertFalse(server.state().inquiries.containsKey(4L));
    }
}
