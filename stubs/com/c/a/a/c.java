// Stand-in for an obfuscated list-item library (no registry serves it): a list item that knows its
// row height and the holder of the row it is bound to.
package com.c.a.a;

import android.view.ViewGroup;

public class c {
    private d holder;

    /** The row height: wrap content. */
    public int b() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Takes the holder of the row this item is bound to. */
    public void a(d holder) {
        this.holder = holder;
    }
}
