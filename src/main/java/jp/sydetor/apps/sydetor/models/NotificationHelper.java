/*
 * Removes a shown notification by its id through the system NotificationManager, in one static
 * call that needs only a Context.
 */
package jp.sydetor.apps.sydetor.models;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
