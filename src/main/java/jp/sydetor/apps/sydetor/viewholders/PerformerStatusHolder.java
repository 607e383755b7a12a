/*
 * Holds a row showing a team's name and three status values, each shown as a fixed Japanese label
 * followed by the value from the team.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.YosakoiTeam;

public class PerformerStatusHolder extends RecyclerView.ViewHolder {

	public TextView nameView;
	public TextView dancingView;
	public TextView waitingView;
	public TextView movingView;

	public PerformerStatusHolder(View itemView) {
		super(itemView);
		nameView = itemView.findViewById(R.id.name);
		dancingView = itemView.findViewById(R.id.dancing);
		waitingView = itemView.findViewById(R.id.waiting);
		movingView = itemView.findViewById(R.id.moving);
	}

	public void bind(YosakoiTeam team) {
		nameView.setText(team.getName());
		// The value is appended by string concatenation, so it is shown in its string form
		// whatever its type.
		dancingView.setText("演舞中: " + team.getDancing());
		waitingView.setText("待機中: " + team.getWaiting());
		movingView.setText("来ゆう: " + team.getMoving());
	}
}
