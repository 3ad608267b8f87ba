/*
 * Registers a made-up package with Robolectric's shadow PackageManager. Code under test then finds
 * it with its label, system flag, icon and, when asked for, the granted push permission.
 */
package com.evvario.battery.saver.sleep.hibernation;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;

/**
 * Puts apps on Robolectric's device for the start and the tests.
 */
class Device {

    /** c2dm apps may receive push messages, which makes selectActiveApps choose them. */
    static void installApp(String packageName, String label, boolean system, boolean c2dm) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only FLAG_SYSTEM is ever set, so the app counts as a user app exactly when system is
        // false, and that decides its group on ListActivity.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        if (c2dm) {
            info.requestedPermissions = new String[] {"com.google.android.c2dm.permission.RECEIVE"};
            info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The icon colour marks the group, gray for system apps and blue for user apps, and shows
        // up in StartApp's screenshots.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(packageName, new ColorDrawable(system ? Color.GRAY : Color.BLUE));
    }
}
