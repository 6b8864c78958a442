/*
 * Robolectric tests of the shop search screen, which a signed-in user submits either through the
 * keyboard's search action or by tapping the view labelled with the search text. The first test
 * waits for the matching row, checks the empty text is hidden and that tapping the row starts
 * ShopInfo with the shop's number in "SEQ". The second test checks that an empty keyword brings a
 * dialog, and that a keyword with no match hides the list and shows the empty text.
 */
package com.mivolia.chulgabang.main.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.Dialogs;
import com.mivolia.chulgabang.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShopSearchTest extends AppTest {

    @Test
    public void findsShopsByName() throws Exception {
        ShopSearch search = open();
        ((EditText) search.findViewById(R.id.editText)).setText("홍대 ");
        // The keyboard's search key.
        ((EditText) search.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Results come back after the request, so the test idles until the row labels match rather
        // than asserting at once.
        idleUntil(() -> Screens.rows(list).equals(Arrays.asList("홍대 바삭치킨")));
        assertEquals(View.GONE, search.findViewById(R.id.textView).getVisibility());

        // A row opens the shop as ShopInfo is opened from every list.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopInfo.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail here instead of passing by chance.
        assertEquals(1L, started.getLongExtra("SEQ", 0));
    }

    @Test
    public void refusesAnEmptyKeywordAndShowsTheEmptyTextWhenNothingIsFound() throws Exception {
        ShopSearch search = open();
        Screens.tap(search.getWindow().getDecorView(), "검색");
        // Runs the main looper's queued work so the dialog is showing before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.shop_search_keyword_empty_msg), Dialogs.message());

        ((EditText) search.findViewById(R.id.editText)).setText("떡볶이");
        Screens.tap(search.getWindow().getDecorView(), "검색");
        idleUntil(() -> search.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
        // The reverse of the first test: with no match, the list is hidden while the empty text
        // shows.
        assertEquals(View.GONE, search.findViewById(R.id.recyclerView).getVisibility());
    }

    /** As Home opens it, for a user Home has placed in the seeded area. */
    private static ShopSearch open() {
        // Sign-in comes first because setup() runs the screen's creation, which reads the
        // signed-in user.
        signIn(1);
        return Robolectric.buildActivity(ShopSearch.class, new Intent(RuntimeEnvironment.getApplication(), ShopSearch.class)).setup().get();
    }
}
