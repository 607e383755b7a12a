/*
 * Holds a team row with the team's name and an icon that switches between the ic_favorite and
 * ic_favorite_border drawables, depending on whether the team is in a given list.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;

public class FavoriteHolder extends RecyclerView.ViewHolder {

	public TextView nameView;
	public ImageView iconView;
	public View favLayout;

	public FavoriteHolder(View itemView) {
		super(itemView);
		this.iconView = itemView.findViewById(R.id.icon);
		this.nameView = itemView.findViewById(R.id.name);
		this.favLayout = itemView.findViewById(R.id.fav_layout);
	}

	/**
	 * Sets only the name and leaves the icon as it is.
	 */
	public void bindName(Context context, YosakoiTeam team) {
		nameView.setText(team.getName());
	}

	public void bindNameWithFavorite(Context context, YosakoiTeam team, List<YosakoiTeam> teams) {
		nameView.setText(team.getName());
		// Membership comes from team.containsId against the given list, and the boolean result
		// picks the icon through setFavorite.
		setFavorite(context, team.containsId(teams));
	}

	/**
	 * Can be called on its own to swap only the icon: true loads ic_favorite, and false loads
	 * ic_favorite_border.
	 */
	public void setFavorite(Context context, boolean inTeams) {
		iconView.setImageDrawable(ContextCompat.getDrawable(context, inTeams ? R.drawable.ic_favorite : R.drawable.ic_favorite_border));
	}
}
