/*
 * Builds a paged view of the user's selected apps, four rows per page, where each row's switch
 * marks one app for hibernation. createView loads every installed package flagged
 * "<package>selector" in the shared "prefs" file, inflates the layout, wires the four row switches
 * and the prev/next buttons, then draws the first page. All handlers share the static fields apps,
 * pageOffset and prefs, so createView must run before any of them. A switch change flips the
 * boolean stored under the bare package name. updatePercent recomputes savingPercent from those
 * flags on each redraw, and isOverLimit can veto turning a row on against
 * MainActivity.unlockPercent.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rm.rmswitch.RMSwitch;

import java.util.ArrayList;
import java.util.List;

public class AppListPager {

	/**
	 * Written only by updatePercent: one of 0, 8, 16, 24, 32 or 33.
	 */
	public static int savingPercent = 0;
	/**
	 * Rebuilt on every createView call, in the order getSelectedPackages returns the packages; row
	 * n of a page shows apps.get(pageOffset + n - 1).
	 */
	private static List<AppEntry> apps;
	private static ImageView icon1, icon2, icon3, icon4;
	private static TextView pageLabel, emptyText, name1Text, name2Text,
			name3Text, name4Text;
	private static RMSwitch rowSwitch1, rowSwitch2, rowSwitch3, rowSwitch4;
	private static Button nextButton, prevButton;
	private static LinearLayout row2Layout, row3Layout, row4Layout, mainLayout;
	private static SharedPreferences prefs;
	/**
	 * Index in apps of the first row on the shown page; the buttons keep it at 0 or a multiple of
	 * 4 below apps.size().
	 */
	private static int pageOffset = 0;

	public static View createView(LayoutInflater inflater, final Context context) {
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		final PackageManager pm = context.getPackageManager();
		List<String> packages = getSelectedPackages(context);

		apps = new ArrayList<AppEntry>();
		// Reset so a rebuilt list never starts on a page that may no longer exist.
		pageOffset = 0;

		for (String pckg : packages) {
			ApplicationInfo ai;
			try {
				// A package that cannot be resolved here is logged and left out of the list, so
				// apps can be shorter than the selected package list.
				ai = pm.getApplicationInfo(pckg, 0);
				apps.add(new AppEntry((String) pm.getApplicationLabel(ai),
						pckg, pm.getApplicationIcon(pckg)));
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		View v = inflater.inflate(R.layout.button_hibernation, null);

		mainLayout = (LinearLayout) (v.findViewById(R.id.main));
		row2Layout = (LinearLayout) (v.findViewById(R.id.l2));
		row3Layout = (LinearLayout) (v.findViewById(R.id.l3));
		row4Layout = (LinearLayout) (v.findViewById(R.id.l4));

		icon1 = (ImageView) (v.findViewById(R.id.iv1));
		icon2 = (ImageView) (v.findViewById(R.id.iv2));
		icon3 = (ImageView) (v.findViewById(R.id.iv3));
		icon4 = (ImageView) (v.findViewById(R.id.iv4));
		pageLabel = (TextView) (v.findViewById(R.id.currText));
		emptyText = (TextView) (v.findViewById(R.id.pomText));
		name1Text = (TextView) (v.findViewById(R.id.tv1));
		name2Text = (TextView) (v.findViewById(R.id.tv2));
		name3Text = (TextView) (v.findViewById(R.id.tv3));
		name4Text = (TextView) (v.findViewById(R.id.tv4));

		rowSwitch1 = ((RMSwitch) (v.findViewById(R.id.b1)));
		rowSwitch2 = ((RMSwitch) (v.findViewById(R.id.b2)));
		rowSwitch3 = ((RMSwitch) (v.findViewById(R.id.b3)));
		rowSwitch4 = ((RMSwitch) (v.findViewById(R.id.b4)));

		// Each of the four observers works the same way, offset by its row index: it reads the
		// stored flag before changing it and flips that flag rather than using the state argument.
		// isOverLimit can only veto turning a row on, and in that case the switch is forced back
		// off without touching prefs.
		rowSwitch1.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange(RMSwitch switc, boolean state) {
				boolean currentRowState = prefs.getBoolean(
						apps.get(pageOffset).packageName, false);

				if (isOverLimit(currentRowState, context))
					rowSwitch1.setChecked(false);
				else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(apps.get(pageOffset).packageName,
							!prefs.getBoolean(apps.get(pageOffset).packageName,
									false));
					editor.commit();
					// false leaves the switches alone, since the tapped switch already shows the
					// new state and the others have not changed.
					updateRows(prefs, false);
				}
			}
		});

		rowSwitch2.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange(RMSwitch switc, boolean state) {
				boolean currentRowState = prefs.getBoolean(
						apps.get(pageOffset + 1).packageName, false);

				if (isOverLimit(currentRowState, context))
					rowSwitch2.setChecked(false);
				else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(apps.get(pageOffset + 1).packageName,
							!prefs.getBoolean(
									apps.get(pageOffset + 1).packageName, false));
					editor.commit();
					updateRows(prefs, false);
				}
			}
		});

		rowSwitch3.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange(RMSwitch switc, boolean state) {
				boolean currentRowState = prefs.getBoolean(
						apps.get(pageOffset + 2).packageName, false);

				if (isOverLimit(currentRowState, context))
					rowSwitch3.setChecked(false);
				else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(apps.get(pageOffset + 2).packageName,
							!prefs.getBoolean(
									apps.get(pageOffset + 2).packageName, false));
					editor.commit();
					updateRows(prefs, false);
				}
			}
		});

		rowSwitch4.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange(RMSwitch switc, boolean state) {
				boolean currentRowState = prefs.getBoolean(
						apps.get(pageOffset + 3).packageName, false);

				if (isOverLimit(currentRowState, context))
					rowSwitch4.setChecked(false);
				else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(apps.get(pageOffset + 3).packageName,
							!prefs.getBoolean(
									apps.get(pageOffset + 3).packageName, false));
					editor.commit();
					updateRows(prefs, false);
				}
			}
		});

		Button settings = (Button) v.findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(context, ListActivity.class);
				context.startActivity(myIntent);
			}
		});

		prevButton = (Button) v.findViewById(R.id.left);
		nextButton = (Button) v.findViewById(R.id.right);

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Stepping back from the first page wraps to the last. With 10 apps, 0 becomes -4,
				// then (10/4)*4 = 8. With 8 apps it becomes 8, and since 8 % 4 == 0 it drops to 4,
				// because index 8 would be past the end.
				pageOffset -= 4;
				// wrap around to the last page
				if (pageOffset < 0) {
					pageOffset = (apps.size() / 4) * 4;
					if (apps.size() % 4 == 0 && pageOffset > 0)
						pageOffset -= 4;
				}
				updateRows(prefs, true);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps to the first page once the new offset points past the last app: with 8
				// apps, 4 becomes 8, and 8 + 1 > 8 resets it to 0.
				pageOffset += 4;
				if (pageOffset + 1 > apps.size())
					pageOffset = 0;

				updateRows(prefs, true);
			}
		});

		// Draws page one with the switches set from prefs.
		updateRows(prefs, true);
		return v;
	}

	/**
	 * Selection is stored per package under the package name plus "selector", a separate key from
	 * the hibernation flag under the bare package name.
	 */
	private static List<String> getSelectedPackages(Context context) {

		SharedPreferences prefs;
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		List<String> packages = new ArrayList<String>();

		PackageManager pm = context.getPackageManager();

		final List<ApplicationInfo> installedApplications = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (final ApplicationInfo app : installedApplications) {
			if (prefs.getBoolean(app.packageName + "selector", false))
				packages.add(app.packageName);
		}
		return packages;
	}

	/**
	 * Redraws the current page and refreshes savingPercent. refreshButtons decides whether the row
	 * switches are reset from prefs; labels and icons are always rewritten.
	 */
	private static void updateRows(SharedPreferences prefs,
			boolean refreshButtons) {

		// With no apps, the rows and paging buttons are hidden and only the message is shown.
		if (apps.size() == 0) {

			mainLayout.setVisibility(View.GONE);
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);

			pageLabel.setText("");

			emptyText.setText("You have no battery drainging apps. installed");
		} else {
			updatePercent();

			// Ceiling of size / 4: 10 apps gives 2 + 1 = 3 pages, while 8 apps gives 3, corrected
			// to 2.
			int pages = (apps.size() / 4) + 1;
			if (apps.size() % 4 == 0)
				pages = pages - 1;

			pageLabel.setText((pageOffset / 4) + 1 + "/" + pages);

			row2Layout.setVisibility(View.VISIBLE);
			row3Layout.setVisibility(View.VISIBLE);
			row4Layout.setVisibility(View.VISIBLE);

			name1Text.setText(apps.get(pageOffset).label);
			icon1.setImageDrawable(apps.get(pageOffset).icon);
			if (refreshButtons) {
				if (prefs.getBoolean(apps.get(pageOffset).packageName, false))
					rowSwitch1.setChecked(true);
				else
					rowSwitch1.setChecked(false);
			}

			// Rows are checked in turn, and a row past the list end hides it and every row after
			// it. With 10 apps on the page at offset 8, row 2 shows index 9, while row 3 needs
			// index 10 > 9, so rows 3 and 4 are hidden.
			if (pageOffset + 1 > (apps.size() - 1)) {
				row2Layout.setVisibility(View.GONE);
				row3Layout.setVisibility(View.GONE);
				row4Layout.setVisibility(View.GONE);
			} else {
				name2Text.setText(apps.get(pageOffset + 1).label);
				icon2.setImageDrawable(apps.get(pageOffset + 1).icon);
				if (refreshButtons) {
					if (prefs.getBoolean(apps.get(pageOffset + 1).packageName,
							false))
						rowSwitch2.setChecked(true);
					else
						rowSwitch2.setChecked(false);
				}

				if (pageOffset + 2 > (apps.size() - 1)) {
					row3Layout.setVisibility(View.GONE);
					row4Layout.setVisibility(View.GONE);
				} else {
					name3Text.setText(apps.get(pageOffset + 2).label);
					icon3.setImageDrawable(apps.get(pageOffset + 2).icon);
					if (refreshButtons) {
						if (prefs.getBoolean(
								apps.get(pageOffset + 2).packageName, false))
							rowSwitch3.setChecked(true);
						else
							rowSwitch3.setChecked(false);
					}

					if (pageOffset + 3 > (apps.size() - 1))
						row4Layout.setVisibility(View.GONE);
					else {
						name4Text.setText(apps.get(pageOffset + 3).label);
						icon4.setImageDrawable(apps.get(pageOffset + 3).icon);
						if (refreshButtons) {
							if (prefs.getBoolean(
									apps.get(pageOffset + 3).packageName, false))
								rowSwitch4.setChecked(true);
							else
								rowSwitch4.setChecked(false);
						}

					}
				}
			}
		}
	}

	/**
	 * Returns true, after showing MainActivity's overlay, only when a row is being switched on and
	 * the projected total would pass MainActivity.unlockPercent.
	 */
	private static boolean isOverLimit(boolean currentRowState, Context context) {
		int advance = 8;
		Boolean overLimit = false;

		int buttonsOn = 0;
		for (AppEntry app : apps) {
			if (prefs.getBoolean(app.packageName, false))
				buttonsOn++;
		}
		// From 4 switches on, one more adds nothing, because updatePercent caps at 33 (4 on gives
		// 32, 5 on gives 33). The projection then just uses the current total.
		if (buttonsOn > 3)
			advance = 0;

		if (!currentRowState
				&& MainActivity.computePercent() + advance > MainActivity.unlockPercent) {
			MainActivity.showFirstOverlay(context);
			overLimit = true;
		}
		return overLimit;
	}

	// 8 percent per hibernated app, capped at 33
	private static void updatePercent() {
		int buttonsOn = 0;

		for (AppEntry app : apps) {
			if (prefs.getBoolean(app.packageName, false))
				buttonsOn++;
		}
		// For example, 3 switches on gives 24, and 6 on gives 33.
		if (buttonsOn < 5)
			savingPercent = buttonsOn * 8;
		else
			savingPercent = 33;
		// Turning on every listed app also gives 33, even when there are fewer than 5: with 2 apps
		// both on, the result is 33, not 16.
		if (buttonsOn == apps.size())
			savingPercent = 33;

		MainActivity.computePercent();
	}
}
