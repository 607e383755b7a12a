/*
 * Backs the screen where the main tabs are reordered and switched on or off. Tabs come from a
 * MainTab store at construction and are bound to CheckedTitleHolder rows. Every change, whether a
 * move or a visibility toggle, is written back with saveSortOrder. A row click goes to an external
 * listener when one is set; otherwise it toggles that tab's visibility, saves, and broadcasts so
 * the main screen reloads its tabs. The attached RecyclerView is tracked only to turn a clicked
 * view into an adapter position.
 */
package jp.sydetor.apps.sydetor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.viewholders.CheckedTitleHolder;
import jp.sydetor.apps.sydetor.models.sydetor.MainTab;

public class SortTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, MainTab selectedTab);
    }

    public OnItemClickListener listener;
    private Context mContext;
    private LayoutInflater mInflater;
    private MainTab tabStore;
    private List<MainTab> tabs;
    private RecyclerView recyclerView;

    /**
     * Swaps the two entries rather than shifting those between them, which equals a move when the
     * positions are adjacent, as in one drag step: [A,B,C] with move(1,2) becomes [A,C,B]. The new
     * order is saved at once.
     */
    public void move(int fromPosition, int toPosition) {
        Collections.swap(tabs, fromPosition, toPosition);
        this.notifyItemMoved(fromPosition, toPosition);
        tabStore.saveSortOrder(tabs);
    }

    public SortTabAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        tabStore = new MainTab(context);
        tabs = tabStore.loadTabs(true);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onClick can look up a clicked row's position; it is cleared again on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MainTab mainTab = tabs.get(position);
        CheckedTitleHolder titleHolder = (CheckedTitleHolder)holder;
        titleHolder.bind(mainTab);
    }

    @Override
    public void onClick(View view) {
        // Null once the adapter is detached, so late clicks are dropped.
        if(recyclerView == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        // Until the rebind after a change is laid out, the row has no position.
        if(position == RecyclerView.NO_POSITION) {
            return;
        }
        // The list is read at the position the RecyclerView reports, so rows and tabs must stay in
        // the same order.
        final MainTab tab = tabs.get(position);
        if(listener != null) {
            // from external listener
            listener.onItemClick(view, position, tab);
        } else {
            // toggle visibility, save and ask the home screen to reload its tabs
            tab.setVisible(!tab.isVisible());
            // All rows are rebound because only the model changed, not the row's view.
            notifyDataSetChanged();
            tabStore.saveSortOrder(tabs);
            // The reload request goes out only after the new state is saved.
            mContext.sendBroadcast(new Intent(MainActivity.BROADCAST_RELOAD_MAIN_TAB));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.sort_tab_row, parent, false);
        v.setOnClickListener(this);
        return new CheckedTitleHolder(v);
    }
}
