/*
 * Hosts a three-page tabbed pager: the favourite shop list on page 0, app-order history (tab index
 * 0) on page 1 and call-order history (tab index 1) on page 2. Selecting a page calls that child's
 * loadList. refreshFragment runs when this fragment is shown again or resumed, and reloads the
 * current child only if its shared-preference refresh flag is set, clearing the flag first. The
 * load field links the two: each unhide sets it, and FavoriteShopListFragment clears it through
 * setLoad.
 */
package com.mivolia.chulgabang.main.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.CustomFragmentPagerAdapter;
import com.mivolia.chulgabang.base.BaseFragment;

public class Favorite extends BaseFragment {

    private ViewPager fViewPager;
    private CustomFragmentPagerAdapter customFragmentPagerAdapter;
    /**
     * When true, onResume skips refreshFragment. It is set on each unhide and reset to false by
     * the shop list once a non-null list arrives.
     */
    private boolean load = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.favorite,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app.writeFirebaseScreen(activity,"추천메뉴선택",null);
        if(savedInstanceState == null) init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume while hidden is forwarded to onPause instead of refreshing the visible page.
        if(isHidden()){
            onPause();
        }else{
            if(!load) refreshFragment();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if (! hidden) {
            load = true;
            refreshFragment();
        }
    }

    /**
     * Position decides the flag because pages 1 and 2 hold the same class. For example, on page 2
     * with REFRESH_FAVORITE_HISTORY_CALL true, the flag is written false and the call-order list
     * is refetched; a false flag leaves the page untouched.
     */
    private void refreshFragment(){
        int position = fViewPager.getCurrentItem();
        Fragment fragment = customFragmentPagerAdapter.getItem(position);

        if(fragment instanceof FavoriteShopListFragment){
            if(sharedPreferences.getBoolean("REFRESH_FAVORITE",false)){
                editor.putBoolean("REFRESH_FAVORITE",false); editor.apply();
                ((FavoriteShopListFragment)fragment).refreshList();
            }
        }else if(fragment instanceof FavoriteHistoryFragment){
            if(position == 1 && sharedPreferences.getBoolean("REFRESH_FAVORITE_HISTORY_APP",false)){
                editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP",false); editor.apply();
                ((FavoriteHistoryFragment)fragment).refreshList();
            }else if(position == 2 && sharedPreferences.getBoolean("REFRESH_FAVORITE_HISTORY_CALL",false)){
                editor.putBoolean("REFRESH_FAVORITE_HISTORY_CALL",false); editor.apply();
                ((FavoriteHistoryFragment)fragment).refreshList();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void init() {
        customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager());
        customFragmentPagerAdapter.addFragment(new FavoriteShopListFragment(),getString(R.string.favorite_text1));
        // Both history pages get initStart false, so init fetches nothing; they first load when
        // their page is selected.
        customFragmentPagerAdapter.addFragment(FavoriteHistoryFragment.newInstance(0,false),getString(R.string.favorite_text2));
        customFragmentPagerAdapter.addFragment(FavoriteHistoryFragment.newInstance(1,false),getString(R.string.favorite_text3));

        fViewPager = view.findViewById(R.id.fViewPager);
        fViewPager.setAdapter(customFragmentPagerAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three children stay created
        // and keep their lists while swiping.
        fViewPager.setOffscreenPageLimit(2);

        TabLayout fTabLayout = view.findViewById(R.id.fTabLayout);
        fTabLayout.setupWithViewPager(fViewPager);
        fViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = customFragmentPagerAdapter.getItem(position);
                if(fragment instanceof FavoriteShopListFragment){
                    ((FavoriteShopListFragment)fragment).loadList();
                }else if(fragment instanceof FavoriteHistoryFragment){
                    ((FavoriteHistoryFragment)fragment).loadList();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        fTabLayout.getTabAt(0).select();
    }

    /**
     * FavoriteShopListFragment passes false after receiving a list, which lets the next onResume
     * run refreshFragment again.
     */
    public void setLoad(boolean load) {
        this.load = load;
    }
}
