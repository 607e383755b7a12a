/*
 * Rule tests call model and adapter code directly, without going through the home screen, and
 * check edge cases. These are push payloads with no usable target, start data with missing or null
 * highlight data, favourites stored with duplicate ids, and label rows in the team adapter.
 * Started activities are read through FeatureFlowsTest.next, so each check that nothing opened
 * expects that helper to return null.
 */
package jp.sydetor.apps.sydetor.features;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import jp.sydetor.apps.sydetor.activities.EventCalAreaSettingsActivity;
import jp.sydetor.apps.sydetor.activities.YosakoiListActivity;
import jp.sydetor.apps.sydetor.adapters.TeamAdapter;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.PushSettings;
import jp.sydetor.apps.sydetor.models.sydetor.StartData;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;

import static jp.sydetor.apps.sydetor.features.FeatureFlowsTest.next;
import static jp.sydetor.backend.StartApp.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Parses text into a Gson object; text that is not a JSON object makes getAsJsonObject throw
     * IllegalStateException.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void pushPayloadsWithoutAUsableTargetOpenNothing() {
        // These four payloads must open nothing: null, type 3 without open_url, type 3 with a null
        // open_url, and the unknown type 9 even with a URL. Neither an activity start nor a
        // broadcast may follow.
        PushSettings.handlePushPayload(app, null);
        PushSettings.handlePushPayload(app, "{\"type\":3}");
        PushSettings.handlePushPayload(app, "{\"type\":3,\"open_url\":null}");
        PushSettings.handlePushPayload(app, "{\"type\":9,\"open_url\":\"https://news.example/x\"}");
        assertNull(next());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void startDataSkipsMissingHighlightsAndNoDialogForTheSameVersion() {
        // The first start data has no hl_data key at all, and the second below has hl_data set to
        // null; both must leave the stored highlights empty.
        StartData.applyStartData(app, json("{\"weather\":{},\"android_last_version\":1,\"yosakoi_cell_enable\":true}"));
        StartData saved = new StartData(app);
        assertEquals(1, saved.getLastVersion());
        assertTrue(saved.isYosakoiCellEnabled());
        assertTrue(ArticleEntry.loadHighlights(app).isEmpty());
        EventCalAreaSettingsActivity activity = Robolectric.buildActivity(EventCalAreaSettingsActivity.class).setup().get();
        // With the stored last version at 1, showUpdateDialog is expected to show no dialog.
        AppUtils.showUpdateDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // The second apply overwrites each stored value: the festival cell flag turns false and
        // the version becomes 2.
        StartData.applyStartData(app, json("{\"weather\":{},\"hl_data\":null,\"android_last_version\":2,\"yosakoi_cell_enable\":false}"));
        assertFalse(new StartData(app).isYosakoiCellEnabled());
        assertEquals(2, new StartData(app).getLastVersion());
        assertTrue(ArticleEntry.loadHighlights(app).isEmpty());
    }

    @Test
    public void favouritesMatchByIdAndRemoveOneCopyAtATime() {
        // A YosakoiTeam built from the context acts as the store, while teams built from id, name
        // and tid are the values kept in it.
        YosakoiTeam store = new YosakoiTeam(app);
        YosakoiTeam team = new YosakoiTeam(4, "よさこい連", "104");
        store.addFavoriteTeam(team);
        // The same team is added twice, so the stored ids are 4, 4, 5. One remove drops a single
        // copy and leaves 4, 5, which is why the size is 2 and index 1 has tid 105.
        store.addFavoriteTeam(team);
        store.addFavoriteTeam(new YosakoiTeam(5, "鳴子組", "105"));
        store.removeFavoriteTeam(team);
        List<YosakoiTeam> left = store.loadFavoriteTeams();
        assertEquals(2, left.size());
        assertTrue(team.containsId(left));
        assertEquals("105", left.get(1).getTid());
        // Removing id 8, which is not stored, changes nothing. containsId matches on id alone,
        // since team 4 is found in a list that holds only a stored copy of it.
        store.removeFavoriteTeam(new YosakoiTeam(8, "", null));
        assertEquals(2, store.loadFavoriteTeams().size());
        assertFalse(new YosakoiTeam(8, "", null).containsId(left));

        // Ids arrive as strings and are parsed to ints, so "-1" reads back as -1, the id the label
        // row in the adapter test uses. A team without a tid field reads back null.
        YosakoiTeam.saveYosakoiData(app, "{\"team_list\":[{\"id\":\"-1\",\"name\":\"さ\"},{\"id\":\"6\",\"name\":\"笑顔\"}]}");
        List<YosakoiTeam> teams = store.loadTeams();
        assertEquals(-1, teams.get(0).getId());
        assertNull(teams.get(1).getTid());
    }

    @Test
    public void labelRowsDoNothingAndIdZeroRowsOpenTheirListEvenInPlaceMode() {
        // The activity only hosts a bare RecyclerView that the test puts in place of its content.
        EventCalAreaSettingsActivity activity = Robolectric.buildActivity(EventCalAreaSettingsActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // The id -1 row shows its letter followed by 行. The second row, built with the
        // two-argument constructor, is the one expected to open its list.
        TeamAdapter adapter = new TeamAdapter(activity, Arrays.asList(new YosakoiTeam(-1, "た", null),
                new YosakoiTeam(YosakoiListActivity.LABEL_PLACES, "演舞場一覧")));
        list.setAdapter(adapter);
        // Idling the main looper lets the layout pass run, so that there are children to click.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("た 行", texts(list.getChildAt(0)));
        // A click on a label row must start nothing and send no broadcast.
        list.getChildAt(0).performClick();
        assertNull(next());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Even with place mode on, the second row must still start an activity carrying its label
        // extra.
        adapter.setPlaceMode(true);
        adapter.notifyDataSetChanged();
        shadowOf(activity.getMainLooper()).idle();
        list.getChildAt(1).performClick();
        assertEquals(YosakoiListActivity.LABEL_PLACES, next().getStringExtra("label"));
    }
}
