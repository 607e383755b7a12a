/*
 * Holds a row with title and sub_title text views but no bind method, so callers set the text
 * directly through the public fields.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;

public class TitleSubtitleHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView subTitleView;

	public TitleSubtitleHolder(final View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		subTitleView = itemView.findViewById(R.id.sub_title);
	}
}
