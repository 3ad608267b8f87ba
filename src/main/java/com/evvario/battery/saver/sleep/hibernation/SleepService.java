/*
 * Ties screen broadcasts to the saving actions. The receiver is registered in onCreate and removed
 * in onDestroy, so it lives exactly as long as the service does. On screen-off, connections are
 * cut before apps are hibernated; on screen-on, only the connections are restored.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * When the screen goes off, switches off the chosen connections and hibernates the chosen apps;
 * when it comes on, brings the connections back. Screen broadcasts only reach receivers
 * registered at run time, so this service holds one while it runs.
 */
public class SleepService extends Service {

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				ConnectionHelper.disableSavedConnections(context);
				AppHibernator.start(context);
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
				ConnectionHelper.restoreSavedConnections(context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and that new
		// instance registers the receiver again in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
