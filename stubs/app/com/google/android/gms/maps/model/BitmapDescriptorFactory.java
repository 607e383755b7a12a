/* Stand-in for Google Maps' BitmapDescriptorFactory (the real one loads images for the Google Play services app, absent here): makes BitmapDescriptors that remember a resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
