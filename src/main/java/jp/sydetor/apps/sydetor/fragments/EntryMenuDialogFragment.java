/*
 * Long-press menu for one entry, with three rows: add to or remove from read later, open in the
 * browser, and share. onCreateDialog rebuilds the entry from its JSON argument, checks whether it
 * is already in the read-later list to choose the first row, and builds the rows as JSON objects
 * for MenuAdapter. onClick maps the tapped row to its action and sends an analytics event first.
 * Each action uses the mEntry and isReadLater fixed when the dialog was created.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import jp.sydetor.apps.sydetor.adapters.MenuAdapter;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;

public class EntryMenuDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_ENTRY_JSON = "entry_json_string";

    private Context mContext;
    private EMenuDialogListener mListener = null;
    private boolean isReadLater;
    private ArticleEntry mEntry;
    private MenuAdapter mListAdapter;

    public interface EMenuDialogListener {
        public void onItemsClick(String targetUrl, int resId);
    }

    /**
     * The entry travels as a JSON string in the arguments, so it survives recreation.
     * onCreateDialog reads it back with fromJson.
     */
    public static EntryMenuDialogFragment newInstance(String entryJson) {
        EntryMenuDialogFragment entryMenuDialog = new EntryMenuDialogFragment();

        Bundle arg = new Bundle();
        arg.putString(KEY_ENTRY_JSON, entryJson);
        entryMenuDialog.setArguments(arg);

        return entryMenuDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which is the row position in the order rows are added in onCreateDialog. The "type"
        // numbers stored in the rows are not what is switched on.
        switch (which) {
            case 0: // 後でよむ
                if (!isReadLater) {
                    AnalyticsTracker.sendEvent(mContext, "save_read_later", "selected", "EntryMenuDialog");
                    ArticleEntry.addReadLater(mContext, mEntry);
                } else {
                    AnalyticsTracker.sendEvent(mContext, "delete_read_later", "selected", "EntryMenuDialog");
                    ArticleEntry.removeReadLater(mContext, mEntry);
                }
                break;
            case 1: // ブラウザで開く
                AnalyticsTracker.sendEvent(mContext, "open_to_browser", "selected", "EntryMenuDialog");
                AppUtils.openUrl(mContext, mEntry.getLink());
                break;
            case 2: // 共有する...
                AnalyticsTracker.sendEvent(mContext, "share", "selected", "EntryMenuDialog");
                AppUtils.shareItem(getActivity(), mEntry);
                break;
            default: break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        mEntry = ArticleEntry.fromJson(getArguments().getString(KEY_ENTRY_JSON));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null);

        // The read-later check is made once, here, so the first row's label and the action in
        // onClick agree.
        final List<ArticleEntry> readLaterList = ArticleEntry.loadReadLater(mContext);
        isReadLater = mEntry.containsLink(readLaterList);

        // Each row is a JSON object with a type and a title, rendered by MenuAdapter.
        List<JsonObject> menus = new ArrayList<>();
        JsonObject readLaterMenu = new JsonObject();
        if (!isReadLater) {
            readLaterMenu.addProperty("type", 1); // 後でよむリストへの追加
            readLaterMenu.addProperty("title", "後で読む");
        } else {
            readLaterMenu.addProperty("type", 2); // 後でよむリストから削除
            readLaterMenu.addProperty("title", "後で読むから削除");
        }
        menus.add(readLaterMenu);

        JsonObject browserMenu = new JsonObject();
        browserMenu.addProperty("type", 3); // ブラウザで開く
        browserMenu.addProperty("title", "ブラウザで開く");
        menus.add(browserMenu);

        JsonObject shareMenu = new JsonObject();
        shareMenu.addProperty("type", 4); // シェアする
        shareMenu.addProperty("title", "共有する...");
        menus.add(shareMenu);


        mListAdapter = new MenuAdapter(mContext, menus);
        // Row taps go to onClick, and AlertDialog closes itself after an item is chosen.
        builder.setAdapter(mListAdapter, this);

        AlertDialog dialog = builder.create();
        // A tap outside the dialog closes it with no action.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


}
