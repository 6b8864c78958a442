package com.mivolia.chulgabang.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.custom.CustomViewPager;
import com.mivolia.chulgabang.network.RetrofitCreator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {

    @BeforeClass
    public static void pointAtThisMachine() {
        // Nothing answers on this port: the shop's request fails, and the screen keeps its first state.
        System.setProperty(RetrofitCreator.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void opensWithTheShopsNameAndHidesTheTabsUntilTheShopLoads() {
        // As AdapterStoreList starts it: the shop's seq (a Long) and its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfo.class)
                .putExtra("SEQ", Long.valueOf(7)).putExtra("NAME", "출가방 치킨");
        ShopInfo shopInfo = Robolectric.buildActivity(ShopInfo.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("출가방 치킨", ((Toolbar) shopInfo.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabLayout = shopInfo.findViewById(R.id.tabLayout);
        assertTrue(shopInfo.findViewById(R.id.viewPager) instanceof CustomViewPager);
        assertEquals(0, tabLayout.getTabCount());
        assertEquals(View.GONE, shopInfo.findViewById(R.id.relativeLayout1).getVisibility());
    }
}
