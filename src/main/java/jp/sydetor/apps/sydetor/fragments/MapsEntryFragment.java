/*
 * Shows one shop on a map with the articles linked to it listed below. The shop arrives as a JSON
 * string in the arguments and is parsed into mMap in onActivityCreated. It then feeds two
 * independent paths: the nested map fragment calls onMapReady, which centres on and marks the
 * shop, and getEntry fetches the shop's articles by its id and fills the list. Both paths read
 * mMap, so it must be set before either starts.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.adapters.EntryAdapter;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.DividerItemDecoration;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.SMMaps;

import okhttp3.Response;

public class MapsEntryFragment extends Fragment implements OnMapReadyCallback {
    private static final String KEY_DATA = "maps_data";

    //Context
    private Context mContext;

    //Views
    private SupportMapFragment mSupportMapFragment;
    private RecyclerView mRecyclerView;

    //Map
    private GoogleMap mGoogleMap;

    private EntryAdapter mRecyclerAdapter;
    //店舗情報
    private SMMaps mMap;

    //一覧取得
    private void getEntry() {
        // With no network connection, no request is made and the list is left without an adapter.
        if (!AppUtils.isNetworkConnected(mContext)) return;
        ApiRequests.getMapsEntryList(mContext, mMap.getId(), 100, 0, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String strResult) {
                // The response body is a wrapped message; decodeMessage turns it into the JSON
                // array text of articles parsed next.
                ApiMessage apiMessage = ApiMessage.parse(strResult);
                String responseString = ApiRequests.decodeMessage(mContext, apiMessage);
                JsonArray jsonArray = new JsonParser().parse(responseString).getAsJsonArray();
                // A fresh adapter is filled completely and only then attached, so the list never
                // shows a partial set.
                mRecyclerAdapter = new EntryAdapter(mContext);
                for (int i=0; i<jsonArray.size(); i++) {
                    ArticleEntry entry = ArticleEntry.fromJsonObject(jsonArray.get(i).getAsJsonObject());
                    mRecyclerAdapter.addItem(entry);
                }
                mRecyclerView.setAdapter(mRecyclerAdapter);
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {

            }
        });
    }

    public static MapsEntryFragment newInstance(String mapsJson) {
        MapsEntryFragment fragment = new MapsEntryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DATA, mapsJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        //RecyclerViewの区切り線
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext));

        String dataJson = getArguments().getString(KEY_DATA);
        // Expects the argument to hold a JSON object; any other JSON shape makes getAsJsonObject
        // throw.
        mMap = new SMMaps(new JsonParser().parse(dataJson).getAsJsonObject());

        // The map fragment is declared in the inflated layout, so it is found among this
        // fragment's child fragments rather than created.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mSupportMapFragment.getMapAsync(this);

        //Entry取得 (also after a recreation: the list is not saved)
        getEntry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.maps_entry, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that item changes don't alter its own size, so it can skip a full
        // relayout when items change.
        mRecyclerView.setHasFixedSize(true);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //場所とカメラを移動
        LatLng latLng = new LatLng(mMap.getLat(), mMap.getLng());
        // Centres first, then zooms to level 16; both moves happen at once, without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        //マーカーをセット
        MarkerOptions options = new MarkerOptions().position(latLng);
        options.icon(mMap.getIcon());

        googleMap.addMarker(options);
        // Clears any map click handler, so taps on the map trigger nothing here.
        googleMap.setOnMapClickListener(null);

        mGoogleMap = googleMap;

        //権限があるなら現在地を表示
        if (AppUtils.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

}
