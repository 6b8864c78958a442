/*
 * Hosts two order-history tabs, app orders at index 0 and call orders at index 1, in a ViewPager
 * linked to a TabLayout. Selecting a page calls loadList on that page's fragment. onResume checks
 * the refresh flag that belongs to the current tab, REFRESH_HISTORY_APP or REFRESH_HISTORY_CALL,
 * clears it, and refreshes that tab. Flags for the other tab stay set until that tab is selected.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;

public class OrderHistory extends BaseAppCompatActivity {
    private CustomFragmentPagerAdapter customFragmentPagerAdapter;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page position decides which flag is checked: position 0 checks the app flag and any
        // other position checks the call flag.
        int position = viewPager.getCurrentItem();
        Fragment fragment = customFragmentPagerAdapter.getItem(position);
        if (position == 0) {
            // The flag is cleared before refreshing so that one request produces one reload.
            if (sharedPreferences.getBoolean("REFRESH_HISTORY_APP", false)) {
                editor.putBoolean("REFRESH_HISTORY_APP", false);
                editor.apply();

                ((OrderHistoryFragment) fragment).refreshList();
            }
        } else {
            if (sharedPreferences.getBoolean("REFRESH_HISTORY_CALL", false)) {
                editor.putBoolean("REFRESH_HISTORY_CALL", false);
                editor.apply();

                ((OrderHistoryFragment) fragment).refreshList();
            }
        }
    }

    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.order_history_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());
        // Only the first tab loads in its own init (initStart true). The second tab loads when it
        // is first selected.
        customFragmentPagerAdapter.addFragment(OrderHistoryFragment.newInstance(0, true), getString(R.string.order_history_text1));
        customFragmentPagerAdapter.addFragment(OrderHistoryFragment.newInstance(1, false), getString(R.string.order_history_text2));

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(customFragmentPagerAdapter);
        // With a limit of one page on each side and only two pages, both fragments stay created
        // while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((OrderHistoryFragment) customFragmentPagerAdapter.getItem(position)).loadList();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tapping a tab changes the page, so it also goes through onPageSelected and loadList.
        tabLayout.setupWithViewPager(viewPager);
    }
}
