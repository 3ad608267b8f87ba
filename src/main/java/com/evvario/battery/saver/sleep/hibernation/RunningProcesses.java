/*
 * Scans /proc and returns one ProcessInfo for each numeric entry, named by the first argument in
 * its cmdline file. A process can then be matched to an app by comparing that name with a package
 * name. The result is a snapshot taken during the scan, so a process may already have ended by the
 * time the caller reads it.
 */
package com.evvario.battery.saver.sleep.hibernation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc, for Android versions where getRunningAppProcesses()
 * only reports the calling app.
 */
public class RunningProcesses {

    public static class ProcessInfo {
        public final String processName;

        ProcessInfo(String processName) {
            this.processName = processName;
        }
    }

    /**
     * A process's name is its /proc/<pid>/cmdline up to the first NUL. Processes that end or can't
     * be read while scanning are skipped. Returns null when /proc can't be listed.
     */
    public static List<ProcessInfo> getRunningProcesses() {
        File[] entries = new File("/proc").listFiles();
        if (entries == null)
            return null;
        List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
        // One buffer is reused for every process and each read takes at most 1024 bytes, so a
        // longer first argument is cut at 1024.
        byte[] buffer = new byte[1024];
        for (File entry : entries) {
            // Only entries with all-digit names are process ids; entries such as self or cpuinfo
            // are skipped.
            if (!entry.getName().matches("\\d+"))
                continue;
            try (FileInputStream in = new FileInputStream(new File(entry, "cmdline"))) {
                // read returns -1 for an empty cmdline, as kernel threads have, and max turns that
                // into 0, which gives an empty name instead of a negative length.
                int length = Math.max(in.read(buffer), 0);
                int end = 0;
                while (end < length && buffer[end] != 0)
                    end++;
                processes.add(new ProcessInfo(new String(buffer, 0, end)));
            } catch (IOException e) {
                // the process ended while the list was read
            }
        }
        return processes;
    }
}
