/*
 * Holds one chosen app's label, package name and icon; all three fields are public and can still
 * be changed after construction.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.graphics.drawable.Drawable;

/**
 * A selected app shown on the hibernate card.
 */
public class AppEntry {
    public String label;
    public String packageName;
    public Drawable icon;

    public AppEntry(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }
}
