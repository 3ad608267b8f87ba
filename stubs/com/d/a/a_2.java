// Stand-in for an obfuscated root-shell library (no registry serves it). Root belongs to a device
// and this machine is none: root is denied unless a test's own call grants it. With root granted
// the shell runs nothing; it keeps every command line it is given and reports each completed.
package com.d.a;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class a_2 {
    private static boolean rootGiven = false;
    private static final List<String> commandLines = new ArrayList<>();

    public static class Shell {
        public com.d.a.b.a_2 a(com.d.a.b.a_2 command) {
            synchronized (commandLines) {
                for (String line : command.commands)
                    commandLines.add(line);
            }
            command.a(command.id, 0);
            return command;
        }
    }

    /** For tests only: grants or takes back root access. */
    public static void grantRoot(boolean given) {
        rootGiven = given;
    }

    /** For tests only: the command lines the root shell was given. */
    public static List<String> commandLines() {
        synchronized (commandLines) {
            return new ArrayList<>(commandLines);
        }
    }

    /** Whether root access is given. */
    public static boolean a() {
        return rootGiven;
    }

    /** The root shell, or the root-denied exception. */
    public static Shell a(boolean root) throws IOException, TimeoutException, com.d.a.a.a_2 {
        if (!rootGiven)
            throw new com.d.a.a.a_2();
        return new Shell();
    }
}
