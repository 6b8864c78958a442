/*
 * Walks a member through their review list: the row for their one review, editing it in ReviewEdit
 * with a new rating, text and photo, and then deleting it. The edit screen is started for a result
 * and built by hand from the captured Intent, and its result code is handed back so the list
 * reloads. Each change is checked on the stub server's own review object, its uploads and its
 * review list.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.main.home.ReviewWriteTest;
import com.mivolia.chulgabang.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ReviewListTest extends AppTest {

    @Test
    public void listsEditsWithAPhotoAndDeletesMyReview() throws Exception {
        signIn(1);
        // Keeps the last review of user 1 in the server's list, and the list screen below is
        // expected to show just that one.
        State.Review mine = null;
        for (State.Review rv : server.state().reviews) if (rv.user == 1) mine = rv;
        // As MyCGB starts it.
        ReviewList screen = Robolectric.buildActivity(ReviewList.class, new Intent(RuntimeEnvironment.getApplication(), ReviewList.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View row = row(list, 0);
        // There is only one row, and as the member's own review it has no report button.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(mine.review.getStoreName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(mine.review.getMessage(), ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.bt_report).getVisibility());

        row.findViewById(R.id.bt_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The edit is started for a result with request code 14.
        assertEquals(14, started.requestCode);
        ReviewEdit edit = Robolectric.buildActivity(ReviewEdit.class, started.intent).setup().get();
        EditText text = edit.findViewById(R.id.editText);
        assertEquals(mine.review.getMessage(), text.getText().toString());
        assertEquals(mine.review.getPoint(), ((RatingBar) edit.findViewById(R.id.ratingBar)).getRating(), 0);
        // Text made only of spaces is refused as empty.
        text.setText("  ");
        edit.findViewById(R.id.reviewConfirmBt).performClick();
        assertEquals(edit.getString(R.string.review_write_empty_message), message());
        press(DialogInterface.BUTTON_POSITIVE);
        text.setText("두 번째 주문도 바삭했어요");
        ((RatingBar) edit.findViewById(R.id.ratingBar)).setRating(4);
        // addPhoto returns the bytes it attached, which are later compared with the stored upload.
        byte[] photo = ReviewWriteTest.addPhoto(edit, R.id.imageView1, 0);
        edit.findViewById(R.id.reviewConfirmBt).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> edit.getString(R.string.review_edit_success_message).equals(message()));
        // mine is the server's own object, so the edit shows on it directly; the photo is stored
        // under the id of its first image.
        assertEquals("두 번째 주문도 바삭했어요", mine.review.getMessage());
        assertEquals(4, mine.review.getPoint());
        assertArrayEquals(photo, server.state().uploads.get(mine.images.get(0)));
        press(DialogInterface.BUTTON_POSITIVE);
        // Passing back the edit's own result code makes the list reload.
        shadowOf(screen).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
        // The wait reads the laid-out child view, which the reload refreshes.
        idleUntil(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString().equals("두 번째 주문도 바삭했어요"));

        // Delete, after asking.
        row(list, 0).findViewById(R.id.bt_delete).performClick();
        assertEquals(screen.getString(R.string.review_delete_msg), message());
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen.getString(R.string.review_delete_success_msg).equals(message()));
        // The server's list no longer holds the review.
        assertFalse(server.state().reviews.contains(mine));
        press(DialogInterface.BUTTON_POSITIVE);
        // With no reviews left, textView shows and the list is hidden.
        idleUntil(() -> screen.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
