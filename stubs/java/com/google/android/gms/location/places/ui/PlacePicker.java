// Stand-in for the Places place picker (its screen needs Google's servers): the picked place comes back in the result Intent (a test makes it with resultIntent).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {
    private static final String LATITUDE = "place_latitude";
    private static final String LONGITUDE = "place_longitude";

    /** For tests: the result Intent of a picker in which this point was picked. */
    public static Intent resultIntent(LatLng picked) {
        return new Intent().putExtra(LATITUDE, picked.latitude).putExtra(LONGITUDE, picked.longitude);
    }

    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(LATITUDE)) return null;
        return new Place(new LatLng(data.getDoubleExtra(LATITUDE, 0), data.getDoubleExtra(LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        private LatLngBounds bounds;

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /**
         * Never throws here, although both Play services exceptions are declared; the library
         * throws them when Play services are missing or out of date.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
            if (bounds != null) {
                intent.putExtra("southwest", new double[]{bounds.southwest.latitude, bounds.southwest.longitude});
                intent.putExtra("northeast", new double[]{bounds.northeast.latitude, bounds.northeast.longitude});
            }
            return intent;
        }
    }
}
