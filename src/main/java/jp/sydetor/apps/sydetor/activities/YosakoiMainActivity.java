/*
 * Fetches the festival data, decodes it and saves it through YosakoiTeam.saveYosakoiData, and only
 * after that fills the list with three fixed rows built from a label and a title. The rows appear
 * only once the save has run. Until a response succeeds the list has no adapter and shows nothing.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.adapters.TeamAdapter;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;

import okhttp3.Response;

/**
 * Festival top: stores the festival data, then lists the team list, the place list and the
 * favourites, each opening YosakoiListActivity by its label.
 */
public class YosakoiMainActivity extends ToolbarActivity {

    /**
     * Kept as a field because the adapter is set later, inside the response callback.
     */
    private RecyclerView mRecyclerView;

    public static void start(Context context) {
        Intent starter = new Intent(context, YosakoiMainActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.app_bar_recycler_layout, "よさこい");

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiRequests.getYosakoiData(this, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String body) {
                ApiMessage apiMessage = ApiMessage.parse(body);
                // The save comes before the rows are built, so the list screens opened from these
                // rows are reached only after the store has been written.
                YosakoiTeam.saveYosakoiData(getApplicationContext(), ApiRequests.decodeMessage(getApplicationContext(), apiMessage));

                List<YosakoiTeam> rows = new ArrayList<>();
                // The labels are the ones YosakoiListActivity checks, so each row opens its
                // matching list.
                rows.add(new YosakoiTeam(YosakoiListActivity.LABEL_TEAMS, "チーム一覧"));
                rows.add(new YosakoiTeam(YosakoiListActivity.LABEL_PLACES, "演舞場一覧"));
                rows.add(new YosakoiTeam(YosakoiListActivity.LABEL_FAVORITES, "お気に入りチーム"));
                TeamAdapter adapter = new TeamAdapter(YosakoiMainActivity.this, rows);
                // Compact mode is set only for these three menu rows; the list screens use the
                // adapter's default.
                adapter.setCompact(true);
                mRecyclerView.setAdapter(adapter);
            }

            // A failed request leaves the list empty and saves nothing.
            @Override
            public void onFailure(Response response, Throwable throwable) {
            }
        });
    }
}
