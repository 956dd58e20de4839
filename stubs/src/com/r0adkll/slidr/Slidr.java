/*
 * Stand-in for the Slidr library (not served by any registry): swipe-back for an activity. A horizontal swipe that
 * starts at the configured left edge and travels past the distance threshold finishes the activity.
 */
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

public class Slidr {

    public static void attach(final Activity activity, final SlidrConfig config) {
        final View decor = activity.getWindow().getDecorView();
        decor.setOnTouchListener(new View.OnTouchListener() {
            private float downX = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (config.getPosition() != SlidrPosition.LEFT) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = !config.isEdgeOnly() || event.getX() <= config.getEdgeSize() ? event.getX() : -1;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (downX >= 0 && event.getX() - downX > v.getWidth() * config.getDistanceThreshold()) {
                            activity.finish();
                        }
                        downX = -1;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
