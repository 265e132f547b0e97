// Stand-in for the swipe number picker library, which no registry here serves: a TextView holding
// an int between MIN and MAX; a click or a swipe right steps it up, a swipe left steps it down, and
// each change goes through the listener, whose true accepts it.
package com.vi.swipenumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SwipeNumberPicker extends TextView {
    private static final int MIN = 0;
    private static final int MAX = 99;
    private static final float SWIPE_DISTANCE = 40f;

    private int value = MIN;
    private float downX;
    private OnValueChangeListener listener;

    public SwipeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(Integer.toString(value));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    /** With notify, the listener hears of the value even when it stays the same. */
    public void setValue(int newValue, boolean notify) {
        newValue = Math.max(MIN, Math.min(MAX, newValue));
        if (!notify || listener == null || listener.onValueChange(this, value, newValue)) {
            value = newValue;
            setText(Integer.toString(value));
        }
    }

    public void setArrowColor(int color) {
        setTextColor(color);
    }

    private void step(int delta) {
        int next = value + delta;
        if (isEnabled() && next >= MIN && next <= MAX) {
            setValue(next, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > SWIPE_DISTANCE) {
            step(event.getX() > downX ? 1 : -1);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
