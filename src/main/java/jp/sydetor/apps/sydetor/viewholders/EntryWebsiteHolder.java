/*
 * Holds a row with an article's title and website name, plus a scaled image shown only when the
 * entry has an image URL.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;

public class EntryWebsiteHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView websiteView;
	public View layoutView;
	public ImageView imageView;

	public EntryWebsiteHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.entry_title);
		websiteView = itemView.findViewById(R.id.website_name);
		layoutView = itemView.findViewById(R.id.entry_img_layout);
		imageView = itemView.findViewById(R.id.entry_img);
	}

	public void bind(ArticleEntry entry, Picasso picasso) {
		titleView.setText(entry.getTitle());
		websiteView.setText(entry.getWebsiteName());
		final String imageUrl = entry.getImageUrl();
		// Null and empty URLs both take the GONE branch, so Picasso never receives them.
		if (imageUrl != null && !imageUrl.isEmpty()) {
			// A width of 240 pixels with height 0 makes Picasso scale the height to keep the
			// aspect ratio; for example, a 1200x800 source becomes 240x160.
			picasso.load(imageUrl)
				.resize(240, 0)
				.into(imageView);
			layoutView.setVisibility(View.VISIBLE);
		} else {
			layoutView.setVisibility(View.GONE);
		}
	}
}
