/* Stand-in for the Custom Tabs helper a browser vendor ships as sample code: finds a browser that offers a Custom Tabs service and points intents at it. */
package org.browser.customtabs.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class CustomTabsHelper {
    private static final String ACTION_CUSTOM_TABS_SERVICE =
            "android.support.customtabs.action.CustomTabsService";

    private CustomTabsHelper() {
    }

    /**
     * Returns the package of the first browser (an activity for ACTION_VIEW on an http URL,
     * category BROWSABLE) that also has a Custom Tabs service, or null when there is none.
     */
    public static String getPackageNameToBind(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        activityIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> browsers = packageManager.queryIntentActivities(activityIntent, 0);
        if (browsers == null) {
            return null;
        }
        for (ResolveInfo info : browsers) {
            if (info.activityInfo == null) {
                continue;
            }
            String packageName = info.activityInfo.packageName;
            Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_SERVICE).setPackage(packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * When the intent has no package set, sets it to getPackageNameToBind(context), so the URL
     * opens in the browser whose Custom Tabs service is bound.
     */
    public static void prepareIntent(Context context, Intent intent) {
        if (intent.getPackage() == null) {
            intent.setPackage(getPackageNameToBind(context));
        }
    }
}
