/*
 * Builds a fixed settings list of fourteen JSON rows and shows them in a RecyclerView, picking the
 * layout from each row's "type": 1 for section headings, 2 for rows with a switch, 3 for
 * title-and-subtitle rows and 4 for title-only rows. Switch rows read and write push preferences
 * through PushSettings, saving each change and then sending the preferences with
 * ApiRequests.savePushReceive. Taps on type 3 and 4 rows go to onClick, which acts by position.
 * Positions are fixed in three places: the constructor order, the switch mapping in
 * onBindViewHolder and switchClickListener, and the branches in onClick, so adding or moving a row
 * means updating all of them.
 */
package jp.sydetor.apps.sydetor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.FirstIntroActivity;
import jp.sydetor.apps.sydetor.activities.OssLicenseActivity;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.viewholders.JsonTitleHolder;
import jp.sydetor.apps.sydetor.viewholders.JsonTitleSubtitleHolder;
import jp.sydetor.apps.sydetor.viewholders.TitleSwitchHolder;
import jp.sydetor.apps.sydetor.models.sydetor.PushSettings;

import okhttp3.Response;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Used only for AppUtils.shareText; every other call gets the application context.
     */
    private Activity activity;
    private JsonArray items;
    /**
     * Loaded once here; switch rows read it when bound and write through it when toggled.
     */
    private PushSettings settings;

    private RecyclerView recyclerView;
    public OnSettingsItemClickListener listener;

    public interface OnSettingsItemClickListener {
        void onItemClick(View view, int position, JsonObject object);
    }

    /**
     * Shared by all switch views. The tag set in onBindViewHolder carries the row position, so
     * index 1, 2 and 3 choose weather, recommended articles and notices. Any other index changes
     * nothing but still saves and sends.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChecked = ((Switch) v).isChecked();

            // The tag holds the Integer position, read back through its string form.
            int index = Integer.valueOf(v.getTag().toString());
            switch (index) {
                case 1:
                    settings.setWeatherEnabled(isChecked);
                    break;
                case 2:
                    settings.setEntryRecommendedEnabled(isChecked);
                    break;
                case 3:
                    settings.setSydetorNoticeEnabled(isChecked);
                    break;
            }

            settings.save();
            // Sends the saved preferences after each toggle; the callback ignores both success and
            // failure, so a failed send still leaves the local value changed.
            loadRemoteData();
        }
    };

    /**
     * Rows in order: 0 heading, 1 to 3 switches, 4 heading, 5 to 8 title-only links, 9 heading, 10
     * to 13 title-and-subtitle rows.
     */
    public SettingsAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.inflater = LayoutInflater.from(context);
        this.settings = new PushSettings(context);

        items = new JsonArray();
        JsonObject object;

        object = new JsonObject();
        object.addProperty("title", "通知");
        object.addProperty("type", 1);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "県内の天気情報");
        object.addProperty("type", 2);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "おすすめ記事");
        object.addProperty("type", 2);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "運営からのお知らせ");
        object.addProperty("type", 2);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "その他");
        object.addProperty("type", 1);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "チュートリアルを見る");
        object.addProperty("type", 4);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "ExampleApp ブログ");
        object.addProperty("type", 4);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "サービス利用規約");
        object.addProperty("type", 4);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "プライバシーポリシー");
        object.addProperty("type", 4);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "アプリについて");
        object.addProperty("type", 1);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "アプリバージョン");
        // The subtitle shows the installed versionName from the package info.
        object.addProperty("sub_title", "version " + AppUtils.getPackageInfo(context).versionName);
        object.addProperty("type", 3);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "このアプリを友達に教える");
        object.addProperty("sub_title", "高知を100倍楽しむアプリ！");
        object.addProperty("type", 3);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "ExampleAppをレビューする");
        object.addProperty("sub_title", "Google Playストアにてアプリの評価をよろしくお願いいたします。");
        object.addProperty("type", 3);
        items.add(object);

        object = new JsonObject();
        object.addProperty("title", "オープンソースライセンス");
        object.addProperty("sub_title", "Open Source License");
        object.addProperty("type", 3);
        items.add(object);
    }

    private void loadRemoteData() {
        ApiRequests.savePushReceive(context, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String body) {
            }

            @Override
            public void onFailure(Response response, Throwable error) {
            }
        });
    }

    /**
     * Only rows of type 3 and 4 get the row click listener; headings take no taps, and switch rows
     * handle taps on the switch itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View view1 = inflater.inflate(R.layout.settings_head_row, parent, false);
                return new JsonTitleHolder(view1);
            case 2:
                View view2 = inflater.inflate(R.layout.settings_switch_row, parent, false);
                return new TitleSwitchHolder(view2);
            default:
                View view3 = inflater.inflate(R.layout.about_row, parent, false);
                view3.setOnClickListener(SettingsAdapter.this);
                return new JsonTitleSubtitleHolder(view3);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JsonObject object = items.get(position).getAsJsonObject();
        int type = object.get("type").getAsInt();
        if (type == 1) {
            ((JsonTitleHolder) holder).bind(object);
        } else if (type == 2) {
            TitleSwitchHolder switchHolder = (TitleSwitchHolder) holder;
            // The position goes into the tag so the shared listener knows which preference this
            // switch controls.
            switchHolder.switchView.setTag(position);
            switchHolder.switchView.setOnClickListener(switchClickListener);

            boolean isChecked;
            // A type 2 row outside positions 1 to 3 is left unbound.
            switch (position) {
                case 1:
                    isChecked = settings.isWeatherEnabled();
                    break;
                case 2:
                    isChecked = settings.isEntryRecommendedEnabled();
                    break;
                case 3:
                    isChecked = settings.isSydetorNoticeEnabled();
                    break;
                default:
                    return;
            }

            switchHolder.bind(object, isChecked);
        } else {
            JsonTitleSubtitleHolder subtitleHolder = (JsonTitleSubtitleHolder) holder;
            // Hiding the subtitle for type 4 needs no undo for type 3, because RecyclerView reuses
            // a holder only for rows of the same view type.
            if (type == 4) {
                subtitleHolder.subTitleView.setVisibility(View.GONE);
            }

            subtitleHolder.bind(object);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        JsonObject object = items.get(position).getAsJsonObject();
        return object.get("type").getAsInt();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onClick(View view) {
        if (recyclerView == null) return;

        int position = recyclerView.getChildAdapterPosition(view);
        JsonObject object = items.get(position).getAsJsonObject();

        // A registered listener replaces every built-in action below.
        if (listener != null) {
            listener.onItemClick(view, position, object);
        } else if (position >= 1 && position <= 3) {
            // switch click
        } else if (position == 5) {
            // Show tutorial
            AnalyticsTracker.sendEvent(context, "view_tutorial", "selected", "AppSettingsFragment");
            FirstIntroActivity.start(context, false);
        } else if (position == 6) {
            // Link rows send an analytics event first where one is listed, then open the page
            // through broadcastOpenSite; positions 7 and 8 send no event.
            AnalyticsTracker.sendEvent(context, "view_blog", "selected", "AppSettingsFragment");
            AppUtils.broadcastOpenSite(context, "http://blog.app.example");
        } else if (position == 7) {
            AppUtils.broadcastOpenSite(context, "http://app.example/terms");
        } else if (position == 8) {
            AppUtils.broadcastOpenSite(context, "http://app.example/privacy");
        } else if (position == 11) {
            AnalyticsTracker.sendEvent(context, "send_to_friend", "selected", "AppSettingsFragment");

            String message = "「ExampleApp」は高知を100倍楽しむアプリです！\nダウンロードはこちら \u21db http://app.example";
            // Sharing goes through the Activity rather than the application context.
            AppUtils.shareText(activity, message);
        } else if (position == 12) {
            AnalyticsTracker.sendEvent(context, "review_app", "selected", "AppSettingsFragment");

            String packageName = "jp.sydetor.apps.sydetor";
            // Opens the store listing for the app's package id.
            AppUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        } else if (position == 13) {
            // Position 13 opens the license screen; position 10, the version row, matches no
            // branch and ignores taps.
            OssLicenseActivity.start(context);
        }
    }
}
