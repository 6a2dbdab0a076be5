/*
 * Checks, through IntroActivity, the screen stack and the helpers it uses: finishAll closing every
 * open screen, a transition set by BaseActivity.setNextTransition applying to one start and one
 * finish only, and showToast skipping empty text.
 */
package com.misavan.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {

    private IntroActivity open() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(IntroActivity.class, new Intent()).setup().get();
    }

    @Test
    public void finishAllClosesEveryScreen() {
        IntroActivity first = open();
        IntroActivity second = open();
        // Calling finishAll on the second screen must also finish the first.
        second.finishAll();
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void nextTransitionIsAppliedOnStartAndFinish() {
        BaseActivity.setNextTransition(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        IntroActivity screen = open();
        assertEquals(android.R.anim.fade_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.fade_out, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        screen.finish();
        assertEquals(android.R.anim.slide_in_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());

        IntroActivity next = open();
        // -1 means no pending transition: the stored pair was used up by the previous screen.
        assertEquals(-1, shadowOf(next).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void showToastSkipsEmptyText() {
        IntroActivity screen = open();
        // Empty text shows no toast, so the count stays at 0.
        screen.showToast("");
        assertEquals(0, ShadowToast.shownToastCount());
        screen.showToast("已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }
}
