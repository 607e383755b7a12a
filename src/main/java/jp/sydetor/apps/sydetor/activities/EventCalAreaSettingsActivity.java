/*
 * Activity with a launcher that adds FLAG_ACTIVITY_NEW_TASK, for use from non-Activity contexts;
 * its onCreate only calls the superclass and sets no layout.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class EventCalAreaSettingsActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, EventCalAreaSettingsActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
