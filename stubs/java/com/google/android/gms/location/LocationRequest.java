// Stand-in for Play services location requests (the stand-in source sends each location once, whatever the interval).
package com.google.android.gms.location;

public class LocationRequest {
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
