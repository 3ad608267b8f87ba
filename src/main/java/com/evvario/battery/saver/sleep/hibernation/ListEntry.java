/*
 * Holds a list row's title and left icon; the icon is R.drawable.down until setIcon changes it,
 * and CategoryItemAdapter picks the row layout from the title's prefix.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.text.SpannableString;

public class ListEntry extends com.c.a.a.c {
    private int icon;
    private SpannableString title;

    public ListEntry(SpannableString title) {
        this.title = title;
        this.icon = R.drawable.down;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public SpannableString getTitle() {
        return this.title;
    }

    public int getIcon() {
        return this.icon;
    }
}
