// Stand-in for a map's on-screen controls settings.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls = true;
    private boolean compass = true;

    UiSettings() {
    }

    /**
     * These setters only keep flags that nothing reads; the Maps SDK also shows or hides the
     * control on the map.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
