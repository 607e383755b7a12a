/*
 * Holds a row that shows an article's title beside its image, which is loaded by the Picasso
 * instance the caller passes to bind.
 */
package jp.sydetor.apps.sydetor.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;

public class EntryImageHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public ImageView imageView;

	public EntryImageHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.entry_title);
		imageView = itemView.findViewById(R.id.entry_img);
	}

	public void bind(ArticleEntry entry, Picasso picasso) {
		titleView.setText(entry.getTitle());
		// No resize is requested, so Picasso decodes the image at its full size before it is drawn
		// into the view.
		picasso.load(entry.getImageUrl()).into(imageView);
	}
}
