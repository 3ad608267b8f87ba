// Stand-in for an obfuscated root-shell library (no registry serves it): root access was denied.
package com.d.a.a;

public class a_2 extends Exception {
    public a_2() {
        super("Root access denied");
    }
}
