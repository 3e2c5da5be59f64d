/*
 * Robolectric shadow for the device Geocoder. Every position looked up gets the address a test
 * placed in the static field, or an empty list when none is set. The field is static, so its value
 * stays until a test sets it again.
 */
package com.ss.fashion.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoder: answers every position with the address a test gives (none by default). */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Null by default, meaning no address is found.
     */
    public static Address address;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (address != null) {
            addresses.add(address);
        }
        return addresses;
    }
}
