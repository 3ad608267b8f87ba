/*
 * Lets the user choose which connections (Wi-Fi, Bluetooth, mobile data, sync) are cut during
 * saving, by flipping the "Swifi", "Sbt", "Sdata" and "Ssync" flags in "prefs" that
 * ConnectionHelper.disableSavedConnections and restoreSavedConnections read. Each button click
 * first passes through isOverLimit, which can block turning an option on. The flag is then
 * committed, and updateIcons redraws all icons and recomputes savingPercent.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

public class SettingsPanel {

	private static ImageButton wifiButton, btButton, dataButton, syncButton;
	private static SharedPreferences prefs;
	/**
	 * Written only by updateIcons; ranges from 0 to 33.
	 */
	public static int savingPercent = 0;

	public static View createView(LayoutInflater inflater, final Context context) {

		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		View v = inflater.inflate(R.layout.button_settings, null);

		wifiButton = (ImageButton) v.findViewById(R.id.b1);
		btButton = (ImageButton) v.findViewById(R.id.b2);
		dataButton = (ImageButton) v.findViewById(R.id.b3);
		syncButton = (ImageButton) v.findViewById(R.id.b4);

		// Above API 19 the mobile data control is hidden, and updateIcons leaves it out of the
		// count as well.
		if (ConnectionHelper.isAboveKitKat()) {
			dataButton.setVisibility(View.GONE);
			v.findViewById(R.id.data_text).setVisibility(View.GONE);

		}

		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored flag is passed as the current state, so only switching an option on
				// can be refused.
				if (!isOverLimit(prefs.getBoolean("Swifi", false), context)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("Swifi",
							!prefs.getBoolean("Swifi", false));
					editor.commit();
					updateIcons(prefs, context);
				}
			}
		});

		btButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOverLimit(prefs.getBoolean("Sbt", false), context)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("Sbt",
							!prefs.getBoolean("Sbt", false));
					editor.commit();
					updateIcons(prefs, context);
				}
			}
		});

		dataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOverLimit(prefs.getBoolean("Sdata", false), context)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("Sdata",
							!prefs.getBoolean("Sdata", false));
					editor.commit();
					updateIcons(prefs, context);
				}
			}
		});

		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOverLimit(prefs.getBoolean("Ssync", false), context)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("Ssync",
							!prefs.getBoolean("Ssync", false));
					editor.commit();
					updateIcons(prefs, context);
				}
			}
		});

		updateIcons(prefs, context);

		return v;
	}

	// savingPercent is the share of enabled options scaled to 33
	private static void updateIcons(SharedPreferences prefs, Context c) {
		// Floats keep the division below from rounding to 0 or 1 as integers would.
		float enabled = 0;
		float disabled = 0;

		if (prefs.getBoolean("Swifi", false)) {
			wifiButton.setImageResource(R.drawable.wifi_on);
			enabled++;
		} else {
			wifiButton.setImageResource(R.drawable.wifi_off);
			disabled++;
		}

		if (prefs.getBoolean("Sbt", false)) {
			btButton.setImageResource(R.drawable.bt_on);
			enabled++;
		} else {
			btButton.setImageResource(R.drawable.bt_off);
			disabled++;
		}

		// Skipped above API 19, so the denominator is 3 instead of 4.
		if (!ConnectionHelper.isAboveKitKat()) {
			if (prefs.getBoolean("Sdata", false)) {
				dataButton.setImageResource(R.drawable.data_on);
				enabled++;
			} else {
				dataButton.setImageResource(R.drawable.data_off);
				disabled++;
			}
		}

		if (prefs.getBoolean("Ssync", false)) {
			syncButton.setImageResource(R.drawable.sync_on);
			enabled++;
		} else {
			syncButton.setImageResource(R.drawable.sync_off);
			disabled++;
		}

		// With 2 of 4 options on, 0.5 * 33 = 16.5 truncates to 16. With 2 of 3 (data hidden), the
		// result is 22.
		savingPercent = (int) (((enabled) / (enabled + disabled)) * 33);
		MainActivity.computePercent();
	}

	/**
	 * Turning an option on is projected as adding 8 to MainActivity.computePercent(). Past
	 * unlockPercent, the overlay is shown and the click is ignored.
	 */
	private static boolean isOverLimit(boolean buttonState, Context context) {
		if (!buttonState && MainActivity.computePercent() + 8 > MainActivity.unlockPercent) {
			MainActivity.showFirstOverlay(context);
			return true;
		}
		return false;
	}
}
