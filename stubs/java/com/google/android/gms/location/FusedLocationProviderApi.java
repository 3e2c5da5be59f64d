// Stand-in for the fused location provider: it knows no location until a test sets one (setMockLocation), then tells the listeners on the main looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {
    private final List<LocationListener> listeners = new ArrayList<>();
    private Location last;

    public synchronized Location getLastLocation(GoogleApiClient client) {
        return last;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        if (last != null) tell(listener, last);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
    }

    /** For tests: the device is now at this location (null: unknown). */
    public synchronized void setMockLocation(GoogleApiClient client, Location location) {
        last = location;
        if (location != null) for (LocationListener l : listeners) tell(l, location);
    }

    private void tell(final LocationListener listener, final Location location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!listeners.contains(listener)) return;
            }
            listener.onLocationChanged(location);
        });
    }
}
