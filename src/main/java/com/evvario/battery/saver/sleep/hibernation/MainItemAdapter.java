/*
 * Shows installed apps as rows with an on/off button, mixed with divider rows whose titles start
 * with "my_divider". Each button flips the app's packageName + "selector" key in the "prefs" store
 * and redraws its icon from the stored value. AppHibernator.selectActiveApps sets that same key
 * and getSelectedPackages checks it.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MainItemAdapter extends ArrayAdapter<AppItem> {
    private ArrayList<AppItem> items;
    private SharedPreferences prefs;

    public MainItemAdapter(Context context, int textViewResourceId, ArrayList<AppItem> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return this.items.size();
    }

    public int getItemViewType(int position) {
        // A null title counts as an app row, so only non-null titles with the prefix are dividers.
        if (getItem(position).title == null || !getItem(position).title.startsWith("my_divider")) {
            return 1;
        }
        return 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MainItemHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new MainItemHolder();
            if (getItemViewType(position) == 0) {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.main_item_divider, null);
            } else {
                // Only app rows get an icon view; recycled views come back only for the same view
                // type, so holder.icon is set whenever an app row is bound.
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.main_item, null);
                holder.icon = (ImageView) rowView.findViewById(R.id.imageView);
            }
            holder.toggle = (ImageButton) rowView.findViewById(R.id.button);
            holder.label = (TextView) rowView.findViewById(R.id.text);
            rowView.setTag(holder);
        } else {
            holder = (MainItemHolder) rowView.getTag();
        }
        AppItem item = getItem(position);
        if (item.title == null || !item.title.startsWith("my_divider")) {
            holder.label.setText(item.title);
            holder.icon.setImageDrawable(item.icon);
            if (this.prefs.getBoolean(item.packageName + "selector", false)) {
                holder.toggle.setImageResource(R.drawable.on);
            } else {
                holder.toggle.setImageResource(R.drawable.off);
            }
        } else {
            // The prefix is dropped, so "my_dividerRunning" shows "Running".
            holder.label.setText(item.title.replace("my_divider", ""));
        }
        // The position travels in the button's tag, and the listener reads it from there at click
        // time.
        holder.toggle.setTag(position);
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Clicks on a divider row's button do nothing.
                if (getItem(pos).title == null || !getItem(pos).title.startsWith("my_divider")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key is flipped and committed synchronously, then read back to choose the
                    // on or off image.
                    editor.putBoolean(getItem(pos).packageName + "selector", !prefs.getBoolean(getItem(pos).packageName + "selector", false)).commit();
                    if (prefs.getBoolean(getItem(pos).packageName + "selector", false)) {
                        ((ImageButton) v).setImageResource(R.drawable.on);
                    } else {
                        ((ImageButton) v).setImageResource(R.drawable.off);
                    }
                }
            }
        });
        return rowView;
    }

    static class MainItemHolder {
        private ImageButton toggle;
        private ImageView icon;
        private TextView label;
    }
}
