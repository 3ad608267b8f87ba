// Stand-in for an obfuscated root-shell library (no registry serves it): a shell command with its
// id and lines, and the callbacks the shell reports through.
package com.d.a.b;

public abstract class a_2 {
    public final int id;
    public final String[] commands;

    public a_2(int id, String[] commands) {
        this.id = id;
        this.commands = commands;
    }

    /** The command was terminated. */
    public abstract void a(int id, String line);

    /** The command completed with this exit code. */
    public abstract void a(int id, int exitCode);

    /** A line of output. */
    public abstract void b(int id, String line);
}
