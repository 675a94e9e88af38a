/*
 * A ListView that takes over a touch gesture from its children only when that gesture is mostly
 * vertical. onInterceptTouchEvent combines the list's own decision with a GestureDetector fed by
 * YScrollDetector, whose onScroll and onFling callbacks judge the motion.
 */
package com.bridevel.android.Models;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ActivityListView extends ListView {

    private String TAG = "ActivityListView";
    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

    public ActivityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both must agree, and because && short-circuits, the detector sees only the events that
        // the list would already intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceX 3 and distanceY 10 return true so the list keeps the scroll,
            // while equal distances return false.
            if(Math.abs(distanceY)>Math.abs(distanceX))
            {
                Log.d(TAG, "onScroll return true");
                return true;
            }
            else
            {
                Log.d(TAG, "onScroll return false");
                return  false;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "onScroll, onFling return true");
            return true;

        }
    }
}
