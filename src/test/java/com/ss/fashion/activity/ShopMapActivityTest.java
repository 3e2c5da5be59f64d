/*
 * Launches ShopMapActivity with latitude, longitude and shop name passed as string extras, and
 * checks that the map fragment's first marker carries that title and position.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ss.fashion.testing.Screens;
import com.valtatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J20: the shop on a map, as the shop detail's map opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShopMapActivityTest {

    @Test
    public void markerStandsAtTheShopWithItsName() throws Exception {
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ShopMapActivity.class)
                .putExtra("lat", "10.7769").putExtra("long", "106.7009").putExtra("ShopName", "Hoa Mai Boutique"));
        // A one-element array lets the callback, which runs later, hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(ready -> map[0] = ready);
        // Returns null until the map is ready and holds a marker, so await keeps polling; the
        // string extras must then parse to the same doubles within 1e-9.
        Marker marker = Screens.await(() -> map[0] != null && !map[0].getMarkers().isEmpty() ? map[0].getMarkers().get(0) : null);
        assertEquals("Hoa Mai Boutique", marker.getTitle());
        assertEquals(10.7769, marker.getPosition().latitude, 1e-9);
        assertEquals(106.7009, marker.getPosition().longitude, 1e-9);
    }
}
