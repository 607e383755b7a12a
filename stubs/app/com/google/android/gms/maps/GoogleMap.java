/* Stand-in for Google Maps' GoogleMap (the real one draws through the Google Play services app, absent here): records the camera and the markers, and calls the marker-click listener; it draws no map, so map taps and the my-location layer do nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 0f;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMarkerClickListener mOnMarkerClickListener;

    /** Made only by SupportMapFragment. */
    GoogleMap() {
    }

    /** Applies the update to the recorded camera: a null target or a NaN zoom keeps the current value. */
    public void moveCamera(CameraUpdate update) {
        if (update.getTarget() != null) {
            mCameraTarget = update.getTarget();
        }
        if (!Float.isNaN(update.getZoom())) {
            mCameraZoom = update.getZoom();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mCameraTarget, mCameraZoom);
    }

    /** Records a marker built from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Not in the real API: the stand-in's record of the markers added so far, in order, as an
     * unmodifiable snapshot, for tests to inspect.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /** No map is drawn, so nothing is tapped and the listener is never called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * Not in the real API: does what a tap on the marker does on a real map. Calls the
     * marker-click listener and returns whether it handled the tap.
     */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** No map is drawn, so there is no location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }
}
