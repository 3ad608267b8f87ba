/*
 * Brings the sleep handling back after a restart: it applies the governor step first and then
 * starts SleepService, so the screen receiver is registered again.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After boot, sets the CPU governor the cpuState setting asks for and starts SleepService.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GovernorUtils.applyGovernorOnBoot(context);
		context.startService(new Intent(context, SleepService.class));
	}
}
