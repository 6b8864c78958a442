/*
 * Drives the terms screen and its viewer. The first test checks boxes one at a time and watches
 * the agree button and the hint, then select-all, the back confirmation, and the hand-off to Main
 * with the event extra. The second opens the viewer from a tagged view and checks its tabs and the
 * text of the chosen page.
 */
package com.mivolia.chulgabang.agreement;

import static com.mivolia.chulgabang.Dialogs.message;
import static com.mivolia.chulgabang.Dialogs.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.main.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AgreementTest extends AppTest {

    @Test
    public void theThreeRequiredBoxesLetTheUserAgreeAndGoOnToMain() {
        // Started as Splash starts it for a first launch from an event link.
        Agreement agreement = Robolectric.buildActivity(Agreement.class,
                new Intent(RuntimeEnvironment.getApplication(), Agreement.class).putExtra("eventSeq", "2")).setup().get();
        View button = agreement.findViewById(R.id.button);
        View hint = agreement.findViewById(R.id.textView);
        // The four single boxes; checkBox5 is select-all.
        int[] boxes = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4};

        agreement.findViewById(R.id.checkBox1).performClick();
        agreement.findViewById(R.id.checkBox2).performClick();
        // With two of the three required boxes checked, the button stays off and the hint stays
        // shown.
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, hint.getVisibility());
        agreement.findViewById(R.id.checkBox3).performClick();
        assertTrue(button.isEnabled());
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // The fourth box is not required, so select-all turns on by itself only once all four are
        // checked.
        assertFalse(box(agreement, R.id.checkBox5).isChecked());
        agreement.findViewById(R.id.checkBox4).performClick();
        assertTrue(box(agreement, R.id.checkBox5).isChecked());

        // Select-all takes every box with it, off and on.
        agreement.findViewById(R.id.checkBox5).performClick();
        // Unchecking select-all clears every box, and the button goes off again.
        for (int id : boxes) assertFalse(box(agreement, id).isChecked());
        assertFalse(button.isEnabled());
        agreement.findViewById(R.id.checkBox5).performClick();
        for (int id : boxes) assertTrue(box(agreement, id).isChecked());

        // Back asks before leaving; the user stays.
        agreement.onBackPressed();
        assertEquals(agreement.getString(R.string.app_finish_message), message());
        // The negative answer keeps the user on the screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(agreement.isFinishing());

        button.performClick();
        // Agreeing stores the flag that Splash reads on later launches.
        assertTrue(prefs().getBoolean("USER_AGREEMENT", false));
        Intent main = shadowOf(agreement).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The event extra passes through to Main unchanged.
        assertEquals("2", main.getStringExtra("eventSeq"));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void theTermsViewerShowsTheFourTermsAtTheChosenTab() throws Exception {
        Agreement agreement = Robolectric.buildActivity(Agreement.class).setup().get();
        // The view tagged "2" opens the viewer with TYPE 2, the tab to show first.
        agreement.getWindow().getDecorView().findViewWithTag("2").performClick();
        Intent intent = shadowOf(agreement).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("TYPE", -1));

        AgreementView view = Robolectric.buildActivity(AgreementView.class, intent).setup().get();
        ViewPager pager = view.findViewById(R.id.viewPager);
        // The pager's adapter is set only after the terms arrive, so the looper runs until then.
        idleUntil(() -> pager.getAdapter() != null);
        TabLayout tabs = view.findViewById(R.id.tabLayout);
        // The tab titles, in the order the viewer must show them.
        String[] titles = {"이용약관", "개인정보 처리방침", "위치정보 이용약관", "개인정보 제3자 제공"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(2, pager.getCurrentItem());
        // The location terms as the server holds them (data.json).
        ScrollView page = (ScrollView) ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("회사는 주변 가게를 찾아 보여드리기 위해 기기의 위치 정보를"));
    }

    private static CheckBox box(Agreement agreement, int id) {
        // findViewById is generic, so no cast is needed.
        return agreement.findViewById(id);
    }
}
