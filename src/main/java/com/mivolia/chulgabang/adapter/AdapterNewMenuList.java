/*
 * Builds a store's expandable menu. The first parent row is a notice, a category whose code is
 * RECMD becomes a recommendation block with its own two-column grid, and every other category is a
 * collapsible header whose children are a description row followed by priced menu items.
 * getParentViewType and getChildViewType pick the layout for each position, and the view holders
 * bind by that same type. Tapping a priced item stores it and the store response in
 * MainApplication, then opens NewMenuAdd. Expansion state is copied into each MenuCategory so
 * getFlatParentPosition can convert a category index into a position in the flattened list.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mivolia.chulgabang.main.home.NewMenuAdd;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;

public class AdapterNewMenuList extends ExpandableRecyclerAdapter<MenuCategory, MenuItem, AdapterNewMenuList.MenuCategoryViewHolder, AdapterNewMenuList.MenuItemViewHolder> implements View.OnClickListener {
    /**
     * Compared with MenuCategory.getCode() to recognise the recommendation category.
     */
    private static final String CODE_RECD = "RECMD";

    /**
     * Parent types 0–2 and child types 3–5 must stay distinct, because isParentViewType tells the
     * two apart by value alone.
     */
    private static final int PARENT_NOTICE = 0;
    private static final int PARENT_RECD = 1;
    private static final int PARENT_ITEM = 2;

    private static final int CHILD_NORMAL = 3;
    private static final int CHILD_DESCRIPTION = 4;
    private static final int CHILD_RECD = 5;

    private LayoutInflater mInflator;
    private Context context;
    private Activity activity;
    private MainApplication app;
    /**
     * Handed unchanged to MainApplication and to AdapterRecdList so the item screens get the same
     * store data.
     */
    private StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon;

    /**
     * The same list given to the base adapter, so index i here is parent position i there.
     */
    private List<MenuCategory> menuCategories = null;

    public AdapterNewMenuList(Activity activity, Context context, @NonNull List<MenuCategory> menuCategories, StoreAndMenuCategoriesAndShortcutAndCoupon storeAndMenuCategoriesAndShortcutAndCoupon) {
        super(menuCategories);
        this.menuCategories = menuCategories;
        this.activity = activity;
        this.context = context;
        app = (MainApplication) activity.getApplication();
        this.storeAndMenuCategoriesAndShortcutAndCoupon = storeAndMenuCategoriesAndShortcutAndCoupon;
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public void onClick(View v) {
        // Only MenuItemViewHolder.bind for normal rows sets a MenuItem tag on root.
        MenuItem menuItem = (MenuItem) v.getTag();
        // A category's description row has no tag and opens nothing.
        if (menuItem == null) {
            return;
        }
        ((MainApplication) activity.getApplication()).setMenuItem(menuItem);
        ((MainApplication) activity.getApplication()).setStoreAndMenuCategoriesAndShortcutAndCoupon(storeAndMenuCategoriesAndShortcutAndCoupon);
        // NewMenuAdd gets no extras; it receives the item and store data through the application
        // fields set just above, which must be filled before it starts.
        Intent intent = new Intent(context, NewMenuAdd.class);
        activity.startActivity(intent);
    }

    /**
     * One holder class serves all three parent layouts; views absent from the inflated layout stay
     * null, so each branch of bind touches only the views of its own type.
     */
    public class MenuCategoryViewHolder extends ParentViewHolder {

        private MenuCategory category;
        private TextView tvName;
        private TextView tvItemCount;
        private ImageView ivArrow;
        private TextView tvAd;
        private LinearLayout llRecdRoot;

        private TextView tvNotice;
        private LinearLayout llAlert;
        private RecyclerView recyclerView;
        private AdapterRecdList adapterRecdList;
        private AdapterRecdPager adapterRecdPager;

        public MenuCategoryViewHolder(View itemView) {
            super(itemView);
            llRecdRoot = itemView.findViewById(R.id.ll_recd_root);
            tvAd = itemView.findViewById(R.id.tv_ad);

            tvName = itemView.findViewById(R.id.tv_name);
            tvItemCount = itemView.findViewById(R.id.tv_item_count);
            ivArrow = itemView.findViewById(R.id.iv_arrow);

            tvNotice = itemView.findViewById(R.id.tv_notice);
            llAlert = itemView.findViewById(R.id.ll_alert);
            recyclerView = itemView.findViewById(R.id.recyclerView);

        }

        @Override
        public void onClick(View v) {
            // The base class toggles expansion first, so isExpanded() below already holds the new
            // state; it is written back to the matching MenuCategory and to the arrow's selected
            // state. Only PARENT_ITEM rows do this, and any failure is logged at debug level and
            // swallowed.
            super.onClick(v);
            try {
                if (getItemViewType() == PARENT_ITEM) {

                    boolean expanded = isExpanded();

                    // category is the one stored by the most recent bind of this holder.
                    int index = getMenuCategoryIndex(category);

                    menuCategories.get(index).setExpanded(expanded);

                    ivArrow.setSelected(expanded);
                }
            } catch (Exception e) {
                Logger.log(Log.DEBUG, "setExpanded() e = " + e.getMessage());
            }
        }

        public void bind(final MenuCategory mc) {

            category = mc;
            if (getItemViewType() == PARENT_ITEM) {
                tvName.setText(mc.getName());
                // The count is wrapped in parentheses, so 12 items show "(12)".
                tvItemCount.setText("(" + mc.getItemCount() + ")");
                ivArrow.setSelected(isExpanded());
            } else if (getItemViewType() == PARENT_NOTICE) {
                // The alert is shown only for a non-empty notice; otherwise its visibility is left
                // as the layout defines it.
                if (!ObjectUtils.isEmpty(mc.getName())) {
                    tvNotice.setText(mc.getName());
                    llAlert.setVisibility(View.VISIBLE);
                }
            } else if (getItemViewType() == PARENT_RECD) {
                // An empty recommendation block is hidden and given 0×0 layout params so it takes
                // no space in the list.
                if (ObjectUtils.isEmpty(mc) || ObjectUtils.isEmpty(mc.getItems())) {
                    llRecdRoot.setVisibility(View.GONE);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, 0);
                    llRecdRoot.setLayoutParams(ll);
                } else {
                    // Tapping the ad label shows a tooltip anchored below it with the
                    // recommendation message.
                    tvAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            Tooltip.make(activity,
                                    new Tooltip.Builder(101)
                                            .withStyleId(R.style.ToolTipLayoutCustomStyle)
                                            .anchor(tvAd, Tooltip.Gravity.BOTTOM)
                                            .closePolicy(new Tooltip.ClosePolicy()
                                                    .insidePolicy(true, false)
                                                    .outsidePolicy(true, false), 4000)
                                            .activateDelay(700)
                                            .showDelay(200)
                                            .text(context.getString(R.string.shop_info_recd_msg))
                                            .withArrow(true)
                                            .withOverlay(true)
                                            .build()
                            ).show();
                        }
                    });
                    // A first entry with an empty name is dropped; this edits mc's own item list,
                    // so the removal persists in the category data and the next entry is checked
                    // on the next bind.
                    if (ObjectUtils.isEmpty(mc.getItems().get(0).getName()))
                        mc.getItems().remove(0);
                    // A new AdapterRecdList is built on every bind; nested scrolling is turned off
                    // so the grid moves with the outer list instead of scrolling on its own.
                    adapterRecdList = new AdapterRecdList(activity, context, mc.getItems(), storeAndMenuCategoriesAndShortcutAndCoupon);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(adapterRecdList);
                }
            }
        }
    }

    /**
     * One holder serves all child layouts; only CHILD_NORMAL and CHILD_DESCRIPTION are bound, and
     * CHILD_RECD rows use an empty layout and bind nothing.
     */
    public class MenuItemViewHolder extends ChildViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private CTextView tvDescription;
        private LinearLayout root;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvDescription = itemView.findViewById(R.id.tv_description);

            // The listener is attached once here; the adapter's onClick decides from the tag
            // whether the row opens anything.
            root.setOnClickListener(AdapterNewMenuList.this);
        }

        public void bind(MenuItem mi) {

            if (getItemViewType() == CHILD_NORMAL) {
                String description = mi.getDescription();
                tvName.setText(mi.getName());
                tvDescription.setText(description);
                tvDescription.setVisibility(ObjectUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                // The price is grouped by NumberFormat and inserted into the won format string.
                tvPrice.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(mi.getPrice()))));
                root.setTag(mi);
            } else if (getItemViewType() == CHILD_DESCRIPTION) {
                // A category without description text hides its description row entirely.
                if (ObjectUtils.isEmpty(mi.getDescription())) {
                    root.setVisibility(View.GONE);
                } else {
                    root.setVisibility(View.VISIBLE);
                    tvDescription.setText(mi.getDescription());
                }

            }
        }
    }

    @Override
    @NonNull
    public MenuCategoryViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case PARENT_NOTICE:
                view = mInflator.inflate(R.layout.menu_category_notice, parentViewGroup, false);
                break;
            case PARENT_RECD:
                view = mInflator.inflate(R.layout.menu_category_recd, parentViewGroup, false);
                break;
            // Covers PARENT_ITEM.
            default:
                view = mInflator.inflate(R.layout.menu_category_new_view, parentViewGroup, false);
                break;
        }

        return new MenuCategoryViewHolder(view);
    }

    @Override
    @NonNull
    public MenuItemViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case CHILD_DESCRIPTION:
                view = mInflator.inflate(R.layout.menu_item_description, childViewGroup, false);
                break;
            case CHILD_RECD:
                view = mInflator.inflate(R.layout.menu_item_empty_view, childViewGroup, false);
                break;
            default: // CHILD_NORMAL
                view = mInflator.inflate(R.layout.menu_item_new_view, childViewGroup, false);
                break;
        }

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

    @Override
    public int getParentViewType(int parentPosition) {
        // Position 0 is always the notice regardless of its code; any other category is RECMD or a
        // normal item category by its code.
        int viewType = PARENT_ITEM;
        if (parentPosition == 0) {
            viewType = PARENT_NOTICE;
        } else {
            MenuCategory mc = menuCategories.get(parentPosition);
            viewType = mc.getCode().equals(CODE_RECD) ? PARENT_RECD : PARENT_ITEM;
        }

        return viewType;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return super.getItemViewType(flatPosition);
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        int viewType = CHILD_NORMAL;
        // Children take the recommendation type from their parent; under every other parent,
        // including the notice, child 0 is the description row and the rest are priced items.
        int parentViewType = getParentViewType(parentPosition);
        if (parentViewType == PARENT_RECD) {
            viewType = CHILD_RECD;
        } else {
            if (childPosition == 0) {
                viewType = CHILD_DESCRIPTION;
            } else {
                viewType = CHILD_NORMAL;
            }
        }

        return viewType;
    }

    @Override
    public boolean isParentViewType(int viewType) {
        // Only the three parent constants count as parents; this is what separates parent types
        // from child types when views are created.
        switch (viewType) {
            case PARENT_NOTICE:
            case PARENT_RECD:
            case PARENT_ITEM:
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches by seq and returns the first hit; with no match it falls back to 0, the notice
     * position.
     */
    private int getMenuCategoryIndex(MenuCategory category) {
        int ret = 0;

        for (int i = 0; i < menuCategories.size(); i++) {
            if (menuCategories.get(i).getSeq() == category.getSeq()) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Counts one row for each preceding category plus its children when that category is marked
     * expanded. For example, with category 0 collapsed and category 1 expanded with 3 items, i = 2
     * gives 1 + (1 + 3) = 5. The result depends on the flags set by MenuCategoryViewHolder.onClick
     * being current.
     */
    public int getFlatParentPosition(int i) {
        int ret = 0;
        for (int j = 0; j < i; j++) {
            ret++;
            if (menuCategories.get(j).isExpanded()) {
                ret = ret + menuCategories.get(j).getItems().size();
            }
        }
        return ret;
    }


}
