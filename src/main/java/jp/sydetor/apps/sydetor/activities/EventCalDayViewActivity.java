/*
 * Lists the events of one calendar day. start() passes the day string and a city name, and these
 * become the toolbar title and subtitle. onCreate requests that day's events; on success the
 * response is parsed into an ApiMessage, decoded to a JSON array string, and each element is
 * turned into an ArticleEntry and added to a new adapter. The adapter is then attached to the
 * RecyclerView and the progress indicator is hidden; on failure nothing changes and the indicator
 * stays visible.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.adapters.EntryAdapter;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;

import okhttp3.Response;

public class EventCalDayViewActivity extends AppCompatActivity {
    private static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_CAL_DAY_STR = "cal_day_string";

    public static void start(Context context, String cityName, String calDay) {
        Intent starter = new Intent(context, EventCalDayViewActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null city name is replaced with a fixed label, so the subtitle always has text.
        starter.putExtra(KEY_CITY_NAME, cityName == null ? "高知県内" : cityName);
        starter.putExtra(KEY_CAL_DAY_STR, calDay);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_cal);

        String calDay = getIntent().getStringExtra(KEY_CAL_DAY_STR);
        String cityName = getIntent().getStringExtra(KEY_CITY_NAME);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(calDay);
        actionBar.setSubtitle(cityName);

        getData(calDay);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData(String calDay) {
        // The callback uses findViewById and sets the adapter, so it needs the activity's views to
        // still be present when the response arrives.
        ApiRequests.getCalDayEventList(this, calDay, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String responseString) {
                ApiMessage apiMessage = ApiMessage.parse(responseString);
                String jsonStr = ApiRequests.decodeMessage(getApplicationContext(), apiMessage);
                // Gson's getAsJsonArray throws if the decoded text is not a JSON array, and this
                // method does not catch it.
                JsonArray events = new JsonParser().parse(jsonStr).getAsJsonArray();
                // A fresh adapter is built for each response and filled in array order before it
                // is attached.
                EntryAdapter adapter = new EntryAdapter(getApplicationContext());
                for (int i = 0; i < events.size(); i++) {
                    adapter.addItem(ArticleEntry.fromJsonObject(events.get(i).getAsJsonObject()));
                }
                RecyclerView recyclerView = findViewById(R.id.recyclerview);
                // The layout manager is set only here, on success, together with the adapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(EventCalDayViewActivity.this));
                recyclerView.setAdapter(adapter);
                // This is the only place the progress indicator is hidden.
                findViewById(R.id.progress).setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Response response, Throwable cause) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.sendScreenView(this, this.getClass().getSimpleName());
    }
}
