/*
 * Holds a list row that shows a tab's title, with a check mark present only while the tab is
 * visible.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.MainTab;

public class CheckedTitleHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView checkedView;

	public CheckedTitleHolder(final View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		checkedView = itemView.findViewById(R.id.checked);
	}

	public void bind(final MainTab tab) {
		titleView.setText(tab.getTitle());
		// GONE rather than INVISIBLE, so a hidden check mark leaves no blank space in the row.
		checkedView.setVisibility(tab.isVisible() ? View.VISIBLE : View.GONE);
	}
}
