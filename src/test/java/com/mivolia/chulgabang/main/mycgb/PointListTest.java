/*
 * Tests the points screen, opened from My page so that it gets the Intent a member's tap would
 * give. One test checks the balance, the info panel toggle, and each row's message, signed amount
 * and time against the server's history sorted newest first. The other seeds 105 entries to see
 * the first 100 load and the rest arrive after scrolling, then checks the empty state of a member
 * without points.
 */
package com.mivolia.chulgabang.main.mycgb;

import static com.mivolia.chulgabang.main.mycgb.Screen.row;
import static com.mivolia.chulgabang.main.mycgb.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.point.Point;
import com.mivolia.chulgabang.main.Main;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PointListTest extends AccountScreens {

    /** Opens Points from My page, as a member does (My page stores the balance it shows). */
    private PointList open(long user) throws Exception {
        signIn(user);
        Main main = myPage();
        main.findViewById(R.id.mLinearLayout5).performClick();
        // The Intent My page started is reused, so PointList gets its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PointList points = Robolectric.buildActivity(PointList.class, intent).setup().get();
        // The wait polls coordinatorLayout's visibility rather than a fixed delay.
        idleUntil(() -> points.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        return points;
    }

    private static String amount(Point point) {
        // PLUS 1500 gives "+1,500P", and any other type gets a minus sign.
        return String.format("%s%,dP", point.getType() == Point.Type.PLUS ? "+" : "-", point.getValue());
    }

    @Test
    public void aMemberSeesTheBalanceTheHistoryAndTheInfoPanel() throws Exception {
        PointList points = open(1);
        // Copied before sorting so that the server's own list keeps its order.
        List<Point> history = new ArrayList<>(server.state().points.get(1L));
        // Times in this fixed pattern sort as text in time order, and reversing gives newest
        // first, as the rows show.
        history.sort(Comparator.comparing(Point::getRegtime).reversed());
        RecyclerView list = points.findViewById(R.id.recyclerView);

        assertEquals(String.format("%,dP", server.state().balance(1)), text(points.findViewById(R.id.coordinatorLayout), R.id.textView1));
        assertEquals(history.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < history.size(); i++) {
            View row = row(list, i);
            assertEquals(history.get(i).getMessage(), text(row, R.id.plrTextView1));
            assertEquals(amount(history.get(i)), text(row, R.id.plrTextView3));
            // The time is cut to minutes with the T replaced, so yyyy-MM-ddTHH:mm:ss becomes
            // yyyy-MM-dd HH:mm.
            assertEquals(history.get(i).getRegtime().substring(0, 16).replace('T', ' '), text(row, R.id.plrTextView2));
        }

        // textView3 toggles the info panel open and shut.
        points.findViewById(R.id.textView3).performClick();
        assertEquals(View.VISIBLE, points.findViewById(R.id.linearLayout2).getVisibility());
        points.findViewById(R.id.textView3).performClick();
        assertEquals(View.GONE, points.findViewById(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void aLongHistoryComesInPagesAndAnEmptyOneSaysSo() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<Point> added = new ArrayList<>();
        for (int i = 0; i < 105; i++) {
            Point point = new Point();
            point.setType(Point.Type.PLUS);
            point.setValue(10 + i);
            point.setMessage("적립 " + i);
            // Each entry is a minute older than the one before, so in newest-first order i stays
            // its position.
            point.setRegtime(format.format(new Date(System.currentTimeMillis() - i * 60_000L)));
            added.add(point);
        }
        server.state().points.put(2L, added);
        RecyclerView list = open(2).findViewById(R.id.recyclerView);
        // Only the first 100 are loaded at first.
        assertEquals(100, list.getAdapter().getItemCount());

        list.scrollBy(0, 1_000_000);
        // Scrolling past the end loads the rest, and the wait also needs position 104 to have view
        // type 1.
        idleUntil(() -> list.getAdapter().getItemCount() == 105 && list.getAdapter().getItemViewType(104) == 1);
        list.scrollToPosition(104);
        // Entry 104 is the oldest, so it comes last.
        assertEquals("적립 104", text(row(list, 104), R.id.plrTextView1));

        PointList none = open(3);
        // User 3 has no points, so the empty text shows instead of the list.
        assertEquals(View.VISIBLE, none.findViewById(R.id.textView4).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recyclerView).getVisibility());
    }
}
