/*
 * Shows a CPU saving toggle whose on/off state is stored as "cpuState" in "prefs" and mirrored in
 * static fields. createView reads the lowest and highest CPU0 frequencies with recorded time from
 * the cpufreq stats file, draws the stored state, and starts a one-second loop that prints
 * targetFrequency. A tap on any of the three controls goes through toggle. Turning on can be
 * vetoed by MainActivity's percent limit; otherwise the state is flipped and saved, and
 * GovernorUtils runs in the background. applyState sets contribution to 33 or 0, and
 * targetFrequency to the minimum or maximum frequency.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.rm.rmswitch.RMSwitch;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuButton {

	public static int minFrequency, maxFrequency,
			targetFrequency;
	/**
	 * 33 while the CPU mode is on, 0 while off; set only in applyState.
	 */
	public static int contribution = 0;
	private static SharedPreferences prefs;
	private static Button freqText, modeButton;
	private static ImageButton toggleButton;
	private static RMSwitch cpuSwitch;
	/**
	 * Replaced on each restartUpdates call, and the updater reposts itself on whichever handler is
	 * current.
	 */
	private static Handler handler;

	
	/**
	 * Each line of time_in_state holds a frequency and the time spent at it. Only frequencies with
	 * time above 0 count, and each is divided by 1000 (the file gives kHz, so the result is MHz).
	 * Returns -1 when the file cannot be read or has no such line.
	 */
	public static int getMaxFrequency() {
		RandomAccessFile reader = null;
		int maxFreq = -1;
		String line;

		try {
			reader = new RandomAccessFile(
					"/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state",
					"r");
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\s+");
				assert (parts.length == 2);

				if (Integer.parseInt(parts[1]) > 0) {
					int timeFreq = Integer.parseInt(parts[0]) / 1000;
					if (timeFreq > maxFreq)
						maxFreq = timeFreq;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return maxFreq;
	}
	
	
	public static View createView(LayoutInflater inflater,
			final Context context) {

		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// Both values are read on every createView call.
		maxFrequency = getMaxFrequency();
		minFrequency = getMinFrequency();
		// A value under 100 is scaled up: for example, 15 becomes 1500 and -1 becomes -100.
		if (maxFrequency < 100)
			maxFrequency = maxFrequency * 100;

		View v = inflater.inflate(R.layout.button_cpu, null);
		
		toggleButton = (ImageButton) v.findViewById(R.id.b1);
		freqText = (Button) v.findViewById(R.id.b2);
		modeButton = (Button) v.findViewById(R.id.b3);
		cpuSwitch = (RMSwitch) v.findViewById(R.id.s1);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/DS-DIGI.ttf");
		freqText.setTypeface(tf, Typeface.BOLD);

		// Draws the saved state without writing prefs or starting the background task.
		applyState(prefs.getBoolean("cpuState", false), context);

		// The image, the frequency text and the mode button all share the same toggle path.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(context, prefs);
			}
		});

		freqText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(context, prefs);
			}
		});
		
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(context, prefs);
			}
		});
		
		restartUpdates();
		return v;
	}
	
	private static void toggle(final Context context,
			SharedPreferences prefs) {
		Boolean cpuState = prefs.getBoolean("cpuState", false);
		// Only switching on is checked against the limit, by adding this toggle's 33 to the
		// current total. Switching off is never blocked.
		if (!cpuState && MainActivity.computePercent() + 33 > MainActivity.unlockPercent)
			MainActivity.showFirstOverlay(context);
		else {
			applyState(!cpuState, context);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("cpuState", !cpuState);
			editor.commit();
			
			// Runs after the commit, so anything reading cpuState from prefs sees the new value. The
			// root shells run on a background task, so the tap never waits for them.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					GovernorUtils.applyGovernorOnBoot(context);
					return null;
				}
			}.execute();

		}
	}
	
	
	/**
	 * Only the UI and static fields change here; toggle stores the value.
	 */
	private static void applyState(Boolean on, Context context) {
		if (on) {
			toggleButton.setImageResource(R.drawable.cpu_on);
			freqText.setTextColor(context.getResources().getColor(
					R.color.green_light));
			cpuSwitch.setChecked(true);
			targetFrequency = minFrequency;
			contribution = 33;
			MainActivity.computePercent();

		} else {
			toggleButton.setImageResource(R.drawable.cpu_off);
			freqText.setTextColor(Color.parseColor("#60000000"));
			cpuSwitch.setChecked(false);
			targetFrequency = maxFrequency;
			contribution = 0;
			MainActivity.computePercent();
		}
	}
	

	/**
	 * Mirrors getMaxFrequency but keeps the lowest frequency. Returns Integer.MAX_VALUE when the
	 * file cannot be read or has no line with time above 0.
	 */
	public static int getMinFrequency() {
		RandomAccessFile reader = null;
		int minFreq = Integer.MAX_VALUE;
		String line;

		try {
			reader = new RandomAccessFile(
					"/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state",
					"r");
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\s+");
				assert (parts.length == 2);

				if (Integer.parseInt(parts[1]) > 0) {
					int timeFreq = Integer.parseInt(parts[0]) / 1000;
					if (timeFreq < minFreq)
						minFreq = timeFreq;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return minFreq;
	}
	
	

	/**
	 * Removes the pending updater from the old handler before creating a new one, so repeated
	 * createView calls keep a single one-second loop. new Handler() binds to the calling thread's
	 * Looper, so this must run on a thread that has one.
	 */
	public static void restartUpdates() {
		if (updater != null && handler != null)
			handler.removeCallbacks(updater);
		handler = new Handler();
		handler.postDelayed(updater, 1 * 1000);
	}


	// shows the target frequency with a small random jitter every second
	private static Runnable updater = new Runnable() {
		@Override
		public void run() {
			// Reposting first keeps the loop running. The text shows targetFrequency minus 0 to 4:
			// with 1200 it prints values from 1196 to 1200 Mhz.
			handler.postDelayed(updater, 1 * 1000);
			int rnd = (int) (Math.random() * 5);
			freqText.setText(targetFrequency - rnd + " Mhz");
		}
	};
}
