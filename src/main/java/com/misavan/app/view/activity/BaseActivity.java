/*
 * Base activity for the app's screens: it keeps a static list of every live instance so that any
 * screen can finish them all, and it reports resume and pause to two analytics libraries. It also
 * carries one-shot transition animations from a static slot to the next activity created. Call
 * setNextTransition before starting the next activity. That activity's onCreate copies the values
 * into instance fields and clears the slot, then applies the enter pair once attached to a window
 * and the finish pair when it finishes. When the last tracked activity is destroyed,
 * onAllActivitiesClosed runs unless shouldStopApp was cleared.
 */
package com.misavan.app.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class BaseActivity extends FragmentActivity {
    /**
     * Holds the live activities in creation order and is shared by all instances; it is changed
     * only through the synchronized static methods.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();

    /**
     * Static slot written by setNextTransition and cleared by the next onCreate, so a value set
     * here reaches exactly one newly created activity.
     */
    private static int staticFinishEnterAnim;
    private static int staticFinishExitAnim;

    private static int staticEnterAnim;
    private static int staticEnterExitAnim;

    /**
     * Per-instance copies taken in onCreate; a pair of zeros means no animation override.
     */
    private int finishEnterAnim;
    private int finishExitAnim;

    private int pendingEnterAnim;
    private int pendingExitAnim;
    private static int resumedCount = 0;
    /**
     * When false, the next time the stack empties skips onAllActivitiesClosed once and then resets
     * itself to true.
     */
    private static boolean shouldStopApp = true;
    private static LinkedList<Activity> pendingActivities = new LinkedList<>();
    private boolean backgroundFlag = false;
    private long lastTimestamp = 0;

    public BaseActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        resumedCount++;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        backgroundFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        resumedCount--;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addToStack(this);

        // The slot is copied only when at least one value is non-zero; otherwise the instance
        // fields keep their default zero.
        if (staticEnterAnim != 0 || staticEnterExitAnim != 0) {
            pendingEnterAnim = staticEnterAnim;
            pendingExitAnim = staticEnterExitAnim;
        }

        if (staticFinishEnterAnim != 0 || staticFinishExitAnim != 0) {
            finishEnterAnim = staticFinishEnterAnim;
            finishExitAnim = staticFinishExitAnim;
        }

        // Clearing the slot makes the transition one-shot. Example: setNextTransition(a, b, 0, 0)
        // then starting X means X enters with a/b, and an activity started after X gets no
        // override.
        setNextTransition(0, 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        removeFromStack(this);
        super.onDestroy();
    }

    /**
     * Removing first keeps each activity in the list once and moves a re-added one to the end.
     */
    public static synchronized void addToStack(Activity activity) {
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public static synchronized void removeFromStack(Activity activity) {

        activityStack.remove(activity);

        // The empty check runs only after this activity's own removal, so it fires only for the
        // last activity destroyed.
        if (activityStack.isEmpty()) {
            if (shouldStopApp) {
                onAllActivitiesClosed(activity.getApplicationContext());
            } else {
                shouldStopApp = true;
            }
        }

    }

    // Called once the last activity on the stack has been destroyed.
    public static void onAllActivitiesClosed(Context application) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed and does nothing; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first pair applies when the next activity appears and the second when that activity
     * finishes; passing zeros disables either pair.
     */
    public static void setNextTransition(int enterAnim, int exitAnim, int finishEnterAnim, int finishExitAnim) {
        staticEnterAnim = enterAnim;
        staticEnterExitAnim = exitAnim;
        staticFinishEnterAnim = finishEnterAnim;
        staticFinishExitAnim = finishExitAnim;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pending pair is cleared after use so a later reattachment does not replay it.
        if (pendingEnterAnim != 0 || pendingExitAnim != 0) {
            overridePendingTransition(pendingEnterAnim, pendingExitAnim);
            pendingEnterAnim = 0;
            pendingExitAnim = 0;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The override runs after super.finish so it applies to this closing transition; clearing
        // it means it runs only once.
        if (finishEnterAnim != 0 || finishExitAnim != 0) {
            overridePendingTransition(finishEnterAnim, finishExitAnim);
            finishEnterAnim = 0;
            finishExitAnim = 0;
        }
    }

    public void finishAll() {
        // finish() does not shrink the list right away; entries leave only later, through
        // removeFromStack in onDestroy, so the index loop visits every activity.
        for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
        }
    }


    protected void showToast(String msg) {
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
