/*
 * Stand-in for the AVOS Cloud analytics service, which can't be had here: it only logs what it is
 * given and sends nothing.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    private static final String TAG = "AVAnalytics";

    public static void onResume(Activity activity) {
        Log.i(TAG, "page start: " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "page end: " + activity.getClass().getName());
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event: " + event);
    }
}
