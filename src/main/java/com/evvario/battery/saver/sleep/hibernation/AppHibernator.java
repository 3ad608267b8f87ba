/*
 * Stops the apps the user has picked and finds apps that look active. start stores the context in
 * a static field and launches HibernateTask. The task's background step reads the selected
 * packages from the "prefs" store and checks each one against the running processes. A running
 * package is then either force-stopped through a shell command or passed to
 * killBackgroundProcesses, depending on com.d.a.a_2.a(). selectActiveApps writes the packageName +
 * "selector" keys that getSelectedPackages reads later, and MainItemAdapter toggles those same
 * keys.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class AppHibernator {
    /**
     * Set by start before the task is executed and read on the worker thread by hibernateSelected;
     * it stays null until start has run.
     */
    private static Context appContext;

    /**
     * doInBackground runs hibernateSelected off the main thread, and onPostExecute then logs the
     * separator string it returns on the main thread.
     */
    static class HibernateTask extends AsyncTask<Void, Void, String> {
        protected String hibernateSelected(Void... params) {
            List<String> selectedPackages = getSelectedPackages(appContext);
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (int i = 0; i < selectedPackages.size(); i++) {
                // A package that is not found running is only logged and left alone.
                if (isAppRunning(am, selectedPackages.get(i))) {
                    // When com.d.a.a_2.a() returns true, the package is stopped with an "am
                    // force-stop" shell command; otherwise only killBackgroundProcesses is called.
                    if (com.d.a.a_2.a()) {
                        runRootCommand("am force-stop " + selectedPackages.get(i));
                        Log.e("EVENT", "HIBERNATED:" + selectedPackages.get(i));
                    } else {
                        am.killBackgroundProcesses(selectedPackages.get(i));
                        Log.e("EVENT", "KILLED:" + selectedPackages.get(i));
                    }
                } else {
                    Log.e("EVENT", "DOES NOT RUN:" + selectedPackages.get(i));
                }
            }
            return "_______________________";
        }

        protected void logResult(String result) {
            Log.e("EVENT", result);
        }

        protected String doInBackground(Void... params) {
            return hibernateSelected(params);
        }

        protected void onPostExecute(String result) {
            logResult(result);
        }
    }

    public static void start(Context ctx) {
        appContext = ctx;
        new HibernateTask().execute();
    }

    private static boolean hasRunningService(String processName, Context ctx) {
        // Asks for at most 500 running services and compares each one's process name, so an app
        // whose services lie beyond that limit is not found.
        Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(500).iterator();
        while (iterator.hasNext()) {
            if (iterator.next().process.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasC2dmPermission(String packageName, PackageManager pm) {
        // Any checkPermission result other than PERMISSION_GRANTED counts as false.
        if (pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", packageName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * A package is returned only when both its packageName key and its packageName + "selector"
     * key are true.
     */
    public static List<String> getSelectedPackages(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PackageManager pm = ctx.getPackageManager();
        List<String> selectedPackages = new ArrayList<>();
        // Only installed apps are walked, so a key left in the store for an uninstalled package is
        // never returned.
        for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (prefs.getBoolean(ai.packageName, false) && prefs.getBoolean(ai.packageName + "selector", false)) {
                selectedPackages.add(ai.packageName);
            }
        }
        return selectedPackages;
    }

    private static void runRootCommand(final String command) {
        try {
            // The command goes in a one-element array with code 0, and each overridden callback
            // only logs; the three caught exception types are printed, not rethrown, so the caller
            // gets no sign of failure.
            com.d.a.a_2.a(true).a(new com.d.a.b.a_2(0, new String[]{command}) {
                public void a(int commandCode, String line) {
                    Log.e("EVENT", "terminated" + line + "\n");
                }

                public void a(int commandCode, int errorCode) {
                    Log.e("EVENT", "sucess" + command + "\n");
                }

                public void b(int commandCode, String line) {
                    Log.e("EVENT", "output" + line + "\n");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (com.d.a.a.a_2 e) {
            e.printStackTrace();
        }
    }

    private static boolean isAppRunning(ActivityManager am, String packageName) {
        // Up to API 22 the list comes from getRunningAppProcesses, and a match needs the process
        // name to equal the package name exactly, so an app running only in a "pkg:remote" style
        // sub-process is not matched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).processName.equals(packageName)) {
                    return true;
                }
            }
        } else {
            List<RunningProcesses.ProcessInfo> processes = RunningProcesses.getRunningProcesses();
            // A null list from RunningProcesses is treated as the app not running.
            if (processes != null) {
                for (RunningProcesses.ProcessInfo appProcess : processes) {
                    if (appProcess.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Marks non-system apps (FLAG_SYSTEM clear) that have a running service or can
     * receive C2DM messages. This app itself is skipped only by the service test. It only sets
     * keys to true and never clears earlier selections.
     */
    public static void selectActiveApps(Context appContext) {
        // The parameter hides the static appContext field, so this method works even if start has
        // never been called.
        PackageManager pm = appContext.getPackageManager();
        for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !ai.packageName.equals(appContext.getPackageName()) && hasRunningService(ai.processName, appContext)) || (hasC2dmPermission(ai.packageName, pm) && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                SharedPreferences prefs = appContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                // commit writes synchronously for each match; the plain packageName key is not set
                // here, so getSelectedPackages returns the app only if that key was set elsewhere.
                prefs.edit().putBoolean(ai.packageName + "selector", true).commit();
            }
        }
    }
}
