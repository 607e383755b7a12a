/*
 * Chooses one of three lists by the label extra, loads it from the YosakoiTeam store and shows it
 * in a vertical list under a matching title.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.adapters.TeamAdapter;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;

/**
 * One list of the stored festival data, chosen by label: the teams, the places or the favourite
 * teams.
 */
public class YosakoiListActivity extends ToolbarActivity {

    /**
     * These labels are also given to the rows of YosakoiMainActivity, which passes them back to
     * start.
     */
    public static final String LABEL_TEAMS = "teams";
    public static final String LABEL_PLACES = "places";
    public static final String LABEL_FAVORITES = "favorites";
    private static final String KEY_LABEL = "label";

    public static void start(Context context, String label) {
        Intent starter = new Intent(context, YosakoiListActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(KEY_LABEL, label);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YosakoiTeam store = new YosakoiTeam(this);
        // A null or unknown label matches neither test below and falls through to the team list,
        // because equals is called on the constant.
        String label = getIntent().getStringExtra(KEY_LABEL);
        TeamAdapter adapter;
        if (LABEL_PLACES.equals(label)) {
            setContentWithToolbar(R.layout.app_bar_recycler_layout, "演舞場一覧");
            adapter = new TeamAdapter(this, store.loadPlaces());
            // Place mode is set only for the place list; the other two lists use the adapter's
            // default mode.
            adapter.setPlaceMode(true);
        } else if (LABEL_FAVORITES.equals(label)) {
            setContentWithToolbar(R.layout.app_bar_recycler_layout, "お気に入りチーム");
            adapter = new TeamAdapter(this, store.loadFavoriteTeams());
        } else {
            setContentWithToolbar(R.layout.app_bar_recycler_layout, "チーム一覧");
            adapter = new TeamAdapter(this, store.loadTeams());
        }

        // Each branch sets the layout first, so the list view can only be looked up after the if
        // chain.
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
