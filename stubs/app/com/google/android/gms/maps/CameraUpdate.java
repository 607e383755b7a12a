/* Stand-in for Google Maps' CameraUpdate (the real one moves a camera drawn through the Google Play services app, absent here): an optional new target and an optional new zoom. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** New camera target, or null to keep the current one. */
    private final LatLng mTarget;
    /** New zoom level, or NaN to keep the current one. */
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    LatLng getTarget() {
        return mTarget;
    }

    float getZoom() {
        return mZoom;
    }
}
