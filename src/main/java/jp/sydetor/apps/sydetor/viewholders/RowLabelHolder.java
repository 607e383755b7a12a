/*
 * Holds a header row that shows a name with a fixed suffix.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;

public class RowLabelHolder extends RecyclerView.ViewHolder {

	public TextView nameView;

	public RowLabelHolder(View itemView) {
		super(itemView);
		this.nameView = itemView.findViewById(R.id.name);
	}

	public void bindRowLabel(String name) {
		// A space separates the name from the suffix; for example, "A" shows as "A 行".
		nameView.setText(name + " 行");
	}
}
