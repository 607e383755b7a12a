/*
 * Holds a row whose title is read from the "title" member of a Gson JsonObject.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import jp.sydetor.apps.sydetor.R;

public class JsonTitleHolder extends RecyclerView.ViewHolder {

	public TextView titleView;

	public JsonTitleHolder(final View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
	}

	public void bind(final JsonObject object) {
		// Requires a "title" member, because get returns null for a missing key.
		titleView.setText(object.get("title").getAsString());
	}
}
