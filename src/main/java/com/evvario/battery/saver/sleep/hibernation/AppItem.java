/*
 * Holds one row of the app list as ListActivity builds it; divider rows carry a null icon and
 * package name, so code reading packageName must allow for null.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.graphics.drawable.Drawable;

/**
 * A row of the app list: an installed app, or a divider whose title starts with "my_divider".
 */
public class AppItem {
    public String title;
    public Drawable icon;
    public String packageName;

    public AppItem(String title, Drawable icon, String packageName) {
        this.title = title;
        this.icon = icon;
        this.packageName = packageName;
    }
}
