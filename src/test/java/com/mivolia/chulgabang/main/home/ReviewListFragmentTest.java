/*
 * Tests of the shop's review tab: listing a shop's reviews, opening a review's photos, reporting a
 * review, and what a guest sees. reviewTab and reviewsOf are shared with the review-writing and
 * shop tests. reviewsOf filters the stub server's reviews by store in stored order, and the tests
 * treat index 0 as the row at the top of the list.
 */
package com.mivolia.chulgabang.main.home;

import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.mivolia.chulgabang.main.home.Screens.openShop;
import static com.mivolia.chulgabang.main.home.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.stubserver.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReviewListFragmentTest extends AppTest {

    /** Chooses the shop's review tab; answers the tab's view. */
    static View reviewTab(ShopInfo shop) throws Exception {
        TabLayout tabs = shop.findViewById(R.id.tabLayout);
        idleUntil(() -> tabs.getTabCount() > 0);
        // The review tab is the last tab. Selecting it creates its fragment, which the loop then
        // finds among the activity's fragments.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReviewListFragment) return fragment.getView();
        }
        // Reached only when no ReviewListFragment is attached after the selection.
        throw new AssertionError("no review tab");
    }

    /**
     * Builds a new list on each call that holds the server's own review entries. Removing from the
     * result leaves the server untouched, while passing it to the server's removeAll deletes those
     * reviews.
     */
    static List<State.Review> reviewsOf(long storeSeq) {
        List<State.Review> list = new ArrayList<>();
        for (State.Review rv : server.state().reviews) if (rv.review.getStoreId().getSeq() == storeSeq) list.add(rv);
        return list;
    }

    @Test
    public void listsAShopsReviewsOpensAPhotoAndReportsOne() throws Exception {
        signIn(1);
        ShopInfo shop = openShop(1);
        View tab = reviewTab(shop);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0);
        // The adapter holds one item per review of shop 1, whether or not its row is on screen.
        assertEquals(reviewsOf(1).size(), list.getAdapter().getItemCount());

        // Newest first: user 1's review, with its photo and the shop's reply.
        State.Review newest = reviewsOf(1).get(0);
        // Child 0 is adapter position 0 only because the list has not been scrolled.
        View row = list.getChildAt(0);
        assertEquals(newest.review.getWriter(), text(row, R.id.tv_name));
        // The rating bar must show exactly the stored point, so the tolerance is 0.
        assertEquals(newest.review.getPoint(), ((RatingBar) row.findViewById(R.id.rb_rating)).getRating(), 0);
        assertEquals(newest.review.getMessage(), text(row, R.id.tv_message));
        assertEquals(newest.review.getReplyMessage(), text(row, R.id.tv_reply_message));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reply_root).getVisibility());
        // The second review has no reply, so its reply panel stays hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_reply_root).getVisibility());

        row.findViewById(R.id.ll_review_image_root).performClick();
        // The photo tap starts the viewer with the review's image addresses in the "REVIEW_IMG"
        // extra.
        Intent viewer = shadowOf(shop).getNextStartedActivity();
        String[] images = viewer.getStringArrayExtra("REVIEW_IMG");
        assertEquals(newest.images.size(), images.length);
        // The viewer is built from that same intent and gives one pager page per image.
        ReviewImageViewer pages = Robolectric.buildActivity(ReviewImageViewer.class, viewer).setup().get();
        assertEquals(images.length, ((ViewPager) pages.findViewById(R.id.viewPager)).getAdapter().getCount());

        // A report with the free-text reason needs its text.
        row.findViewById(R.id.bt_report).performClick();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        // radioButton6 is the free-text reason, and the text field is still empty.
        report.findViewById(R.id.radioButton6).performClick();
        report.findViewById(R.id.button2).performClick();
        assertEquals(shop.getString(R.string.review_report_complaint_empty_message), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // The refused report never reaches the server, so the count stays 0.
        assertEquals(0, newest.reports);
        ((EditText) report.findViewById(R.id.editText)).setText("주문하지 않은 사람의 리뷰 같아요");
        report.findViewById(R.id.button2).performClick();
        // The report is sent asynchronously, so the test waits for the success message before
        // checking the count.
        idleUntil(() -> shop.getString(R.string.review_report_complaint_success_message).equals(message()));
        // One accepted report adds exactly one to the review's count.
        assertEquals(1, newest.reports);
    }

    @Test
    public void aGuestSeesTheReviewsWithoutTheWritePanel() throws Exception {
        guest();

        View tab = reviewTab(openShop(3));
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() > 0);
        assertEquals(reviewsOf(3).size(), list.getAdapter().getItemCount());
        // A guest gets the list but not the write panel.
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayout).getVisibility());
        // Loading as a guest raises no dialog.
        assertNull(message());
    }
}
