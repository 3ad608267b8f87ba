// Stand-in for the RMSwitch view library (no registry serves it): a plain Switch whose taps are
// told to its observers. setChecked changes the state without telling them.
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends Switch {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    @Override
    public void toggle() {
        super.toggle();
        for (RMSwitchObserver observer : new ArrayList<>(observers))
            observer.onCheckStateChange(this, isChecked());
    }
}
