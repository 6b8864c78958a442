/*
 * Renders cart basket entries as rows and sends their button presses to Cart. A null entry in
 * items marks an add-menu button row, and every non-null OrderBasket gets a content row. A content
 * row shows either a merged old-style option string, or a nested AdapterBasketOptionList built
 * from the required pairs followed by the optional pairs. The minus, plus and delete buttons store
 * the row position in their tag and share this adapter's onClick, which looks up the basket seq
 * and asks Cart to update or delete it. This class never edits items itself, so the shown counts
 * change only when the owner rebinds.
 */
package com.mivolia.chulgabang.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.order.OrderBasket;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;
import com.mivolia.chulgabang.main.cart.Cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterBasketList extends RecyclerView.Adapter implements View.OnClickListener {

    private Activity activity;
    private Cart cart;
    private Context context;
    private List<OrderBasket> items;

    private static final int VIEW_BUTTON = 0;
    private static final int VIEW_ITEM = 1;

    public AdapterBasketList(Activity activity, Cart cart, Context context, List<OrderBasket> items) {
        this.activity = activity;
        this.cart = cart;
        this.context = context;
        this.items = items;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerOption;
        public LinearLayout llOldOption;
        public LinearLayout llNewOption;
        public TextView tvMenuName;
        public TextView tvOldOptionName;
        public TextView tvCount;
        public TextView tvMenuTotalPrice;
        public TextView tvMenuPrice;
        public ImageButton ibMinus;
        public ImageButton ibPlus;
        public ImageButton ibDelete;

        public ContentViewHolder(View view) {
            super(view);
            recyclerOption = (RecyclerView) view.findViewById(R.id.recycler_option);
            llOldOption = (LinearLayout) view.findViewById(R.id.ll_old_option);
            llNewOption = (LinearLayout) view.findViewById(R.id.ll_new_option);
            tvMenuName = (TextView) view.findViewById(R.id.tv_menu_name);
            tvOldOptionName = (TextView) view.findViewById(R.id.tv_old_option_name);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
            tvMenuTotalPrice = (TextView) view.findViewById(R.id.tv_menu_total_price);
            tvMenuPrice = (TextView) view.findViewById(R.id.tv_menu_price);
            ibMinus = (ImageButton) view.findViewById(R.id.ib_minus);
            ibPlus = (ImageButton) view.findViewById(R.id.ib_plus);
            ibDelete = (ImageButton) view.findViewById(R.id.ib_delete);
        }
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llAddMenu;

        public ButtonViewHolder(View view) {
            super(view);
            llAddMenu = (LinearLayout) view.findViewById(R.id.ll_add_menu);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // An unknown view type falls through from default into VIEW_BUTTON, so it gets the button
        // layout.
        switch (viewType) {
            case VIEW_ITEM :
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
                viewHolder = new ContentViewHolder(v);
                break;
            default:
            case VIEW_BUTTON:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row_last, parent, false);
                viewHolder = new ButtonViewHolder(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends on whether the entry is null. For items [A, B, null] this gives
        // two basket rows and then one add-menu row. It only runs when getItemCount is above zero,
        // so items is non-null here.
        return items.get(position) != null ? VIEW_ITEM : VIEW_BUTTON;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch is by holder class, which matches the view type chosen in onCreateViewHolder.
        if(viewHolder instanceof ContentViewHolder) {
            onBindBasicItemView((ContentViewHolder)viewHolder, position);
        } else { // ButtonViewHolder
            ButtonViewHolder vh = (ButtonViewHolder) viewHolder;
            // The listener is set again on each bind, replacing any listener a recycled holder
            // carried.
            vh.llAddMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cart.goShopInfo();
                }
            });
        }
    }

    public void onBindBasicItemView(ContentViewHolder v, int position) {
        OrderBasket o = items.get(position);
        // The unit count and unit price are read before the branch because both row styles use
        // them for the count and total.
        int count = o.getUnitCount();
        int price = o.getUnitPrice();

        if(o.isOldMenu()) {
            String select = o.getSelect();
            String option = o.getOption();
            String mergeOption = "";

            // Merge rule: with both values the result is "select / option"; with only one, that
            // value is used; with neither, the result is empty and the text view is hidden.
            if(!ObjectUtils.isEmpty(select)){
                if(!ObjectUtils.isEmpty(option)){
                    mergeOption = select + " / " + option;
                } else {
                    mergeOption = select;
                }
            } else{
                if(!ObjectUtils.isEmpty(option)){
                    mergeOption = option;
                } else {
                    mergeOption = "";
                }
            }
            v.tvOldOptionName.setText(mergeOption);
            v.tvOldOptionName.setVisibility(!ObjectUtils.isEmpty(mergeOption)? View.VISIBLE : View.GONE);
            v.llOldOption.setVisibility(View.VISIBLE);
            v.llNewOption.setVisibility(View.GONE);
        } else {

            // Flattens every map in the required pairs, and then the optional pairs, into one
            // list, keeping the required pairs first.
            List<MenuItemOptionPair> menuItemOptionPairs = new ArrayList<MenuItemOptionPair>();

            // required
            if(!ObjectUtils.isEmpty(o.getRequired())) {
                List<Map<String, List<MenuItemOptionPair>>> pairs = o.getRequired().getPairs();
                for(Map<String, List<MenuItemOptionPair>> required : pairs) {
                    for(String key : required.keySet()){
                        List<MenuItemOptionPair> addPairs = required.get(key);
                        for(MenuItemOptionPair menuItemOptionPair : addPairs){
                            // Marks the shared pair objects so the nested adapter can choose the
                            // price format; optional pairs are marked false below.
                            menuItemOptionPair.setRequired(true);
                            menuItemOptionPairs.add(menuItemOptionPair);
                        }
                    }
                }
            }

            // optional
            if(!ObjectUtils.isEmpty(o.getOptional())) {
                List<Map<String, List<MenuItemOptionPair>>> pairs = o.getOptional().getPairs();
                for(Map<String, List<MenuItemOptionPair>> optional : pairs) {
                    for(String key : optional.keySet()){
                        List<MenuItemOptionPair> addPairs = optional.get(key);
                        for(MenuItemOptionPair menuItemOptionPair : addPairs){
                            menuItemOptionPair.setRequired(false);
                            menuItemOptionPairs.add(menuItemOptionPair);
                        }
                    }
                }
            }

            // Recycler View
            v.recyclerOption.setLayoutManager(new LinearLayoutManager(context));
            // A new nested adapter and layout manager are attached on every bind, so the option
            // list always reflects this row's entry.
            v.recyclerOption.setAdapter(new AdapterBasketOptionList(context, menuItemOptionPairs));

            v.llOldOption.setVisibility(View.GONE);
            v.llNewOption.setVisibility(View.VISIBLE);

            // Only new-style rows show the menu's base price, formatted as a number inside the
            // R.string.won pattern.
            v.tvMenuPrice.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(o.getMenuPrice()))));
        }

        v.tvMenuName.setText(o.getName());
        v.tvCount.setText(String.valueOf(count));

        // The total is the unit count times the unit price in int arithmetic; for example 3 × 4500
        // gives 13500, which is then formatted for display.
        v.tvMenuTotalPrice.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(count * price))));

        // Each button stores its position as a tag so that the single shared onClick can find the
        // basket entry.
        v.ibMinus.setTag(position);
        v.ibPlus.setTag(position);
        v.ibDelete.setTag(position);

        v.ibMinus.setOnClickListener(this);
        v.ibPlus.setOnClickListener(this);
        v.ibDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Reads the position tag back by parsing its string form, then looks up that entry's seq
        // and current count.
        int position = Integer.parseInt(view.getTag().toString());
        OrderBasket o = items.get(position);
        long seq = o.getSeq();
        int count = o.getUnitCount();

        switch (view.getId()) {

            case R.id.ib_delete :
                cart.callBasketDelete(seq);
                break;
            case R.id.ib_minus :
                // Minus only acts while the count is above 1, so it never goes below 1; removing
                // the entry uses the delete button.
                if(count > 1) {
                    cart.callBasketUpdateCount(seq, o.getUnitCount() -1);
                }
                break;
            case R.id.ib_plus :
                // Plus only acts below 99, so this button caps the count at 99.
                if(count < 99) {
                    cart.callBasketUpdateCount(seq, o.getUnitCount() +1);
                }
                break;
        }
    }
}
