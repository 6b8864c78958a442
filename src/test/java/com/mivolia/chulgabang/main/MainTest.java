package com.mivolia.chulgabang.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.main.home.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainTest extends AppTest {

    @Test
    public void mainShowsTheFourTabsAndHomeInTheFirst() {
        // Started as Splash and Agreement start it.
        Main main = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup().get();
        shadowOf(getMainLooper()).idle();

        int[] tabs = {R.id.tab_home, R.id.tab_cart, R.id.tab_favorite, R.id.tab_mycgb};
        String[] words = {"홈", "장바구니", "즐겨찾기", "마이출가방"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.getBottomBar().getTabWithId(tabs[i]);
            assertEquals(words[i], tab.getText().toString());
            assertEquals(i == 0, tab.isSelected());
        }
        assertTrue(main.topFragment() instanceof Home);
        assertTrue(main.topFragment().isVisible());
    }
}
