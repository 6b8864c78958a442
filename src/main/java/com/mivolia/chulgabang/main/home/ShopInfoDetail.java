/*
 * Shows a detail screen for the store held by the application object: its address, phone, business
 * hours, off days, delivery areas, total order count and place-of-origin text, plus a map with a
 * name-labelled marker at the store's coordinates. onCreate inflates the layout and calls init,
 * which reads the store, asks for the map asynchronously and fills the table. onMapReady runs
 * later and reads the same store field, so init has to set it first. When no store is available
 * the activity finishes before the map is requested, so the map callback never runs.
 */
package com.mivolia.chulgabang.main.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.entity.store.BusinessHours;
import com.mivolia.chulgabang.entity.store.DeliveryInfo;
import com.mivolia.chulgabang.entity.store.Store;
import com.mivolia.chulgabang.entity.store.StoreType;
import com.mivolia.chulgabang.log.Logger;

import java.util.Set;

public class ShopInfoDetail extends BaseAppCompatActivity implements OnMapReadyCallback {
    /**
     * Set once in init and read again by onMapReady when the map arrives.
     */
    private Store store;
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_info_detail);

        init();
    }

    @Override
    public void init(){
        store = app.getStore();

        // The return matters because finish() does not stop this method, and every later step
        // dereferences the store.
        if(app == null || store == null) {
            finish();
            return;
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setTitle(R.string.shop_info_detail_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The marker and camera are set up later in onMapReady, once the map object exists.
        mapFragment.getMapAsync(this);

        //1.업체 주소
        TextView result = (TextView)findViewById(R.id.textView1);
        result.setText(store.getAddress().getFullAddress());

        //2.연락처
        result = (TextView)findViewById(R.id.textView4);
        // The vtelephone number is preferred when non-empty; otherwise the regular telephone
        // number is shown.
        result.setText(!ObjectUtils.isEmpty(store.getVtelephone().getTn())?store.getVtelephone().getTn():store.getTelephone().getTn());
        // The extra row is shown only when a vtelephone number exists, e.g. an empty vtelephone
        // shows the regular number and hides tableRow1.
        findViewById(R.id.tableRow1).setVisibility(!ObjectUtils.isEmpty(store.getVtelephone().getTn())?View.VISIBLE:View.GONE);

        //3.배달비, 영업시간, 휴무일
        if(store.getType() == StoreType.CALL){
            // CALL stores show the text12 placeholder for hours and off days, hide tableRow2 and
            // never read delivery info.
            result = (TextView)findViewById(R.id.textView2);
            result.setText(getString(R.string.shop_info_detail_text12));
            result = (TextView)findViewById(R.id.textView3);
            result.setText(getString(R.string.shop_info_detail_text12));
            findViewById(R.id.tableRow2).setVisibility(View.GONE);
        }else{
            DeliveryInfo deliveryInfo = store.getDeliveryInfo();

            deliveryInfo.getExtraDelvPrice();

            deliveryInfo.getExemptExtraDelvPrice();

            BusinessHours businessHours = deliveryInfo.getBusinessHours();
            result = (TextView)findViewById(R.id.textView2);
            result.setText(businessHours.getRuntimeText());

            // Stays text12 unless the store never closes or a known off-week code with an in-range
            // day is found.
            String offPlanStr =  getString(R.string.shop_info_detail_text12);

            if(businessHours.isNoclose()){
                offPlanStr = getString(R.string.shop_info_detail_text13);
            }else{
                int offWeek = businessHours.getOffweek();
                int offDay  = businessHours.getOffday();
                String offWeekStr = "";

                // The codes 99, 135 and 246 each pick their own string; 1 to 5 index the week
                // array at offWeek-1, e.g. offWeek 2 gives week[1]; any other value leaves
                // offWeekStr empty.
                if(offWeek == 99){
                    offWeekStr = getString(R.string.shop_info_detail_text14);
                }else if(offWeek == 135){
                    offWeekStr = getString(R.string.shop_info_detail_text15);
                }else if(offWeek == 246){
                    offWeekStr = getString(R.string.shop_info_detail_text16);
                }else if(offWeek > 0 && offWeek < 6){
                    offWeekStr = getResources().getStringArray(R.array.week)[offWeek-1];
                }

                // Both parts are combined only when an off-week text was found and offDay is below
                // 7, e.g. offWeek 3 and offDay 0 format text22 with week[2] and weekday[0].
                if(!ObjectUtils.isEmpty(offWeekStr) && offDay < 7) {
                    offPlanStr = String.format(getString(R.string.shop_info_detail_text22), offWeekStr, getResources().getStringArray(R.array.weekday)[offDay]);
                }
            }

            result = (TextView)findViewById(R.id.textView3);
            result.setText(offPlanStr);

            // The replacement text wins; if it is empty, the location set is joined with ", ", and
            // if both are empty text12 is shown.
            String delvableStr = deliveryInfo.getDelvableReplace();

            Set<String> locations = deliveryInfo.getLocations().getLocations();
            if(ObjectUtils.isEmpty(delvableStr) && locations.size() > 0) {
                delvableStr = TextUtils.join(", ", locations.toArray(new String[locations.size()]));
            }

            result = (TextView)findViewById(R.id.textView5);
            result.setText(ObjectUtils.isEmpty(delvableStr)? getString(R.string.shop_info_detail_text12) : delvableStr);
        }

        //4.주문건수 총합
        long count = store.getCallCount()+store.getVcallCount()+store.getOrderCompleteCount();
        // The order count is the sum of three counters, e.g. 4 calls, 2 vcalls and 10 completed
        // orders show 16.
        result = (TextView)findViewById(R.id.tvOrderCount);
        result.setText(String.valueOf(count));

        //5.농수산물 원산지 표시
        String placeOfOriginStr = store.getPlaceOfOrigin();

        result = (TextView)findViewById(R.id.textView7);
        result.setText(placeOfOriginStr);

        // The table is revealed only after every field above has been filled.
        findViewById(R.id.tableLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        //업소 위치
        LatLng place = new LatLng(Double.parseDouble(store.getAddress().getGpsLat()), Double.parseDouble(store.getAddress().getGpsLng()));

        // The marker bitmap is the store name drawn over the marker drawable, with no padding
        // between them.
        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setBackground(getResources().getDrawable(R.drawable.marker));
        iconFactory.setTextAppearance(R.style.mapMarkerText);

        iconFactory.setContentPadding(0, 0, 0, 0);

        // The generator's anchor values position the icon relative to the store's coordinates.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(store.getName())))
                .position(place)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        map.addMarker(markerOptions);

        //카메라를 해당위치로 이동한다.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));

        // A tap opens a geo: URI for the tapped point, not the store's, e.g. "geo:37.5,127.0"; if
        // no app can handle it the exception is caught and logged.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+latLng.latitude+","+latLng.longitude)));
                }catch (Exception e){
                    Logger.log(Log.DEBUG, "onMapClick() e = " + e.getMessage());
                }
            }
        });
    }
}
