/*
 * Shows menu categories as expandable RecyclerView rows, with their menu items as child rows,
 * using the expandable recycler adapter library. The category at position 0 is drawn as a notice
 * banner, and every later one as a collapsible row whose arrow follows its expansion. Tapping an
 * item puts that item and the store response on MainApplication and then starts OldMenuAdd with an
 * intent that has no extras. Expansion changes are copied back into the MenuCategory objects, and
 * getFlatParentPosition reads those flags to turn a category index into an adapter position.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.mivolia.chulgabang.MainApplication;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.custom.CTextView;
import com.mivolia.chulgabang.entity.response.store.StoreAndMenuCategoriesAndShortcutAndCoupon;
import com.mivolia.chulgabang.entity.store.menu.MenuCategory;
import com.mivolia.chulgabang.entity.store.menu.MenuItem;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.OldMenuAdd;

import java.util.List;

public class AdapterOldMenuList extends ExpandableRecyclerAdapter<MenuCategory, MenuItem, AdapterOldMenuList.MenuCategoryViewHolder, AdapterOldMenuList.MenuItemViewHolder> implements View.OnClickListener {
    private LayoutInflater mInflator;
    private Activity activity;
    private Context context;
    /**
     * The same list handed to the superclass; expansion flags written into its elements by
     * MenuCategoryViewHolder.onClick are what getFlatParentPosition reads.
     */
    private List<MenuCategory> menuCategories;
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon;
    /**
     * Parent and child view types must stay distinct values, because isParentViewType tells parent
     * rows from child rows by the type number alone.
     */
    private static final int PARENT_NOTICE = 0; // 상단 배달안내용
    private static final int PARENT_ITEM = 1; // 일반 카테고리
    private static final int CHILD_NORMAL = 3; // 자식 기본뷰

    public AdapterOldMenuList(Activity activity, Context context, @NonNull List<MenuCategory> menuCategories, StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon) {
        super(menuCategories);
        this.menuCategories = menuCategories;
        this.activity = activity;
        this.context = context;
        this.storeAndMenuCategoriesAndShortcutAndCoupon = storeAndMenuCategoriesAndShortcutAndCoupon;
        mInflator = LayoutInflater.from(context);
    }

    /**
     * v is an item row root whose tag was set to its MenuItem in MenuItemViewHolder.bind; both
     * application setters must run before startActivity because the intent itself carries nothing.
     */
    @Override
    public void onClick(View v) {
        MenuItem menuItem = (MenuItem) v.getTag();
        ((MainApplication) activity.getApplication()).setMenuItem(menuItem);
        ((MainApplication) activity.getApplication()).setStoreAndMenuCategoriesAndShortcutAndCoupon(storeAndMenuCategoriesAndShortcutAndCoupon);
        activity.startActivity(new Intent(context, OldMenuAdd.class));
    }

    @NonNull
    @Override
    public MenuCategoryViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View view = null;
        switch (viewType)
        {
            case PARENT_ITEM:
                view = mInflator.inflate(R.layout.menu_category_old_view, parentViewGroup, false);
                break;
            // Anything other than PARENT_ITEM, which in practice is PARENT_NOTICE, gets the notice
            // layout.
            default:
                view = mInflator.inflate(R.layout.menu_category_notice, parentViewGroup, false);
                break;
        }

        return new MenuCategoryViewHolder(view);
    }

    @NonNull
    @Override
    public AdapterOldMenuList.MenuItemViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View view = mInflator.inflate(R.layout.menu_item_old_view, childViewGroup, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull MenuCategoryViewHolder parentViewHolder, int parentPosition, @NonNull MenuCategory parent) {
        parentViewHolder.bind(parent);
    }

    @Override
    public void onBindChildViewHolder(@NonNull MenuItemViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull MenuItem child) {
        childViewHolder.bind(child);
    }

    /**
     * Only the first category is the notice row; with four categories the parent types are 0, 1,
     * 1, 1.
     */
    @Override
    public int getParentViewType(int parentPosition) {
        int viewType = 0;
        if (parentPosition == 0)
        {
            viewType = PARENT_NOTICE;
        }
        else
        {
            viewType = PARENT_ITEM;
        }

        return viewType;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return super.getItemViewType(flatPosition);
    }

    /**
     * Every menu item uses the single child layout, whatever its parent.
     */
    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        return CHILD_NORMAL;
    }

    /**
     * The library uses this to split flat rows into parents and children, so it must accept
     * exactly the two parent constants and reject CHILD_NORMAL.
     */
    @Override
    public boolean isParentViewType(int viewType) {
        if(viewType == PARENT_NOTICE || viewType == PARENT_ITEM)
        {
            return true;
        }
        return false;
    }

    /**
     * Linear search comparing getSeq() with ==; if nothing matches, the result stays 0, so the
     * notice category at index 0 is returned.
     */
    private int getMenuCategoryIndex(MenuCategory menuCategory)
    {
        int index = 0;
        for(int i = 0; i < menuCategories.size(); i++)
        {
            if(menuCategories.get(i).getSeq() == menuCategory.getSeq())
            {
                index = i;
                break;
            }
        }

        return index;
    }

    // Flat adapter position of a parent, counting the children of expanded parents before it
    public int getFlatParentPosition(int parentPosition)
    {
        // Each earlier parent adds one row plus its item count when expanded; for example,
        // category 0 expanded with 2 items and category 1 collapsed give position 4 for
        // parentPosition 2 (1+2, then +1).
        int position = 0;
        for(int i = 0; i < parentPosition; i++)
        {
            position++;
            if(menuCategories.get(i).isExpanded())
            {
                position += menuCategories.get(i).getItems().size();
            }
        }

        return position;
    }

    public class MenuCategoryViewHolder extends ParentViewHolder {
        private TextView tvName;
        private ImageView ivArrow;
        private TextView tvNotice;
        private LinearLayout llAlert;
        /**
         * Set in bind so that onClick can find this row's index in menuCategories.
         */
        private MenuCategory category;

        public MenuCategoryViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            tvNotice = (TextView) itemView.findViewById(R.id.tv_notice);
            llAlert = (LinearLayout) itemView.findViewById(R.id.ll_alert);
        }

        @Override
        public void onClick(View v) {
            // The library's click handling toggles expansion first, so isExpanded() below already
            // reports the new state.
            super.onClick(v);

            try {
                int type = getItemViewType();
                if (type == PARENT_ITEM)
                {
                    // Only normal category rows record their state; the notice row's flag is never
                    // written here.
                    boolean expanded = isExpanded();
                    int parentPosition = getMenuCategoryIndex(category);
                    menuCategories.get(parentPosition).setExpanded(expanded);
                    ivArrow.setSelected(expanded);
                }
            }
            catch(Exception e)
            {
                Logger.log(Log.DEBUG, "setExpanded() e = " + e.getMessage());
            }
        }

        public void bind(MenuCategory category) {
            this.category = category;
            int type = getItemViewType();
            if (type == PARENT_ITEM)
            {
                String name = category.getName();
                tvName.setText(name);
                ivArrow.setSelected(isExpanded());
            }
            else
            {
                String notice = category.getName();
                if(!ObjectUtils.isEmpty(notice)) {
                    tvNotice.setText(notice);
                    llAlert.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The row root sends clicks to the adapter's onClick, which reads the MenuItem from the tag
     * set at the end of bind.
     */
    public class MenuItemViewHolder extends ChildViewHolder {
        private LinearLayout root;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvPrice;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            // The cast requires tv_name in menu_item_old_view to be a CTextView, otherwise
            // construction throws ClassCastException.
            tvName = (CTextView) itemView.findViewById(R.id.tv_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_total_price);

            root.setOnClickListener(AdapterOldMenuList.this);
        }

        public void bind(MenuItem menuItem) {

            String content = menuItem.getContent();
            String name = menuItem.getName();
            tvName.setText(name);
            tvContent.setText(content);
            tvContent.setVisibility(ObjectUtils.isEmpty(content) == true ? View.GONE : View.VISIBLE);

            // Items whose option selects are non-null show a price range, minimum then a line
            // break and "~" then maximum, each formatted through NumberFormat and the won string;
            // other items show their single price.
            if(menuItem.getMenuItemSelects().getSelects() != null)
            {
                String newMinPrice = String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItem.getMinPrice())));
                String newMaxPrice = String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItem.getMaxPrice())));
                tvPrice.setText(newMinPrice + "\n" + "~" + newMaxPrice);
            }
            else
            {
                String price = String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItem.getPrice())));
                tvPrice.setText(price);
            }

            // The adapter's onClick depends on this tag; without it the cast there would yield
            // null.
            root.setTag(menuItem);
        }
    }
}
