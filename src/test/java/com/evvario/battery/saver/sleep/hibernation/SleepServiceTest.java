/*
 * Drives SleepService and BootReceiver through real broadcasts. setUp creates the service so that
 * its screen receiver is registered. Each test then sends screen or boot intents and idles the
 * main looper to deliver them. It then checks connection state, stored flags, ActivityManager
 * kills or the command lines recorded by the root shell. The app-kill tests start a real OS
 * process so that RunningProcesses finds it in /proc.
 */
package com.evvario.battery.saver.sleep.hibernation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SleepServiceTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Holds the real process started by runApp; tearDown destroys it so it does not outlive the
     * test.
     */
    private Process running;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // create() runs onCreate, which registers the screen receiver; without this step, screen
        // broadcasts would reach nothing.
        Robolectric.buildService(SleepService.class).create();
    }

    @After
    public void tearDown() {
        com.d.a.a_2.grantRoot(false);
        if (running != null)
            running.destroy();
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffSwitchesTheChosenConnectionsOffAndScreenOnBringsBackThoseThatWereOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
        prefs.edit().putBoolean("Swifi", true).putBoolean("Ssync", true).putBoolean("Sbt", true).commit();

        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // The unprefixed keys record which chosen connections were on at screen-off: wifi and sync
        // were on, bluetooth was off.
        assertTrue(prefs.getBoolean("wifi", false));
        assertTrue(prefs.getBoolean("sync", false));
        assertFalse(prefs.getBoolean("bt", true));

        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        // Bluetooth was off before, so it stays off; only what the service switched off is
        // switched back on.
        assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());
    }

    /** Runs a process named after the package, as an app's main process is. */
    private void runApp(String packageName) throws Exception {
        // exec -a sets the first argument, the name RunningProcesses reads from cmdline; this
        // needs bash and a Linux /proc.
        running = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " sleep 30").start();
        // Polls every 50 ms for up to 100 tries, about 5 s; if the process never shows up, the
        // later assertion fails.
        for (int i = 0; i < 100 && RunningProcesses.getRunningProcesses().stream()
                .noneMatch(p -> p.processName.equals(packageName)); i++)
            Thread.sleep(50);
    }

    /** Chosen for the hibernate card (selector) and switched on there (the bare package name). */
    private void chooseApp(String packageName, boolean switchedOn) {
        Device.installApp(packageName, packageName, false, false);
        prefs.edit().putBoolean(packageName + "selector", true).putBoolean(packageName, switchedOn).commit();
    }

    @Test
    public void screenOffKillsAChosenRunningAppWithoutRoot() throws Exception {
        chooseApp("com.example.app", true);
        runApp("com.example.app");
        screen(Intent.ACTION_SCREEN_OFF);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Without root, the app is expected to be killed through ActivityManager's background
        // kill, which the shadow records.
        assertEquals("com.example.app", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void screenOffForceStopsOnlyChosenRunningAppsWithRoot() throws Exception {
        com.d.a.a_2.grantRoot(true);
        chooseApp("com.example.app", true);
        chooseApp("com.example.idle", true);
        chooseApp("com.example.off", false);
        runApp("com.example.app");
        // The recorded list is static and keeps earlier tests' lines, so only lines added after
        // this point are compared.
        int before = com.d.a.a_2.commandLines().size();
        screen(Intent.ACTION_SCREEN_OFF);
        // com.example.idle is switched on but has no process, and com.example.off is switched off,
        // so neither one is stopped.
        assertEquals(Arrays.asList("am force-stop com.example.app"),
                com.d.a.a_2.commandLines().subList(before, com.d.a.a_2.commandLines().size()));
    }

    @Test
    public void bootRecordsTheStockGovernorOnceRestoresItAndStartsTheService() {
        com.d.a.a_2.grantRoot(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // "crash" is only the fallback value, so a different result means some governor was
        // stored.
        assertNotEquals("crash", prefs.getString("defaultGovernor", "crash"));
        assertEquals(SleepService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A governor that is already stored must survive the next boot and be written back to
        // cpu0.
        prefs.edit().putString("defaultGovernor", "interactive").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interactive", prefs.getString("defaultGovernor", "crash"));
        assertTrue(com.d.a.a_2.commandLines().contains(
                "echo \"interactive\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n"));
    }
}
