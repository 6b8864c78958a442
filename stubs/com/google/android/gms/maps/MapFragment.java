package com.google.android.gms.maps;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here): a
// Fragment for layouts (<fragment android:name="com.google.android.gms.maps.MapFragment" .../>)
// showing a plain placeholder; getMapAsync answers with its GoogleMap on the main thread. A tap on
// the placeholder is a map click at the camera's target.

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.getOnMapClickListener() != null && map.getCameraTarget() != null) {
                    map.getOnMapClickListener().onMapClick(map.getCameraTarget());
                }
            }
        });
        return placeholder;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
