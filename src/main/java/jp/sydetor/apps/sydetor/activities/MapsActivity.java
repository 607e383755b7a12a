/*
 * Once the map is ready, the activity sets a marker-click handler, fetches the maps list, decodes
 * it and adds one marker per point tagged with its SMMaps object, then moves the camera to the
 * mean position of the points. A tap reads that tag back and passes its JSON to MapsEntryActivity.
 * The click handler is set before the request, so every marker responds as soon as it is added.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.SMMaps;

import okhttp3.Response;

/**
 * A map with one marker per point of the maps list, centred on the points. Choosing a marker opens
 * that point's shop map.
 */
public class MapsActivity extends ToolbarActivity implements OnMapReadyCallback {

    /**
     * NEW_TASK lets a caller start this screen from a non-activity context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MapsActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_maps, "マップ");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map view must be in activity_maps under R.id.map; the map calls onMapReady on this
        // activity when it is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker added below is tagged with its SMMaps before it can be tapped, so
                // the cast finds that object; returning true consumes the tap, so the map's
                // default marker handling does not run.
                MapsEntryActivity.start(MapsActivity.this, ((SMMaps) marker.getTag()).toJson());
                return true;
            }
        });

        ApiRequests.getMapsList(this, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String body) {
                ApiMessage apiMessage = ApiMessage.parse(body);
                String json = ApiRequests.decodeMessage(getApplicationContext(), apiMessage);
                // The decoded message must be a JSON array; any other shape makes getAsJsonArray
                // throw.
                JsonArray points = new JsonParser().parse(json).getAsJsonArray();
                // The latitudes and longitudes are summed for the mean below; for points (35.0,
                // 139.0) and (35.2, 139.4) the sums are 70.2 and 278.4, and the centre is (35.1,
                // 139.2).
                double lat = 0, lng = 0;
                for (int i = 0; i < points.size(); i++) {
                    SMMaps maps = new SMMaps(points.get(i).getAsJsonObject());
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(maps.getLat(), maps.getLng()))
                            .icon(maps.getIcon());
                    googleMap.addMarker(options).setTag(maps);
                    lat += maps.getLat();
                    lng += maps.getLng();
                }
                // The camera moves onto the middle of the points.
                if (points.size() > 0) {
                    LatLng centre = new LatLng(lat / points.size(), lng / points.size());
                    // Zoom is fixed at 14, whatever the spread of the points.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 14));
                }
            }

            // A failed request is ignored, leaving a map with no markers and the default camera.
            @Override
            public void onFailure(Response response, Throwable throwable) {
            }
        });
    }
}
