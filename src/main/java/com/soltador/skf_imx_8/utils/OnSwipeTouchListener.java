package com.soltador.skf_imx_8.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns vertical flings on a view into onSwipeTop (finger moved up) and onSwipeBottom (finger
 * moved down). Subclasses override the callbacks they need; both do nothing by default.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    /**
     * Minimum vertical travel in pixels for a fling to count as a swipe.
     */
    private final int swipeThreshold;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        swipeThreshold = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The down event must be consumed, otherwise the detector never sees the fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The framework passes no start event when it missed the down event.
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Mostly horizontal or too short movements are not swipes.
            if (Math.abs(diffY) <= Math.abs(diffX) || Math.abs(diffY) <= swipeThreshold) {
                return false;
            }
            if (diffY > 0) {
                onSwipeBottom();
            } else {
                onSwipeTop();
            }
            return true;
        }
    }
}
