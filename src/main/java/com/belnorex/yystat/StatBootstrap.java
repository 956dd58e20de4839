/*
 * Public entry point of the statistics library. init registers an activity lifecycle tracker once
 * and forwards base data to YYStatService, and onEvent forwards custom events. The tracker passes
 * each activity resume (true) and pause (false) to startPageHistory, keyed by the activity's
 * canonical class name. When the count of created activities drops to zero on a destroy, start
 * calls startCheck with true.
 */
package com.belnorex.yystat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.belnorex.yystat.model.BaseData;

public class StatBootstrap {
    /**
     * Guards registration only; a second init still calls startInit again with the new base data.
     */
    static boolean initialized = false;

    public static void init(Application app, BaseData baseData) {
        if (!initialized) {
            // Lifecycle callbacks exist from API 14; on older versions no page history or
            // destroy-triggered start is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                app.registerActivityLifecycleCallbacks(new ActivityTracker());
            }
            initialized = true;
        }
        YYStatService.startInit(app.getApplicationContext(), baseData);
    }

    public static void start(Context context) {
        YYStatService.startCheck(context, true);
    }

    public static void onEvent(Context context, String eventId, String eventExtra) {
        YYStatService.startEvent(context, eventId, eventExtra);
    }

    private static void trackResume(Activity activity) {
        YYStatService.startPageHistory(activity.getApplicationContext(), activity.getClass().getCanonicalName(), true);
    }

    private static void trackPause(Activity activity) {
        YYStatService.startPageHistory(activity.getApplicationContext(), activity.getClass().getCanonicalName(), false);
    }

    // Counts created activities and reports once all of them are destroyed.
    @TargetApi(14)
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        int activeCount = 0;

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
            activeCount++;
        }

        @Override
        public final void onActivityStarted(Activity activity) {

        }

        @Override
        public final void onActivityResumed(Activity activity) {
            StatBootstrap.trackResume(activity);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            StatBootstrap.trackPause(activity);
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            activeCount--;
            // Using <= 0 also covers destroys of activities created before registration, which can
            // drive the count negative.
            if (activeCount <= 0) {
                StatBootstrap.start(activity.getApplicationContext());
            }
        }
    }
}
