/*
 * Adapter for ListEntry rows in which the title's prefix picks one of five row layouts: divider,
 * cpu, settings, hibernate or a plain item. getItemViewType and getViewTypeCount must agree so
 * that ListView hands back only a recycled view of the same type. That agreement lets getView
 * reuse the EntryViewHolder kept in the view's tag instead of building a new one.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryItemAdapter extends ArrayAdapter<ListEntry> {
    private Context context;
    private ArrayList<ListEntry> items;

    public CategoryItemAdapter(Context context, int textViewResourceId, ArrayList<ListEntry> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    /**
     * Prefixes are tested in order, so a title like "dividercpu" becomes a divider, and any title
     * matching none of them gets type 4.
     */
    public int getItemViewType(int position) {
        ListEntry entry = this.items.get(position);
        if (entry.getTitle().toString().startsWith("divider")) {
            return 0;
        }
        if (entry.getTitle().toString().startsWith("cpu")) {
            return 1;
        }
        if (entry.getTitle().toString().startsWith("settings")) {
            return 2;
        }
        if (entry.getTitle().toString().startsWith("hibernate")) {
            return 3;
        }
        return 4;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 to 4).
     */
    public int getViewTypeCount() {
        return 5;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v = convertView;
        EntryViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0) {
                v = vi.inflate(R.layout.list_divider, null);
            } else if (type == 1) {
                v = CpuButton.createView(vi, this.context);
            } else if (type == 2) {
                v = SettingsPanel.createView(vi, this.context);
            } else if (type == 3) {
                v = AppListPager.createView(vi, this.context);
            } else {
                v = vi.inflate(R.layout.fragment_list_item, null);
            }
            // Each layout built above must contain R.id.text_wrap and R.id.text, because both are
            // looked up with no null check.
            RelativeLayout wrapper = (RelativeLayout) v.findViewById(R.id.text_wrap);
            TextView label = (TextView) v.findViewById(R.id.text);
            holder = new EntryViewHolder(label);
            holder.a(wrapper);
        } else {
            holder = (EntryViewHolder) v.getTag();
        }
        ListEntry entry = this.items.get(position);
        // The height comes from the entry on every bind, so recycled rows never keep an old height.
        holder.a().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, entry.b()));
        if (entry.getTitle().toString().startsWith("divider")) {
            // For a divider the prefix is removed and the rest upper-cased, so "dividerApps" shows
            // "APPS"; divider rows get no icon.
            holder.getLabel().setText(entry.getTitle().toString().replace("divider", "").toUpperCase());
        } else {
            holder.getLabel().setText(entry.getTitle());
            holder.getLabel().setCompoundDrawablesWithIntrinsicBounds(entry.getIcon(), 0, 0, 0);
        }
        // Storing the holder here is what lets the recycled-view branch above read it back from
        // the tag.
        v.setTag(holder);
        entry.a(holder);
        return v;
    }
}
