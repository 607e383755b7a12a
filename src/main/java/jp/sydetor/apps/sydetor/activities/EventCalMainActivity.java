/*
 * Shows a month calendar whose days carry coloured dots scaled by the number of events on that
 * day, and opens a day view when a day is tapped. onCreate sets up the view and calls getData.
 * getData asks the server for a JSON object of date-to-count pairs, and on success passes the
 * decoded object to setCalView. When there is no network or the request fails, it passes an empty
 * object to setCalView instead. Only setCalView hides the progress bar and shows the calendar, and
 * it also attaches the listener that keeps the year and month title in step with scrolling.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;

import okhttp3.Response;

public class EventCalMainActivity extends AppCompatActivity {

    /**
     * Hidden at first while the progress bar shows; setCalView swaps the two once there is data or
     * no data can be had.
     */
    private View mMainLayout;
    private ProgressBar mProgress;
    private TextView mCalYear;
    private TextView mCalMonth;
    private CompactCalendarView mCalView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller that holds only an application or other non-Activity
     * context start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EventCalMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_cal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("イベントカレンダー");
        actionBar.setSubtitle("Sydetor");

        mMainLayout = findViewById(R.id.main_layout);
        mProgress = findViewById(R.id.progress);
        mCalYear = findViewById(R.id.cal_year);
        mCalMonth = findViewById(R.id.cal_month);
        mCalView = findViewById(R.id.calendar);
        // Weeks start on Saturday, and day and month names use the Japanese locale with the device
        // time zone.
        mCalView.setFirstDayOfWeek(Calendar.SATURDAY);
        mCalView.setLocale(TimeZone.getDefault(), Locale.JAPAN);
        mCalView.shouldDrawIndicatorsBelowSelectedDays(false);
        mCalView.shouldSelectFirstDayOfMonthOnScroll(false);
        // 初期化時に現在表示されている年月のタイトルを設定
        Calendar calendar = Calendar.getInstance();
        // The title is set here by hand because the scroll listener that updates it is attached
        // only later, in setCalView.
        setYearMonthView(calendar);
        getData();
    }

    // カレンダーに表示するデータを取得
    private void getData() {
        // Without a network nothing is asked, and the calendar shows with no counts.
        if (!AppUtils.isNetworkConnected(this)) {
            showCalViewWithoutCounts();
            return;
        }
        // Each of the three outcomes (no network, success, failure) ends in setCalView, so the
        // progress bar is always replaced by the calendar.
        ApiRequests.getCountEventCal(this, null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String responseBody) {
                // 成功時の動作
                ApiMessage apiMessage = ApiMessage.parse(responseBody);
                // The decoded text must be a JSON object whose keys are yyyy-MM-dd dates and whose
                // values are numbers; setCalView walks it entry by entry.
                String js = ApiRequests.decodeMessage(getApplicationContext(), apiMessage);
                JsonParser parser = new JsonParser();
                JsonObject jsObj = parser.parse(js).getAsJsonObject();
                Log.v("TEST", "jsObj : " + jsObj.toString());
                setCalView(jsObj);
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                // 失敗時の動作
                showCalViewWithoutCounts();
            }
        });
    }

    // Days can still be opened; the message tells that the counts are missing.
    private void showCalViewWithoutCounts() {
        Toast.makeText(this, "イベント情報を取得できませんでした", Toast.LENGTH_SHORT).show();
        // With an empty object the loop adds no dots, but the listener and the visibility swap
        // still happen.
        setCalView(new JsonObject());
    }

    private void setCalView(JsonObject jsObj) {
        // One format both parses the server's date keys and formats tapped days for the day view,
        // so the two always use the same yyyy-MM-dd shape.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.JAPAN);
        // 現在日付
        Calendar calNow = Calendar.getInstance();
        int baseColor = ContextCompat.getColor(this, R.color.event_cal_cell_count_val1);
        int addColor1 = ContextCompat.getColor(this, R.color.event_cal_cell_count_val2);
        int addColor2 = ContextCompat.getColor(this, R.color.event_cal_cell_count_val3);
        int addColor3 = ContextCompat.getColor(this, R.color.event_cal_cell_count_val4);
        int addColor4 = ContextCompat.getColor(this, R.color.event_cal_cell_count_val5);
        for (Map.Entry<String, JsonElement> entry : jsObj.entrySet()) {
            String key = entry.getKey(); //キーの名前
            JsonElement value = entry.getValue(); //キーに対する値
            try {
                Date date = sdf.parse(key);
                // The count is divided by 3 and rounded, e.g. 1 → 0.33 → 0 (no dot), 2 → 0.67 → 1,
                // 7 → 2.33 → 2, 15 → 5.
                float averageVal = value.getAsFloat() / 3;
                // Cases 1 to 4 add one, two, two and three dots, each in a different colour set;
                // the default case covers every other rounded value (5 and above in the example)
                // with three dots.
                switch (Math.round(averageVal)) {
                    case 0: // イベント無し
                        break;
                    default:
                        mCalView.addEvent(new Event(baseColor, date.getTime()), true);
                        mCalView.addEvent(new Event(addColor1, date.getTime()), true);
                        mCalView.addEvent(new Event(addColor2, date.getTime()), true);
                        break;
                    case 1:
                        mCalView.addEvent(new Event(addColor4, date.getTime()), true);
                        break;
                    case 2:
                        mCalView.addEvent(new Event(addColor3, date.getTime()), true);
                        mCalView.addEvent(new Event(addColor4, date.getTime()), true);
                        break;
                    case 3:
                        mCalView.addEvent(new Event(addColor2, date.getTime()), true);
                        mCalView.addEvent(new Event(addColor3, date.getTime()), true);
                        break;
                    case 4:
                        mCalView.addEvent(new Event(addColor1, date.getTime()), true);
                        mCalView.addEvent(new Event(addColor2, date.getTime()), true);
                        mCalView.addEvent(new Event(addColor3, date.getTime()), true);
                        break;
                }
            } catch (ParseException e) {
                // A key that will not parse as a date is skipped, and the loop goes on with the
                // next entry.
                e.printStackTrace();
            }
        }
        // Jumps to today's month, which matches the title set in onCreate.
        mCalView.setCurrentDate(calNow.getTime());
        mCalView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                Log.v("TEST", "onDayClick : " + sdf.format(dateClicked));
                // The tapped day is sent as a yyyy-MM-dd string built with the same format used
                // for the keys.
                EventCalDayViewActivity.start(getApplicationContext(), null, sdf.format(dateClicked));
            }

            @Override
            public void onMonthScroll(Date firstDateCurrentMonth) {
                // The listener gets the first day of the newly shown month, and this turns it into
                // the year and month title.
                Calendar calMonth = Calendar.getInstance();
                calMonth.setTime(firstDateCurrentMonth);
                setYearMonthView(calMonth);
            }
        });
        mProgress.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }

    // 与えられた Calendar インスタンスから年と月を取り出しタイトルを設定
    private void setYearMonthView(Calendar cal) {
        String year = String.valueOf(cal.get(Calendar.YEAR)) + "年";
        mCalYear.setText(year);
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = "1月".
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1) + "月";
        mCalMonth.setText(month);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including a return from the day view, under the simple class name.
        AnalyticsTracker.sendScreenView(this, getClass().getSimpleName());
    }

}
