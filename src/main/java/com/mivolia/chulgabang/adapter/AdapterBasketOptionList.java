/*
 * Lists the option pairs of one basket entry inside a cart row, using the flattened list that
 * AdapterBasketList builds. Each row shows the option name and its price. Required options use the
 * plain price format, and optional ones use the add-on price format.
 */
package com.mivolia.chulgabang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.commons.NumberFormat;
import com.mivolia.chulgabang.entity.store.menu.MenuItemOptionPair;

import java.util.List;

public class AdapterBasketOptionList extends RecyclerView.Adapter {

    private Context context;
    List<MenuItemOptionPair> menuItemOptionPairs;

    public AdapterBasketOptionList(Context context, List<MenuItemOptionPair> menuItemOptionPairs) {

        this.context = context;
        this.menuItemOptionPairs = menuItemOptionPairs;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView optionName;
        public TextView optionPrice;

        public ViewHolder(View view) {
            super(view);
            optionName = (TextView) view.findViewById(R.id.option_name);
            optionPrice = (TextView) view.findViewById(R.id.option_price);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_option_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder vh = (ViewHolder) holder;
        MenuItemOptionPair menuItemOptionPair = menuItemOptionPairs.get(position);
        vh.optionName.setText(menuItemOptionPair.getName());
        // The required flag is set by AdapterBasketList before this adapter is created; it chooses
        // R.string.won for required pairs and R.string.plus_won for optional ones.
        if(menuItemOptionPair.isRequired()) {
            vh.optionPrice.setText(String.format(context.getString(R.string.won), NumberFormat.getNumberFormat(String.valueOf(menuItemOptionPair.getPrice()))));
        } else {
            vh.optionPrice.setText(String.format(context.getString(R.string.plus_won), NumberFormat.getNumberFormat(String.valueOf(menuItemOptionPair.getPrice()))));
        }
    }

    @Override
    public int getItemCount() {

        // The list must be non-null here; AdapterBasketList always passes a newly built list,
        // which may be empty.
        return menuItemOptionPairs.size();
    }
}
