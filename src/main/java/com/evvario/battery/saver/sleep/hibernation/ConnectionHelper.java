/*
 * Reads and switches the device's Wi-Fi, Bluetooth, mobile data and automatic sync, and saves or
 * restores their states around a saving period. disableSavedConnections checks each connection
 * whose "S" key ("Swifi", "Sbt", "Sdata", "Ssync") is set in "prefs". It records under the bare
 * key whether the connection was on, then turns it off. restoreSavedConnections reads those
 * recorded keys afterwards, so it only acts after a disable pass has written them. Mobile data has
 * no public switch here, so its getter and setter reach hidden platform members through
 * reflection, and on failure they fall back or log instead of throwing.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectionHelper {

	/**
	 * Read once when the class loads; both isAboveKitKat and setMobileData branch on it.
	 */
	static int sdkVersion = Build.VERSION.SDK_INT;

	// returns true above API 19
	public static boolean isAboveKitKat() {
		return (sdkVersion > Build.VERSION_CODES.KITKAT);
	}

	/**
	 * The context is not used; the value is the system-wide automatic sync setting.
	 */
	public static boolean isSyncEnabled(Context context) {
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static boolean isWifiOn(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();

	}

	public static boolean isMobileDataOn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean state;
		try {
			// Looks the method up on the runtime class of the service object. getDeclaredMethod
			// only finds members declared on that exact class, so on any exception the fallback
			// lookup below runs.
			Class clazz = Class.forName(cm.getClass().getName());
			Method method = clazz.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			state = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			state = readMobileDataState(context);
		}
		return state;
	}

	/**
	 * Uses getMethod, which also finds public methods inherited from superclasses. When neither
	 * lookup works, mobile data is reported as off.
	 */
	private static boolean readMobileDataState(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final Class<?> conmanClass = cm.getClass();
		try {
			Method getMobileDataEnabledMethod = conmanClass
					.getMethod("getMobileDataEnabled");
			return (Boolean) getMobileDataEnabledMethod.invoke(cm);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isBluetoothOn() {
		BluetoothAdapter mBluetoothAdapter;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter is reported as off.
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A connection that is already off still gets its recorded key set to false. That keeps a
	 * stale true from an earlier pass from turning it back on during restore.
	 */
	public static void disableSavedConnections(Context context) {

		SharedPreferences prefs;
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (prefs.getBoolean("Swifi", false)) {
			if (isWifiOn(context)) {
				editor.putBoolean("wifi", true);
				setWifi(context, false);
			} else
				editor.putBoolean("wifi", false);
		}

		if (prefs.getBoolean("Sbt", false)) {
			if (isBluetoothOn()) {
				editor.putBoolean("bt", true);
				setBluetooth(false);
			} else
				editor.putBoolean("bt", false);
		}

		if (prefs.getBoolean("Sdata", false)) {
			if (isMobileDataOn(context)) {
				editor.putBoolean("data", true);
				setMobileData(context, false);
			} else
				editor.putBoolean("data", false);
		}

		if (prefs.getBoolean("Ssync", false)) {
			if (isSyncEnabled(context)) {
				editor.putBoolean("sync", true);
				setSync(false);
			} else
				editor.putBoolean("sync", false);
		}

		// All recorded states are written in one commit after every connection has been handled.
		editor.commit();

	}

	/**
	 * Both keys must be true: the connection must still be selected in the settings panel and must
	 * have been on when it was last disabled.
	 */
	public static void restoreSavedConnections(Context context) {
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		if (prefs.getBoolean("wifi", false) && prefs.getBoolean("Swifi", false))
			setWifi(context, true);
		if (prefs.getBoolean("bt", false) && prefs.getBoolean("Sbt", false))
			setBluetooth(true);
		if (prefs.getBoolean("data", false) && prefs.getBoolean("Sdata", false))
			setMobileData(context, true);
		if (prefs.getBoolean("sync", false) && prefs.getBoolean("Ssync", false))
			setSync(true);
	}

	public static void setWifi(Context context, boolean on) {
		Log.e("EVENT", "wifi:" + on + "\n");
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		if (on) {
			wifi.setWifiEnabled(true);
		} else {
			wifi.setWifiEnabled(false);
		}
	}

	public static void setBluetooth(boolean on) {
		Log.e("EVENT", "bt:" + on + "\n");
		BluetoothAdapter bluetooth;
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Does nothing on devices without an adapter.
		if (bluetooth != null) {
			if (on) {
				bluetooth.enable();
			} else {
				bluetooth.disable();
			}
		}
	}

	public static void setMobileData(Context context, boolean on) {
		Log.e("EVENT", "data:" + on + "\n");
		try {
			// API 8 switches data through ITelephony, later versions through the
			// connectivity service's hidden setMobileDataEnabled
			if (sdkVersion == Build.VERSION_CODES.FROYO) {
				// Gets the hidden telephony binder from TelephonyManager and calls its enable or
				// disable method directly.
				TelephonyManager telephonyService = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Method getITelephonyMethod = Class
						.forName(telephonyService.getClass().getName())
						.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				Object ITelephonyStub = getITelephonyMethod
						.invoke(telephonyService);
				Class<?> ITelephonyClass = Class.forName(ITelephonyStub
						.getClass().getName());
				if (on) {
					Method dataConnSwitchmethod = ITelephonyClass
							.getDeclaredMethod("enableDataConnectivity");
					dataConnSwitchmethod.setAccessible(true);
					dataConnSwitchmethod.invoke(ITelephonyStub);
				} else {
					Method dataConnSwitchmethod;
					dataConnSwitchmethod = ITelephonyClass
							.getDeclaredMethod("disableDataConnectivity");
					dataConnSwitchmethod.setAccessible(true);
					dataConnSwitchmethod.invoke(ITelephonyStub);
				}
			} else {
				// Reads the private mService field of ConnectivityManager and calls
				// setMobileDataEnabled(boolean) on the object it holds.
				final ConnectivityManager conman = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final Class conmanClass = Class.forName(conman.getClass()
						.getName());
				final Field iConnectivityManagerField = conmanClass
						.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager = iConnectivityManagerField
						.get(conman);
				final Class iConnectivityManagerClass = Class
						.forName(iConnectivityManager.getClass().getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled",
								Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);

				setMobileDataEnabledMethod.invoke(iConnectivityManager, on);
			}
		} catch (Exception e) {
			// Any reflection failure on either path ends here, so callers are never told whether
			// the switch happened.
			Log.e("EVENT", "Eroor with data enabling\n");
		}
	}

	public static void setSync(boolean sync) {
		Log.e("EVENT", "sync:" + sync + "\n");
		// Changes the device-wide setting, matching what isSyncEnabled reads.
		ContentResolver.setMasterSyncAutomatically(sync);
	}

}
