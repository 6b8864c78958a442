/*
 * A ViewPager adapter that shows every recommended menu item as a page from the same
 * category_recd_row layout as the list adapter. getPageWidth makes each page take 65% of the pager
 * width. instantiateItem inflates a page, attaches it, records it by position and binds it, and
 * destroyItem removes it. A tap logs the analytics event, saves the item and store bundle on
 * MainApplication, and starts NewMenuAdd, as the list adapter does.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.NewMenuAdd;

import java.util.List;

public class AdapterRecdPager extends PagerAdapter {
    private Activity activity;
    private Context context;
    private List<MenuItem> items;
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon;
    private MainApplication app;

    /**
     * Holds the page view currently built for each position. instantiateItem adds the entry and
     * destroyItem removes it.
     */
    private SparseArray<View> views = new SparseArray<>();

    public AdapterRecdPager(Activity activity, Context context, List<MenuItem> items, StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        app = (MainApplication)(activity.getApplication());
        this.storeAndMenuCategoriesAndShortcutAndCoupon = storeAndMenuCategoriesAndShortcutAndCoupon;
    }

    @Override
    public int getCount() {
        // There is no null check or cap here, so items must be non-null, and every item in it
        // becomes a page.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key object, so a plain identity
        // check is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.category_recd_row, container, false);

        // The page must be added to the container here, because the pager only lays out views that
        // instantiateItem attached.
        container.addView(view);
        views.put(position, view);

        bind(items.get(position), view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        views.remove(position);
    }

    /**
     * 0.65f means a 1000px-wide pager shows a 650px page, leaving 350px for the next page.
     */
    public float getPageWidth(int position) {
        return 0.65f;
    }

    /**
     * There is no view holder, so the children are found again on each call. Each call gets a
     * newly inflated page, so no earlier state carries over.
     */
    private void bind(final MenuItem menuItem, View view) {
        RelativeLayout rlRoot = (RelativeLayout)view.findViewById(R.id.rl_root);
        ImageView menuIcon = (ImageView)view.findViewById(R.id.menu_icon);
        TextView name = (TextView)view.findViewById(R.id.name);
        TextView description = (TextView)view.findViewById(R.id.description);
        TextView price = (TextView)view.findViewById(R.id.price);
        Glide.with(context).load(menuItem.getImagePath()).into(menuIcon);
        name.setText(menuItem.getName());

        // The page is newly inflated, so the description keeps its layout visibility, and only the
        // empty case changes it.
        if(ObjectUtils.isEmpty(menuItem.getDescription())) {
            description.setVisibility(View.GONE);
        }else {
            description.setText(menuItem.getDescription());
        }
        price.setText(String.format(context.getString(R.string.won), com.mivolia.chulgabang.commons.NumberFormat.getNumberFormat(String.valueOf(menuItem.getPrice()))));
        // The page image uses getHeightSize(444), taller than the 333 used by the list rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, app.getHeightSize(444));
        menuIcon.setLayoutParams(params);

        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(Log.DEBUG, "bind() name = " + menuItem.getName());
                Bundle bundle = new Bundle();
                bundle.putString("상점명", storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getName());
                bundle.putString("메뉴명", menuItem.getName());
                app.writeFirebaseLog("추천메뉴선택", bundle);
                app.setMenuItem(menuItem);
                app.setStoreAndMenuCategoriesAndShortcutAndCoupon(storeAndMenuCategoriesAndShortcutAndCoupon);

                Intent intent = new Intent(context, NewMenuAdd.class);
                activity.startActivity(intent);
            }
        });
    }
}
