/*
 * Lists the current store's extra delivery prices and returns the one the user picks to the
 * calling activity. init copies the store's price pairs into DeliveryPrice items for the adapter.
 * choicePrice sends the chosen price back as an int extra named "price" with RESULT_OK and then
 * closes the screen.
 */
package com.mivolia.chulgabang.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.adapter.AdapterDeliveryPrice;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.entity.store.DeliveryPrice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeliveryPriceList extends BaseAppCompatActivity {

    /**
     * Filled once in init from the store's price map and shared with the adapter.
     */
    private List<DeliveryPrice> deliveryPrices = new ArrayList<>();
    private RecyclerView recyclerDelivery;
    private AdapterDeliveryPrice adapterDeliveryPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_price);

        init();
    }

    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.order_info_text26);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 배달 가격 리스트 SET
        if(app.getStore().getDeliveryInfo() != null) {
            Map<Integer, String> deliveryPrice =
                    app.getStore().getDeliveryInfo().getExtraDelvPriceFreeForm().getPairs();
            // Each map entry becomes one DeliveryPrice of integer key and string value. The order
            // shown follows the map's keySet iteration order.
            for( Integer key : deliveryPrice.keySet() ) {
                deliveryPrices.add(new DeliveryPrice(key, deliveryPrice.get(key)));
            }

            recyclerDelivery = (RecyclerView) findViewById(R.id.recycler_delivery);
            recyclerDelivery.setLayoutManager(new LinearLayoutManager(context));

            adapterDeliveryPrice = new AdapterDeliveryPrice(this, context, deliveryPrices);
            recyclerDelivery.setAdapter(adapterDeliveryPrice);
        }
    }

    public void choicePrice(int price) {

        // The caller reads the value with getIntExtra("price", ...) in its onActivityResult.
        // finish is needed to close this screen so the result is delivered.
        setResult(Activity.RESULT_OK, new Intent().putExtra("price", price));
        finish();
    }
}
