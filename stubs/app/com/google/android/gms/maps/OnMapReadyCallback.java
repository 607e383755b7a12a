/* Stand-in for Google Maps' OnMapReadyCallback (the real one belongs to the Google Play services maps client, absent here): told when the map is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
