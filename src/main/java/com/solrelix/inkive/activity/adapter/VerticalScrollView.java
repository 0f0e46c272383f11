package com.solrelix.inkive.activity.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal drags to its children.
 */
public class VerticalScrollView extends ScrollView {

   public VerticalScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private float lastX, lastY;
   private float totalDeltaX, totalDeltaY;

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {

      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            // Save the ( x, y ) coordinates
            totalDeltaX = totalDeltaY = 0;
            lastX = event.getX();
            lastY = event.getY();
            break;

         case MotionEvent.ACTION_MOVE:
            // Calculate the distance moved
            float dx = event.getX() - lastX, dy = event.getY() - lastY;

            // Increase the total distance moved by this move
            totalDeltaX += Math.abs(dx);
            totalDeltaY += Math.abs(dy);

            // Save the ( x, y ) coordinates
            lastX = event.getX();
            lastY = event.getY();

            // Compares cumulative distance, not the latest step. For example, moves of (5,2) then
            // (4,3) total 9 across against 5 down, so the drag is not intercepted.
            if (totalDeltaX > totalDeltaY) {
               // mostly horizontal drag: don't intercept
               return false;
            }
      }

      return super.onInterceptTouchEvent(event);
   }

}
