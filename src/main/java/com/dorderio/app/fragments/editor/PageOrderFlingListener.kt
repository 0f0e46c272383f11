/*
 * Turns horizontal flings into a move one page forward or back in a PageOrder, wrapping past
 * either end. isForward decides which sign of velocityX means the next page. A hidden page is
 * skipped by one step before and after wrapping. Any nonzero horizontal velocity clears the
 * touched view's pressed state and consumes the event.
 */
package com.dorderio.app.fragments.editor

import android.view.GestureDetector
import android.view.MotionEvent

class PageOrderFlingListener(val isForward: Boolean, val pageOrder: PageOrder) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // With isForward true, a positive velocityX moves to the next page; with false the
        // directions swap.
        if (if (isForward) velocityX > 0 else velocityX < 0) {
            val i = pageOrder.getCurrentPositionOf()
            val nextIndex = i + 1
            // Only one hidden page is stepped over, so from index 2 with page 3 hidden the target
            // is 4.
            val nextValidIndex =
                if (pageOrder.project.isPageHidden(nextIndex))
                    nextIndex + 1
                else nextIndex
            val loopedIndex =
                if (nextValidIndex >= pageOrder.project.pages.size)
                    0
                else
                    nextValidIndex
            val loopedValidIndex =
                if (pageOrder.project.isPageHidden(loopedIndex))
                    loopedIndex + 1
                else
                    loopedIndex

            pageOrder.scrollTo(loopedValidIndex)
        } else if (if (isForward) velocityX < 0 else velocityX > 0) {
            val i = pageOrder.getCurrentPositionOf()
            val previousIndex = i - 1
            val previousValidIndex =
                if (pageOrder.project.isPageHidden(previousIndex))
                    previousIndex - 1
                else previousIndex
            val loopedIndex =
                when {
                    // Moving before the first page wraps to the last, so from index 0 with 5 pages
                    // the target is 4, or 3 if page 4 is hidden.
                    previousValidIndex < 0 -> pageOrder.project.pages.lastIndex
                    else -> previousValidIndex
                }
            val loopedValidIndex =
                if (pageOrder.project.isPageHidden(loopedIndex))
                    loopedIndex - 1
                else
                    loopedIndex

            pageOrder.scrollTo(loopedValidIndex)
        }

        if (velocityX != 0f)
            pageOrder.touchedView?.isPressed = false

        // A velocityX of zero returns false, which reports the fling as not handled.
        return velocityX != 0f
    }
}
