// Stand-in for an obfuscated list-item library (no registry serves it): a row holder that keeps
// the row's wrapper layout.
package com.c.a.a;

import android.widget.RelativeLayout;

public class d {
    private RelativeLayout wrapper;

    public void a(RelativeLayout wrapper) {
        this.wrapper = wrapper;
    }

    public RelativeLayout a() {
        return this.wrapper;
    }
}
