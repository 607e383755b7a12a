/*
 * Holds a row with a title and an optional subtitle, both read from a Gson JsonObject.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import jp.sydetor.apps.sydetor.R;

public class JsonTitleSubtitleHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView subTitleView;

	public JsonTitleSubtitleHolder(final View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.title);
		subTitleView = itemView.findViewById(R.id.sub_title);
	}

	public void bind(final JsonObject object) {
		titleView.setText(object.get("title").getAsString());
		// Sets the subtitle only if the key exists, is not JSON null and the layout has a
		// sub_title view; otherwise the view keeps its earlier text.
		if (object.get("sub_title") != null
			&& !object.get("sub_title").isJsonNull()
			&& subTitleView != null) {
			subTitleView.setText(object.get("sub_title").getAsString());
		}
	}
}
