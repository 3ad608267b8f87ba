/*
 * Runs the main screen. Every resume rebuilds four list entries, a divider and then the three
 * cards, through CategoryItemAdapter, and then refreshes the total. The total is the sum of the
 * cards' static share fields and is written through a static TextView, so card code can refresh it
 * without holding the activity. Every create also starts SleepService, and the one-time app
 * selection runs only while firstStart is unset.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen: the CPU, connections and hibernate cards and the total saving they add up to.
 */
public class MainActivity extends Activity {

	// The highest total saving this version lets the cards reach.
	public static int unlockPercent = 50;
	/**
	 * This field is static so the static computePercent can reach it, and it points at the view of
	 * the most recently created activity.
	 */
	private static TextView percentText;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		percentText = (TextView) findViewById(R.id.percent);
		list = (ListView) findViewById(R.id.list);

		// selectActiveApps never clears a choice, so it runs on the very first start only and
		// later starts keep what the user chose.
		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		if (prefs.getBoolean("firstStart", true)) {
			AppHibernator.selectActiveApps(this);
			prefs.edit().putBoolean("firstStart", false).commit();
		}
		startService(new Intent(this, SleepService.class));
	}

	/**
	 * Builds the cards anew, so the hibernate card shows the apps chosen on the app list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<ListEntry> entries = new ArrayList<ListEntry>();
		// The order of these entries fixes the list positions: divider 0, CPU 1, connections 2 and
		// hibernate 3, which the tests look up.
		entries.add(new ListEntry(new SpannableString("dividerBattery saving")));
		entries.add(new ListEntry(new SpannableString("cpu governor")));
		entries.add(new ListEntry(new SpannableString("settings: off while asleep")));
		entries.add(new ListEntry(new SpannableString("hibernate apps")));
		list.setAdapter(new CategoryItemAdapter(this, R.layout.fragment_list_item, entries));
		computePercent();
	}

	/**
	 * Adds up the three cards' shares and shows the total.
	 */
	public static int computePercent() {
		int total = CpuButton.contribution + SettingsPanel.savingPercent
				+ AppListPager.savingPercent;
		// percentText is null until the first onCreate, and then only the sum is returned; for
		// example, shares of 0, 22 and 8 show 30%.
		if (percentText != null)
			percentText.setText(total + "%");
		return total;
	}

	public static void showFirstOverlay(Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.limit_reached)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
