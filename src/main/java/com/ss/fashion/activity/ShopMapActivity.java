package com.ss.fashion.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.valtatec.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one shop as a marker, using coordinates and a name from the intent extras.
 */
public class ShopMapActivity extends BaseActivity {

    private MapFragment mapFragment;
    private GoogleMap googleMap;

    @Override
    public void onLocationUpdated(double latitude, double longitude) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);

        if (getSupportActionBar() != null) {
            getSupportActionBar().b(true);
            setTitle("Shop name");
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // "lat" and "long" are required as numeric strings. A missing extra throws
        // NullPointerException and non-numeric text throws NumberFormatException, both in
        // onCreate.
        final double lat = Double.valueOf(getIntent().getStringExtra("lat"));
        final double lon = Double.valueOf(getIntent().getStringExtra("long"));
        final String name = getIntent().getStringExtra("ShopName");

        mapFragment = (MapFragment) getFragmentManager()
            .findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Stored for onDestroy. It stays null until this callback runs.
                ShopMapActivity.this.googleMap = googleMap;
                googleMap.addMarker(
                    new MarkerOptions().position(new LatLng(lat, lon))
                        .title(name))
                    .showInfoWindow();
                // Centers the camera on the shop at zoom level 15.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon), 15));
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {

        // The map may not be ready yet if the screen is closed early
        if (googleMap != null) {
            googleMap.clear();
            // Any exception here is ignored so super.onDestroy() still runs.
            try {
                googleMap.setMyLocationEnabled(false);
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }
}
