/*
 * Shows a list of JSON objects as single-line menu rows, putting each object's "title" string into
 * the row's text view. Rows are recycled through the convertView tag, which holds the looked-up
 * TextView, so findViewById runs only when a row is first inflated.
 */
package jp.sydetor.apps.sydetor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import jp.sydetor.apps.sydetor.R;

public class MenuAdapter extends ArrayAdapter<JsonObject> {

    private Context context;
    private List<JsonObject> items;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, List<JsonObject> objects) {
        super(context, 0, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder = new MenuViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.entry_menu_row, parent, false);

            holder.titleView = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        JsonObject object = items.get(position);
        // Each object must hold a "title" key; without it get returns null and getAsString throws.
        holder.titleView.setText(object.get("title").getAsString());
        convertView.setClickable(false);

        return convertView;
    }

    static class MenuViewHolder {
        TextView titleView;
    }
}
