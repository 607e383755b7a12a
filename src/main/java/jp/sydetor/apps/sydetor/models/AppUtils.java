/*
 * Static helpers shared by the screens: opening and sharing links, two values kept in one
 * preference store through PrefsStorage (the tutorial flag and the device id), connectivity,
 * permission and package checks, and an update prompt. The prompt compares StartData's last
 * version with this build's version code.
 */
package jp.sydetor.apps.sydetor.models;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.UUID;

import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.StartData;

public class AppUtils {

    /**
     * Every helper here opens the same store name, so all of them read and write one shared set of
     * values.
     */
    private static final String STORAGE_NAME = "Sydetor_Storage";

    /**
     * NEW_TASK lets callers pass the application context.
     */
    public static void openUrl(Context context, String url) {
        // If no app can handle the URL, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isTutorialSeen(Context context) {
        // The flag is stored as a long, and any value other than 1 counts as not seen.
        return new PrefsStorage(context, STORAGE_NAME).getLong("sm_tutorial_seen") == 1;
    }

    public static void setTutorialSeen(Context context, boolean seen) {
        new PrefsStorage(context, STORAGE_NAME).putLong("sm_tutorial_seen", seen ? 1 : 0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network this is null, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Offers the store page when the start data names a newer version than this build's.
     */
    public static void showUpdateDialog(final Activity activity) {
        // Only a strictly newer version shows the dialog; for example, a last version of 12
        // against a build of 12 returns here, and 13 against 12 shows it.
        if (new StartData(activity).getLastVersion() <= getPackageInfo(activity).versionCode) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("アップデートのお知らせ")
                .setMessage("新しいバージョンが公開されています。")
                .setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is found by this app's own package name.
                        openUrl(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    }
                })
                .setNegativeButton("あとで", null)
                .show();
    }

    public static void shareItem(Activity activity, ArticleEntry entry) {
        // Title and link are shared as one text, on two lines.
        shareText(activity, entry.getTitle() + "\n" + entry.getLink());
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is shown every time, so the user picks the target app.
        activity.startActivity(Intent.createChooser(intent, "共有する"));
    }

    public static void broadcastOpenSite(Context context, String url) {
        // The receiver has to read the URL under the same "url" extra key.
        Intent intent = new Intent(MainActivity.BROADCAST_OPEN_SITE_CUSTOM_TABS);
        intent.putExtra("url", url);
        context.sendBroadcast(intent);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Made once and kept, so every request from this install carries the same id.
     */
    public static String getDeviceUuid(Context context) {
        PrefsStorage storage = new PrefsStorage(context, STORAGE_NAME);
        String uuid = storage.getString("sm_device_uuid");
        // A null value means no id has been stored yet, so the first call creates the id and
        // stores it.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            storage.putString("sm_device_uuid", uuid);
        }
        return uuid;
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED; a denied permission returns false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
