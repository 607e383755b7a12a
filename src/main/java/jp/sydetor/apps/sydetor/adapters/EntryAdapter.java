/*
 * Feeds a RecyclerView with ArticleEntry rows, choosing one of five row layouts from flags on each
 * entry. getItemViewType maps an entry to a type number, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it by testing the same flags in the same order.
 * Every row view reports clicks and long clicks back to this adapter. The adapter finds the row's
 * position through the attached RecyclerView, then either forwards the entry to a registered
 * listener or opens a screen chosen from the entry's flags.
 */
package jp.sydetor.apps.sydetor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.CommonEntryViewActivity;
import jp.sydetor.apps.sydetor.activities.EntryListActivity;
import jp.sydetor.apps.sydetor.activities.WeatherMainActivity;
import jp.sydetor.apps.sydetor.activities.YosakoiMainActivity;
import jp.sydetor.apps.sydetor.viewholders.EntryImageHolder;
import jp.sydetor.apps.sydetor.viewholders.EntryWebsiteHolder;
import jp.sydetor.apps.sydetor.viewholders.TitleHolder;
import jp.sydetor.apps.sydetor.viewholders.TitleSubtitleHolder;
import jp.sydetor.apps.sydetor.viewholders.WeatherHolder;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;
import jp.sydetor.apps.sydetor.models.sydetor.StartData;

public class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private Picasso picasso;
    private boolean showHeader;
    private boolean showFooter;
    /**
     * Backing list; the list-taking constructors keep the caller's list itself, so later changes
     * to it show here once the adapter is notified.
     */
    private List<ArticleEntry> items;

    private LayoutInflater inflater;
    /**
     * Set only while attached; the click handlers need it to turn a row view into an adapter
     * position and do nothing while it is null.
     */
    private RecyclerView recyclerView;
    public OnEntryItemClickListener clickListener;
    public OnEntryItemLongClickListener longClickListener;
    /**
     * Chooses the starting rows in the two-argument constructor; it stays 0 when not given and is
     * -1 for the header/footer constructor.
     */
    private int viewType;

    public interface OnEntryItemClickListener {
        void onItemClick(View view, int position, ArticleEntry entry);
    }

    public interface OnEntryItemLongClickListener {
        boolean onItemLongClick(View view, int position, ArticleEntry entry);
    }

    public EntryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);

        this.items = new ArrayList<>();
    }

    /**
     * Type 0 starts with a placeholder row, followed by an entry made with createEntry(null, null)
     * if StartData enables the cell; type 11 gets only that optional entry; any other type starts
     * empty.
     */
    public EntryAdapter(Context context, int viewType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);
        this.viewType = viewType;

        items = new ArrayList<>();
        StartData data = new StartData(context);

        switch (this.viewType) {
            case 0:
                items.add(ArticleEntry.createPlaceholder());

                if (data.isYosakoiCellEnabled()) {
                    items.add(ArticleEntry.createEntry(null, null));
                }
                break;
            case 11:
                if (data.isYosakoiCellEnabled()) {
                    items.add(ArticleEntry.createEntry(null, null));
                }
                break;
        }
    }

    public EntryAdapter(Context context, int viewType, List<ArticleEntry> objects) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);
        this.viewType = viewType;
        this.items = objects;
    }

    public EntryAdapter(Context context, List<ArticleEntry> objects, boolean showHeader, boolean showFooter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);
        this.viewType = -1;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.items = objects;
    }

    public List<ArticleEntry> getItems() {
        return items;
    }

    public void setOnItemLongClickListener(OnEntryItemLongClickListener l) {
        this.longClickListener = l;
    }

    /**
     * Appends without notifying the RecyclerView, so callers must call a notify method afterwards
     * for the row to appear.
     */
    public void addItem(ArticleEntry object) {
        items.add(object);
    }

    /**
     * Replaces the list with the result of ArticleEntry.loadReadLater and redraws every row.
     */
    public void reloadItems() {
        this.items = ArticleEntry.loadReadLater(context);
        notifyDataSetChanged();
    }

    /**
     * Each case wires the new row view to this adapter's click and long-click handlers; any type
     * number outside 1 to 4, including 0, gets the website row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View view1 = inflater.inflate(R.layout.weather_row, parent, false);
                view1.setOnClickListener(EntryAdapter.this);
                view1.setOnLongClickListener(EntryAdapter.this);
                return new WeatherHolder(view1);
            case 2:
                View view2 = inflater.inflate(R.layout.yosakoi_top, parent, false);
                view2.setOnClickListener(EntryAdapter.this);
                view2.setOnLongClickListener(EntryAdapter.this);
                return new TitleSubtitleHolder(view2);
            case 3:
                View view3 = inflater.inflate(R.layout.region_title, parent, false);
                view3.setOnClickListener(EntryAdapter.this);
                view3.setOnLongClickListener(EntryAdapter.this);
                return new TitleHolder(view3);
            case 4:
                View view4 = inflater.inflate(R.layout.entry_hl_row, parent, false);
                view4.setOnClickListener(EntryAdapter.this);
                view4.setOnLongClickListener(EntryAdapter.this);
                return new EntryImageHolder(view4);
            default:
                View view = inflater.inflate(R.layout.entry_row, parent, false);
                view.setOnClickListener(EntryAdapter.this);
                view.setOnLongClickListener(EntryAdapter.this);
                return new EntryWebsiteHolder(view);
        }
    }

    /**
     * Tests the flags in the order getItemViewType uses, so each cast matches the holder
     * onCreateViewHolder built for that type; placeholder and read-later rows are inflated but not
     * bound. Changing the order in only one of the two methods causes a ClassCastException. For
     * example, an entry that is both highlight and saved gets type 3 and must get a TitleHolder
     * here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleEntry object = items.get(position);
        if (object.isPlaceholder()) {
        } else if (object.isReadLater()) {
        } else if (object.isHighlight()) {
            ((TitleHolder) holder).bind(object);
        } else if (object.isSaved()) {
            ((EntryImageHolder) holder).bind(object, picasso);
        } else {
            ((EntryWebsiteHolder) holder).bind(object, picasso);
        }
    }

    @Override
    public int getItemCount() {
        // Items can be null when a list-taking constructor was given null, which counts as zero
        // rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // First match wins: placeholder gives 1, read later 2, highlight 3, saved 4, and anything
        // else 0.
        ArticleEntry object = items.get(position);
        if (object.isPlaceholder()) {
            return 1;
        } else if (object.isReadLater()) {
            return 2;
        } else if (object.isHighlight()) {
            return 3;
        } else if (object.isSaved()) {
            return 4;
        }

        return 0;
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
        // A row whose items changed before the next layout pass has no position yet.
        if (position == RecyclerView.NO_POSITION) return;
        ArticleEntry object = items.get(position);

        // A registered listener replaces the built-in navigation entirely.
        if (clickListener != null) {
            clickListener.onItemClick(view, position, object);
        } else if (object.isHighlight() || object.isPlaceholder() || object.isReadLater()) {
            if (object.isHighlight()) {
                EntryListActivity.start(context, object.getType());
            } else if (object.isPlaceholder()) {
                WeatherMainActivity.start(context);
            } else if (object.isReadLater()) {
                YosakoiMainActivity.start(context);
            }
        } else {
            // Plain entries open the common viewer, with the entry passed as JSON.
            CommonEntryViewActivity.start(context, object.toJson());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (recyclerView == null) return false;

        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return false;
        ArticleEntry object = items.get(position);

        // Without a listener false is returned, leaving the long press unconsumed.
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(view, position, object);
        }

        return false;
    }
}
