package com.solroren.calendar.view.odometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * One number wheel: a tap on its upper half rolls the number up, a tap on its lower half rolls it
 * down; past the maximum it rolls over to the minimum and the other way round.
 */
public class OdometerSpinner extends TextView {

    public interface OnDigitChangeListener {
        void onDigitChange(OdometerSpinner spinner, int digit);
    }

    private int minDigit = 0;
    private int maxDigit = 9;
    private int currentDigit = 0;
    private OnDigitChangeListener onDigitChangeListener;

    public OdometerSpinner(Context context) {
        this(context, null);
    }

    public OdometerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        showDigit();
    }

    public void setMinDigit(int minDigit) {
        this.minDigit = minDigit;
    }

    public void setMaxDigit(int maxDigit) {
        this.maxDigit = maxDigit;
    }

    public void setCurrentDigit(int digit) {
        currentDigit = digit;
        showDigit();
    }

    public int getCurrentDigit() {
        return currentDigit;
    }

    public void setOnDigitChangeListener(OnDigitChangeListener listener) {
        onDigitChangeListener = listener;
    }

    /** The text shown for a number. */
    protected String textOf(int digit) {
        return String.valueOf(digit);
    }

    protected void showDigit() {
        setText(textOf(currentDigit));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            roll(event.getY() < getHeight() / 2f ? 1 : -1);
            performClick();
        }
        return true;
    }

    private void roll(int step) {
        int digit = currentDigit + step;
        if (digit > maxDigit) digit = minDigit;
        if (digit < minDigit) digit = maxDigit;
        setCurrentDigit(digit);
        if (onDigitChangeListener != null) onDigitChangeListener.onDigitChange(this, digit);
    }
}
