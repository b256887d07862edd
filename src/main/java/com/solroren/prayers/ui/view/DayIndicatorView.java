/*
 * Shows seven day indicator items inflated into one layout and marks a chosen one as selected.
 * focusDayByIndex moves the selection and uses mCurFocusedDayIndex to clear the previously
 * selected item first.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroren.prayers.lite.R;

/**
 *
 * The view represents an indicator item for
 * each day of the week.
 *
 */
public class DayIndicatorView extends LinearLayout {

    private View mDayIndicatorView;

    private static final int DAYS_OF_WEEK_COUNT = 7;
    /**
     * -1 means no day is focused yet; isValidIndex rejects it, so the first focus call clears
     * nothing.
     */
    private int mCurFocusedDayIndex;

    public DayIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewGroup(context);
    }

    private void initViewGroup(Context context) {
        mCurFocusedDayIndex = -1;
        mDayIndicatorView = generateIndicatorLayout();
        addView(mDayIndicatorView);
    }

    private View generateIndicatorLayout() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View indicatorView = factory.inflate(R.layout.dayindicator_view, null);
        ViewGroup indicatorGroup = (ViewGroup) indicatorView;
        for (int i = 0; i < DAYS_OF_WEEK_COUNT; i++) {
            // Inflated with the group as parent for its layout params but not attached, then added
            // explicitly; seven items give indexes 0 to 6.
            indicatorGroup.addView(factory.inflate(R.layout.dayindicator_item_view,indicatorGroup, false));
        }
        return indicatorGroup;
    }

    public void focusDayByIndex(int day) {
        ViewGroup dayIndicatorGroup = (ViewGroup) mDayIndicatorView;
        // An invalid day still clears the old item but keeps its index: after focusing 3, a call
        // with 9 unselects item 3 and mCurFocusedDayIndex stays 3.
        if (isValidIndex(mCurFocusedDayIndex)) {
            dayIndicatorGroup.getChildAt(mCurFocusedDayIndex).setSelected(false);
        }
        if (isValidIndex(day)) {
            dayIndicatorGroup.getChildAt(day).setSelected(true);
            mCurFocusedDayIndex = day;
        }
    }

    private boolean isValidIndex(int day) {
        ViewGroup dayIndicatorGroup = (ViewGroup) mDayIndicatorView;
        // Also bounded by the actual child count, in case the inflated layout holds fewer
        // children.
        return day > -1 && day < DAYS_OF_WEEK_COUNT &&
         day < dayIndicatorGroup.getChildCount();
    }
}
