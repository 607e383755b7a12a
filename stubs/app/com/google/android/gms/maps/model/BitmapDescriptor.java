/* Stand-in for Google Maps' BitmapDescriptor (the real one names an image for the Google Play services app, absent here): holds the drawable resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** Not in the real API: the stand-in's record of the drawable resource id it was made from. */
    public int getResourceId() {
        return mResourceId;
    }
}
