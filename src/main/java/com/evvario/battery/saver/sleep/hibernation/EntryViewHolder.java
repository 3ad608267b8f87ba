/*
 * Keeps a row's label TextView so CategoryItemAdapter can bind it again without another lookup.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.widget.TextView;

public class EntryViewHolder extends com.c.a.a.d {
    private TextView label;

    public EntryViewHolder(TextView label) {
        this.label = label;
    }

    public TextView getLabel() {
        return this.label;
    }
}
