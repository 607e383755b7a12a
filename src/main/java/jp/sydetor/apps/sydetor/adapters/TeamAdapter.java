/*
 * Shows a list of YosakoiTeam items as three row kinds: team rows with a favorite toggle, label
 * rows marked by id -1, and place rows, which are used for every item when placeMode is on.
 * Favorites are loaded from a YosakoiTeam store at construction and reloaded after each toggle, so
 * the checks in binding always match storage. A row click goes to an external listener when one is
 * set; otherwise the item's id decides: 0 opens a list by label, place mode opens a place detail,
 * and a positive id opens the team's site. Long clicks are registered on every row but are not
 * consumed.
 */
package jp.sydetor.apps.sydetor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.YosakoiListActivity;
import jp.sydetor.apps.sydetor.activities.YosakoiWDetailActivity;
import jp.sydetor.apps.sydetor.viewholders.FavoriteHolder;
import jp.sydetor.apps.sydetor.viewholders.PerformerStatusHolder;
import jp.sydetor.apps.sydetor.viewholders.RowLabelHolder;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;

public class TeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, YosakoiTeam selectedTeam);
    }

    public OnItemClickListener listener;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference, not copied.
     */
    private List<YosakoiTeam> teams;
    private List<YosakoiTeam> favorites;
    private YosakoiTeam teamStore;
    private RecyclerView recyclerView;
    /**
     * When set, team rows show only the name: the favorite icon is hidden and its area does not
     * take taps.
     */
    private boolean compact;
    /**
     * Overrides the view type of every row. Neither setter triggers a rebind, so both should be
     * set before rows are bound.
     */
    private boolean placeMode;

    public TeamAdapter(Context context, List<YosakoiTeam> teams) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.teams = teams;
        teamStore = new YosakoiTeam(context);
        favorites = teamStore.loadFavoriteTeams();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setPlaceMode(boolean place) {
        this.placeMode = place;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return teams == null ? 0 : teams.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view types are 2 for place, 0 for team and 1 for label, matching the cases in
        // onCreateViewHolder.
        if(placeMode) {
            return 2;
        }
        YosakoiTeam team = teams.get(position);
        // Id -1 marks a label row, so for example an item with id 5 gets type 0 and one with id -1
        // gets type 1.
        return team.getId() != -1 ? 0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final YosakoiTeam team = teams.get(position);
        // The casts below rely on the holder class chosen in onCreateViewHolder for the same view
        // type.
        if(!placeMode) {
            if (team.getId() != -1) {
                final FavoriteHolder itemHolder = (FavoriteHolder)holder;
                if (compact) {
                    itemHolder.bindName(mContext, team);
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                    itemHolder.iconView.setVisibility(View.INVISIBLE);
                    itemHolder.favLayout.setClickable(false);
                } else {
                    itemHolder.bindNameWithFavorite(mContext, team, favorites);
                    // The handler captures the position at bind time and toggles membership: a
                    // team already in favorites is removed, otherwise it is added, and then only
                    // that row is rebound.
                    itemHolder.favLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (team.containsId(favorites)) {
                                teamStore.removeFavoriteTeam(team);
                            } else {
                                teamStore.addFavoriteTeam(team);
                            }
                            // Reloaded from the store so later binds and containsId checks see the
                            // state that was just written.
                            favorites = teamStore.loadFavoriteTeams();
                            notifyItemChanged(position);
                        }
                    });
                }
            } else if (team.getId() == -1) {
                RowLabelHolder titleHolder = (RowLabelHolder)holder;
                titleHolder.bindRowLabel(team.getName());
            }
        } else {
            PerformerStatusHolder placeHolder = (PerformerStatusHolder)holder;
            placeHolder.bind(team);
        }
    }

    @Override
    public void onClick(View view) {
        if(recyclerView == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        // Until a change is laid out, the row has no position.
        if(position == RecyclerView.NO_POSITION) {
            return;
        }
        YosakoiTeam team = teams.get(position);
        if(listener != null) {
            // from external listener
            listener.onItemClick(view, position, team);
        } else {
            int id = team.getId();
            // Id 0 is checked before placeMode, so an id-0 item opens the list even in place mode.
            // Outside place mode a label row (id -1) matches no branch and a click does nothing.
            if(id == 0) {
                YosakoiListActivity.start(mContext, team.getLabel());
            } else if(placeMode) {
                YosakoiWDetailActivity.startForPlace(mContext, team.getName(), id);
            } else if(id > 0) {
                // The team page URL is built from getTid(), not from the list id, and opened
                // through a broadcast instead of a direct start.
                String url = "http://dokoiko.inforyoma.or.jp/smart/team_disp.asp?TID=" + team.getTid();
                AppUtils.broadcastOpenSite(view.getContext(), url);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        switch(viewType) {
            // Each row kind gets its own layout and holder, and all three register this adapter
            // for clicks and long clicks.
            case 1:
                // category label item
                v = mInflater.inflate(R.layout.yosakoi_team_word_row, parent, false);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                holder = new RowLabelHolder(v);
                break;
            case 2:
                // place item
                v = mInflater.inflate(R.layout.yosakoi_place_row, parent, false);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                holder = new PerformerStatusHolder(v);
                break;
            default:
                // team name item
                v = mInflater.inflate(R.layout.yosakoi_team_row, parent, false);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                holder = new FavoriteHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the view's default handling still
        // runs.
        return false;
    }
}
