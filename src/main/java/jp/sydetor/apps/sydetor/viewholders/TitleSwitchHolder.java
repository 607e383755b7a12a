/*
 * Holds a row with a title taken from JSON and a switch whose checked state the caller passes in.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import jp.sydetor.apps.sydetor.R;

public class TitleSwitchHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public Switch switchView;

	public TitleSwitchHolder(final View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		switchView = itemView.findViewById(R.id.right_switch);
	}

	public void bind(final JsonObject object, final boolean isChecked) {
		// Requires a "title" member, because get returns null for a missing key.
		titleView.setText(object.get("title").getAsString());
		switchView.setChecked(isChecked);
	}
}
