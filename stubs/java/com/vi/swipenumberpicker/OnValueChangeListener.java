// Stand-in for the swipe number picker library, which no registry here serves.
package com.vi.swipenumberpicker;

public interface OnValueChangeListener {
    /** Returns true to accept the new value. */
    boolean onValueChange(SwipeNumberPicker view, int oldValue, int newValue);
}
