/*
 * Each gesture runs through the fields: ACTION_DOWN picks the row under the finger and starts a
 * velocity tracker only if the callback lets it go, ACTION_MOVE decides once whether the drag is
 * sideways and then moves the row, and ACTION_UP or ACTION_CANCEL slides it out or back and clears
 * the state through reset. A non-null tracker marks a gesture on a dismissible row. setEnabled,
 * called by RecyclerScrollListener, keeps new gestures from starting while the list is dragged.
 */
package com.dorderio.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe to dismiss for the rows of a RecyclerView: a row follows a sideways drag and fades; let go
 * past half its width, or flung sideways, it slides out and the {@link Callback} removes it,
 * otherwise it slides back.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public interface Callback {
        /** Whether the row at [position] may be swiped away. */
        boolean canDismiss(int position);

        /** Removes the row at [position], which was swiped out of [recyclerView]. */
        void onDismiss(RecyclerView recyclerView, int position);
    }

    public final RecyclerView recyclerView;
    public final Callback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean enabled = true;
    /**
     * The row being touched; null when the row under the finger may not be swiped.
     */
    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Non-null only between a DOWN on a dismissible row and the reset at UP or CANCEL; MOVE and UP
     * ignore events while it is null.
     */
    private VelocityTracker velocityTracker;

    public SwipeTouchListener(RecyclerView recyclerView, Callback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        slop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform's minimum, so only a fast sideways
        // flick dismisses a row dragged less than half its width.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        animationTime = recyclerView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Turns swiping on or off, as while the list scrolls. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // At least 1, so the alpha and half-width math never divides by zero before the list is
        // laid out.
        int width = Math.max(recyclerView.getWidth(), 1);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // While the list scrolls no gesture starts, so the tracker stays null and the
                // later events of this touch are ignored.
                if (!enabled)
                    return false;
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (downView != null) {
                    downPosition = recyclerView.getChildAdapterPosition(downView);
                    // Rows with no adapter position, or that the callback refuses, start no
                    // gesture.
                    if (downPosition != RecyclerView.NO_POSITION && callback.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // Returning false lets the RecyclerView still see the touch, so it can scroll or
                // click as usual.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || !enabled)
                    break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Starts swiping once sideways travel passes the slop and vertical travel stays
                // under half of it: with slop 8, dx 20 and dy 9 starts a swipe, dy 10 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops the list from taking the gesture over as a vertical scroll.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha drops linearly to zero at half the list width: width 1000 and dx 250
                    // give 0.5, dx 500 or more gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    // Consumes the move only while swiping; before that the list keeps the events.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null)
                    break;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocities come out in pixels per second, the unit of the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                // Dragged past half the width, the row goes toward the side it was dragged to,
                // whatever its speed.
                if (swiping && Math.abs(deltaX) > width / 2f) {
                    dismiss = true;
                } else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX > 0) == (deltaX > 0)) {
                    // A fling counts only in the direction of the drag.
                    dismiss = true;
                    toRight = velocityX > 0;
                }
                if (dismiss)
                    slideOut(downView, downPosition, toRight ? width : -width);
                else if (swiping)
                    slideBack(downView);
                // The animations already hold the row and its position, so the fields can be
                // cleared for the next gesture right away.
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null)
                    break;
                // A cancelled gesture never dismisses; a row that had started to move slides back.
                if (downView != null && swiping)
                    slideBack(downView);
                reset();
                break;
            }
        }
        return false;
    }

    private void slideBack(View view) {
        // Clearing the listener keeps a pending slideOut listener on this row's animator from
        // firing onDismiss.
        view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void slideOut(final View view, final int position, int toX) {
        view.animate().translationX(toX).alpha(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The row's animator is reused by later animations, so its listener is cleared to
                // call onDismiss once.
                view.animate().setListener(null);
                // The row view is reused for another item: it comes back in place.
                view.setTranslationX(0);
                view.setAlpha(1);
                // The position is the one found at ACTION_DOWN.
                callback.onDismiss(recyclerView, position);
            }
        });
    }

    private void reset() {
        // The tracker goes back to the platform's pool; a later DOWN obtains a new one.
        if (velocityTracker != null)
            velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }
}
