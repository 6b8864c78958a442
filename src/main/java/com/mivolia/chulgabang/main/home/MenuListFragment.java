/*
 * Shows a store's menu inside the ShopInfo activity as an expandable list, or a random placeholder
 * image when the store has no menu categories. init reads the store data from the host activity,
 * puts an entry holding the store notice at the top, and picks one of two adapters by the category
 * version. Both adapters get the same expand and collapse handling, which collapses the app bar
 * and, on expand, scrolls the tapped category into view. init needs onCreateView to have set view
 * and the host to be a ShopInfo whose store data is already present.
 */
package com.mivolia.chulgabang.main.home;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterNewMenuList;
import com.mivolia.chulgabang.adapter.AdapterOldMenuList;
import com.mivolia.chulgabang.base.BaseFragment;
import com.mivolia.chulgabang.custom.LinearLayoutManagerWithSmoothScroller;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.menu.MenuCategory;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.log.Logger;

import java.util.List;
import java.util.Random;

public class MenuListFragment extends BaseFragment {

    private AdapterOldMenuList adapterOldMenuList;
    private AdapterNewMenuList adapterNewMenuList;
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private static final String CODE_RECD = "RECMD";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view field is what init searches with findViewById, so it must be set here
        // before init runs.
        view = inflater.inflate(R.layout.menu_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page restored with ShopInfo comes before the store is loaded again; ShopInfo sets it up
        // once the store has arrived.
        if(savedInstanceState == null)
            init();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void init(){
        // The cast throws if the host activity is not a ShopInfo, and shopData is used without a
        // null check, so the store must already be loaded.
        StoreAndMenuCategoriesAndShortcutAndCoupon shopData = ((ShopInfo) activity).getStoreInfo();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));
        // The app bar belongs to the activity's layout, not the fragment's, so it is looked up on
        // the activity.
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);

        List<MenuCategory> categoryList = shopData.getCategories();
        Logger.log(Log.DEBUG, "init() version = " + shopData.getCategoryVersion() + " size() = " + categoryList.size());


        // The size is checked before the notice entry is added, so a store with no categories
        // falls to the placeholder branch instead of showing only a notice.
        if(categoryList.size() > 0){
            String notice = shopData.getStore().getNotice();
            if(shopData.getCategoryVersion() == 1) {
                // The store notice is shown as the first entry of the list
                MenuCategory category = new MenuCategory();
                category.setName(notice);
                // Index 0 is the notice entry, so real categories start at parent position 1 in
                // the adapter.
                categoryList.add(0, category);
                adapterOldMenuList = new AdapterOldMenuList(activity, context, categoryList, shopData);
                recyclerView.setAdapter(adapterOldMenuList);
                adapterOldMenuList.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    public void onParentExpanded(int parentPosition) {
                        appBarLayout.setExpanded(false, true);
                        // getFlatParentPosition turns the parent index into a row position that
                        // counts expanded children; with parent 1 expanded to three items, parent
                        // 2 sits at row 5 (0, 1, then 2 to 4 for children).
                        recyclerView.smoothScrollToPosition(adapterOldMenuList.getFlatParentPosition(parentPosition));
                    }

                    @Override
                    public void onParentCollapsed(int parentPosition) {
                        // Collapsing only hides the app bar; the list is not scrolled.
                        appBarLayout.setExpanded(false, true);
                    }
                });
            }
            else {
                // Each category gets a leading item carrying its description
                for (MenuCategory category : categoryList) {
                    // This loop runs before the notice entry is added, so the notice never gets a
                    // description item; categories with 3 and 2 items become 4 and 3, then the
                    // notice makes three categories in all.
                    MenuItem description = new MenuItem();
                    description.setDescription(category.getDescription());
                    category.getItems().add(0, description);
                }
                MenuCategory category = new MenuCategory();
                category.setName(notice);
                categoryList.add(0, category);

                Logger.log(Log.DEBUG, "init() size = " + categoryList.size());
                // Any version other than 1, including 0 or 2, takes this branch.
                adapterNewMenuList = new AdapterNewMenuList(activity, context, categoryList, shopData);
                recyclerView.setAdapter(adapterNewMenuList);
                adapterNewMenuList.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    public void onParentExpanded(int parentPosition) {
                        appBarLayout.setExpanded(false, true);
                        recyclerView.smoothScrollToPosition(adapterNewMenuList.getFlatParentPosition(parentPosition));
                    }

                    @Override
                    public void onParentCollapsed(int parentPosition) {
                        appBarLayout.setExpanded(false, true);
                    }
                });
            }
        }
        else{
            // No menu: show one of the placeholder images at random
            recyclerView.setVisibility(View.GONE);
            // The scroll view holding the placeholder image replaces the hidden list.
            view.findViewById(R.id.nestedScrollView).setVisibility(View.VISIBLE);
            // nextInt(5) gives 0 to 4, so index 4 reaches the final else and each of the five
            // images is equally likely.
            int index = new Random().nextInt(5);
            int resourceId;
            if(index == 0)
                resourceId = R.drawable.freeshop_menu_1;
            else if(index == 1)
                resourceId = R.drawable.freeshop_menu_2;
            else if(index == 2)
                resourceId = R.drawable.freeshop_menu_3;
            else if(index == 3)
                resourceId = R.drawable.freeshop_menu_4;
            else
                resourceId = R.drawable.freeshop_menu_5;
            ((ImageView)view.findViewById(R.id.imageView)).setImageResource(resourceId);
        }
    }
}
