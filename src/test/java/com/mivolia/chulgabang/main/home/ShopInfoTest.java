package com.mivolia.chulgabang.main.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mivolia.chulgabang.AppTest;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShopInfoTest extends AppTest {

    @Test
    public void opensAShopWithItsMenuMenuBoardAndReviewTabs() throws Exception {
        Store store = server.state().shop(1).store;
        // As AdapterStoreList starts it: the shop's seq (a Long) and its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfo.class)
                .putExtra("SEQ", store.getSeq()).putExtra("NAME", store.getName());
        ShopInfo shopInfo = Robolectric.buildActivity(ShopInfo.class, intent).setup().get();
        TabLayout tabLayout = shopInfo.findViewById(R.id.tabLayout);
        idleUntil(() -> tabLayout.getTabCount() > 0);

        assertEquals(store.getName(), ((Toolbar) shopInfo.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, shopInfo.findViewById(R.id.relativeLayout1).getVisibility());
        assertEquals(3, tabLayout.getTabCount());
        assertEquals(shopInfo.getString(R.string.shop_info_text10), tabLayout.getTabAt(0).getText().toString());
        assertEquals(shopInfo.getString(R.string.shop_info_text11), tabLayout.getTabAt(1).getText().toString());
        int reviews = 0;
        for (State.Review review : server.state().reviews) {
            if (review.review.getStoreId().getSeq() == 1) reviews++;
        }
        TextView reviewCount = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tv_review_count);
        assertEquals(String.format(shopInfo.getString(R.string.shop_info_text25), reviews), reviewCount.getText().toString());
    }
}
