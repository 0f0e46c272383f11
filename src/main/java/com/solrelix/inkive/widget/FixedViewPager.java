/*
 * Wraps the paging widget so that touch handling tolerates an IllegalArgumentException raised
 * while intercepting, and so that paging ignores moves while two or more fingers are down.
 * onTouchEvent keeps a pointer count across calls and holds back events from the superclass while
 * it is two or more.
 */
package com.solrelix.inkive.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager {

    /**
     * Fingers currently down, as seen by onTouchEvent: set to 1 on ACTION_DOWN, raised and lowered
     * by secondary pointers, and set to 0 on ACTION_UP.
     */
    private int activePointers = 0;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        }

        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        // Count pointers and ignore paging while more than one is down
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointers = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                activePointers++;
                // The extra pointer's down event is returned as unhandled without reaching the
                // superclass, so paging never sees it.
                return result;

            case MotionEvent.ACTION_MOVE:
                // After DOWN then POINTER_DOWN the count is 2, so moves are dropped until a
                // POINTER_UP brings it back to 1.
                if(activePointers >= 2) { return result; }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Unlike POINTER_DOWN, the release of a secondary pointer is still passed to the
                // superclass below.
                activePointers--;
                break;

            case MotionEvent.ACTION_UP:
                activePointers = 0;
                break;

            default:
                break;
        }

        result = super.onTouchEvent(ev);
        return result;
    }
}
