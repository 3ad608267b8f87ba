/*
 * Reads and sets the CPU frequency governor of cpu0 through root shell commands. Reads go through
 * runShell, which pipes a command into a "su" process and collects its output, and writes go
 * through runRootCommand. applyGovernorOnBoot first saves the current governor under
 * "defaultGovernor" if none is stored yet. Depending on the "cpuState" preference, it then either
 * applies a preferred governor with chooseGovernor or writes the saved one back with
 * restoreDefaultGovernor.
 */
package com.evvario.battery.saver.sleep.hibernation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class GovernorUtils {
    /**
     * The command must end in a newline because it is written to the shell's input followed by
     * "exit\n". Output lines are joined with no separator, so a one-line result such as "ondemand"
     * comes back without its line break. Returns "failed" if interrupted while waiting and "" on
     * an I/O error.
     */
    private static String runShell(String exec) {
        Process su = null;
        try {
            su = Runtime.getRuntime().exec("su");
            DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());
            outputStream.writeBytes(exec);
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            try {
                su.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return "failed";
            }
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(su.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return out.toString();
                }
                out.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // also closes the process's streams, and so the reader on them
            if (su != null)
                su.destroy();
        }
        return "";
    }

    public static void chooseGovernor() {
        String availableGovernors = readAvailableGovernors();
        // The first name in this fixed order found as a substring of the available list wins; for
        // example, "ondemand interactive powersave" matches nothing before "powersave", so
        // powersave is written. If nothing matches, the governor is left unchanged.
        if (availableGovernors.contains("conservative")) {
            runRootCommand("echo \"conservative\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("wheatley")) {
            runRootCommand("echo \"wheatley\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("ondemandx")) {
            runRootCommand("echo \"ondemandx\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("smoothass")) {
            runRootCommand("echo \"smoothass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("lagfree")) {
            runRootCommand("echo \"lagfree\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("scary")) {
            runRootCommand("echo \"scary\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("smartassV2")) {
            runRootCommand("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        } else if (availableGovernors.contains("powersave")) {
            runRootCommand("echo \"powersave\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        }
    }

    public static void applyGovernorOnBoot(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean cpuEnabled = prefs.getBoolean("cpuState", false);
        // "crash" marks that no default has been saved yet, so the governor found on the first run
        // is kept and later runs leave it unchanged.
        if (prefs.getString("defaultGovernor", "crash").equals("crash")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("defaultGovernor", readCurrentGovernor());
            editor.commit();
        }
        if (cpuEnabled) {
            chooseGovernor();
            Log.e("EVENT", "MODIFIED\n");
        } else {
            Log.e("EVENT", "STOCK\n");
            restoreDefaultGovernor(appContext);
        }
        // Reads the governor back after the change so the log shows what is actually in effect.
        Log.e("EVENT", "YOURGOV" + readCurrentGovernor() + "\n");
    }

    public static String readCurrentGovernor() {
        return runShell("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
    }

    public static String readAvailableGovernors() {
        return runShell("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
    }

    public static void restoreDefaultGovernor(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Writes the saved default back to cpu0; applyGovernorOnBoot stores that value before it
        // calls here.
        runRootCommand("echo \"" + prefs.getString("defaultGovernor", "crash") + "\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
    }

    private static void runRootCommand(final String command) {
        try {
            // Same pattern as in AppHibernator: one command with code 0, callbacks that only log,
            // and the three caught exceptions printed and not rethrown.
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
}
