/*
 * A RecyclerView adapter that shows at most ten recommended menu items as rows built from
 * category_recd_row, with an image loaded by Glide, the name, an optional description and the
 * price put into the won string. Tapping a row logs an analytics event with the store and menu
 * names. It then saves the tapped item and the store bundle on MainApplication, and only after
 * that starts NewMenuAdd.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class AdapterRecdList extends RecyclerView.Adapter{
    private Activity activity;
    private Context context;
    private List<MenuItem> items;
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon;
    private MainApplication app;

    public AdapterRecdList(Activity activity, Context context, List<MenuItem> items, StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        // The cast requires the activity's Application to be a MainApplication, or construction
        // fails with a ClassCastException.
        app = (MainApplication)(activity.getApplication());
        this.storeAndMenuCategoriesAndShortcutAndCoupon = storeAndMenuCategoriesAndShortcutAndCoupon;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.category_recd_row, viewGroup, false);
        return new AdapterRecdList.MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AdapterRecdList.MenuItemViewHolder menuItemViewHolder = (AdapterRecdList.MenuItemViewHolder) holder;
        // items is non-null here, because getItemCount returns 0 when it is null and no row is
        // bound then.
        final MenuItem menuItem = items.get(position);
        Glide.with(context).load(menuItem.getImagePath()).into(menuItemViewHolder.menuIcon);
        menuItemViewHolder.name.setText(menuItem.getName());

        // Both branches set the visibility because holders are recycled: a row hidden for an empty
        // description must be shown again when reused for an item that has one.
        if(ObjectUtils.isEmpty(menuItem.getDescription())) {
            menuItemViewHolder.description.setVisibility(View.GONE);
        }else {
            menuItemViewHolder.description.setVisibility(View.VISIBLE);
            menuItemViewHolder.description.setText(menuItem.getDescription());
        }
        // The price is turned into a string, grouped by the NumberFormat helper, and then put into
        // the won template with String.format.
        menuItemViewHolder.price.setText(String.format(context.getString(R.string.won), com.mivolia.chulgabang.commons.NumberFormat.getNumberFormat(String.valueOf(menuItem.getPrice()))));
        // The image is given the full parent width and a height from app.getHeightSize(333). This
        // is applied on every bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, app.getHeightSize(333));
        menuItemViewHolder.menuIcon.setLayoutParams(params);

        // A new listener is attached on each bind and captures the final menuItem, so a recycled
        // row opens the item it shows now, not the one it showed before.
        menuItemViewHolder.rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(Log.DEBUG, "bind() name = " + menuItem.getName());
                Bundle bundle = new Bundle();
                // getStore() must be non-null, or the tap throws before anything is saved or
                // started.
                bundle.putString("상점명", storeAndMenuCategoriesAndShortcutAndCoupon.getStore().getName());
                bundle.putString("메뉴명", menuItem.getName());
                app.writeFirebaseLog("추천메뉴선택", bundle);

                // The app object is written before startActivity, so the new screen is launched
                // only after both fields hold the tapped item and store.
                app.setMenuItem(menuItem);
                app.setStoreAndMenuCategoriesAndShortcutAndCoupon(storeAndMenuCategoriesAndShortcutAndCoupon);

                Intent intent = new Intent(context, NewMenuAdd.class);

                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is capped at ten, e.g. 25 items give 10 rows, 4 items give 4, and a null list
        // gives 0.
        int size = 0;
        if(items != null) {
            if(items.size() > 10) {
                size = 10;
            }else {
                size = items.size();
            }
        }
        return size;
    }

    /**
     * Looks up each child view once per inflated row, so later binds reuse the references.
     */
    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRoot;
        public ImageView menuIcon;
        public TextView name;
        public TextView description;
        public TextView price;

        public MenuItemViewHolder(View view) {
            super(view);
            rlRoot = (RelativeLayout)view.findViewById(R.id.rl_root);
            menuIcon = view.findViewById(R.id.menu_icon);
            name = view.findViewById(R.id.name);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
        }
    }
}
