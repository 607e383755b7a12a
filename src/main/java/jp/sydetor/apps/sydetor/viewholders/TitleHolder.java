/*
 * Holds a row that shows only an article entry's title, using a text view found once in the
 * constructor and reused on every bind.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;

public class TitleHolder extends RecyclerView.ViewHolder {

	public TextView titleView;

	public TitleHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
	}

	public void bind(ArticleEntry entry) {
		titleView.setText(entry.getTitle());
	}
}
