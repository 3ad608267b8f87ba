/*
 * Builds the app-list screen from PackageManager. Each installed app becomes an AppItem and goes
 * into one of two lists, user apps or system apps, and each list begins with its divider item. The
 * two lists are joined and handed to MainItemAdapter, whose rows carry the selection toggles.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Every installed app with a toggle choosing it for the hibernate card: user apps first, then
 * system apps, each under its divider.
 */
public class ListActivity extends android.app.ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		ArrayList<AppItem> items = new ArrayList<AppItem>();
		ArrayList<AppItem> systemApps = new ArrayList<AppItem>();
		items.add(new AppItem("my_dividerUser", null, null));
		systemApps.add(new AppItem("my_dividerSystem", null, null));
		for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
			AppItem item = new AppItem(pm.getApplicationLabel(ai).toString(),
					pm.getApplicationIcon(ai), ai.packageName);
			// FLAG_SYSTEM is tested as a single bit, so any app with that bit set goes under the
			// system divider.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				items.add(item);
			else
				systemApps.add(item);
		}
		// Appending systemApps after the loop places its divider right after the last user app,
		// and each group keeps the order PackageManager returned.
		items.addAll(systemApps);
		setListAdapter(new MainItemAdapter(this, R.layout.main_item, items));
	}
}
