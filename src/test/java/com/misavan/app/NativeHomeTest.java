/*
 * Checks the native home on MainActivity against the stubs served by AppTest's server. It covers
 * the four tabs and their fragments, the back key's steps, and the hot tab's banners, tips and
 * products. It also covers the failure toasts, replies that arrive after the screen is gone, pull
 * to refresh and the other tabs' lists. The hot list is expected to hold four products and each
 * other list two.
 */
package com.misavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.misavan.app.view.activity.MainActivity;
import com.misavan.app.view.activity.WebActivity;
import com.misavan.app.view.fragment.FragmentOtherLoan;
import com.misavan.app.view.widget.pull2refresh.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

public class NativeHomeTest extends AppTest {

    private MainActivity home() {
        MainActivity main = start(MainActivity.class, new Intent());
        // 100 ms of looper time lets work posted during setup run, such as the first tab's
        // fragment transaction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private ListView hotList(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.loan_hot_list);
        // Waiting on the adapter's count waits out the network round trip, which happens on
        // OkHttp's threads.
        until(() -> list.getAdapter().getCount() == 4);
        return list;
    }

    @Test
    public void fourTabsAndTheBackKey() {
        MainActivity main = home();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        String[] names = {"热门", "大额", "低息", "极速"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            // Indicators are looked up by id, which relies on RealTabHost letting the real TabHost
            // add them.
            assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_title)).getText());
            assertNotNull(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_img)).getDrawable());
        }
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        // Index 2 is the third tab added, tagged main_rate.
        host.setCurrentTab(2);
        // FragmentTabHost commits its fragment change as posted work, which idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rate = main.getSupportFragmentManager().findFragmentByTag("main_rate");
        assertTrue(rate instanceof FragmentOtherLoan && rate.isVisible());
        assertEquals("LOAN_TYPE_RATE", rate.getArguments().getString("key_fragment"));

        // The expected back sequence: from another tab, back returns to the first tab. The next
        // press only shows the leave-again toast, and a third press closes the screen.
        pressBack(main);
        assertEquals(0, host.getCurrentTab());
        pressBack(main);
        assertEquals("再按一次离开贷款超市", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void hotTabShowsBannersTipsAndProducts() throws Exception {
        MainActivity main = home();
        hotList(main);
        // Once the list is filled, the spinner must have stopped.
        assertFalse(((PtrFrameLayout) main.findViewById(R.id.hot_ptr)).isRefreshing());
        TextView tips = main.findViewById(R.id.main_all_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("理性借贷，按时还款", tips.getText().toString());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_banner_pagger)).getAdapter().getCount());
        LinearLayout dots = main.findViewById(R.id.main_banner_dots);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void bannerOffAndExceptedPackageHideThem() throws Exception {
        // Turns showBanner off and adds this app's package next to the other package in the stub;
        // both the banner and the tips must then be hidden.
        overrides.put("/hot.json", new MockResponse().setBody(stub("/hot.json")
                .replace("\"showBanner\": \"1\"", "\"showBanner\": \"0\"")
                .replace("com.example.other", "com.example.other,com.misavan.app")));
        MainActivity main = home();
        hotList(main);
        assertEquals(View.GONE, main.findViewById(R.id.hot_header_banner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_all_tips).getVisibility());
    }

    @Test
    public void hotTabToastsWhenTheCallFailsOrTheBodyIsUnusable() throws Exception {
        // A dropped connection and a 404 reply are each expected to give their own toast text.
        overrides.put("/hot.json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        home();
        until(() -> "暂无数据^_^".equals(ShadowToast.getTextOfLatestToast()));
        overrides.put("/hot.json", new MockResponse().setResponseCode(404));
        home();
        until(() -> "出了点小问题^_^".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsAnsweringAfterTheScreenClosedToastNothing() throws Exception {
        // Both replies are held back one second, so they arrive after the screen is destroyed;
        // zero toasts then shows that a closed screen drops the answers.
        MockResponse late = new MockResponse().setBody("<html>").setHeadersDelay(1, TimeUnit.SECONDS);
        overrides.put("/hot.json", late);
        overrides.put("/balance.json", late);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((FragmentTabHost) screen.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Waiting on the recorded paths makes sure both requests are in flight before the screen
        // goes.
        until(() -> paths.contains("/hot.json") && paths.contains("/balance.json"));
        screen.pause().stop().destroy();
        // Real time for the delayed replies to come back, then idle to deliver anything they
        // posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private void pull(PtrFrameLayout ptr) {
        // Every event carries the same time. A press at y 100, moves every 40 px from 120 to 880,
        // and a release at 900 make an 800 px pull, long enough to trigger a refresh.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y < 900; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void pullingTheListDownAtItsTopRefreshesIt() throws Exception {
        MainActivity main = home();
        ListView list = hotList(main);
        PtrFrameLayout ptr = main.findViewById(R.id.hot_ptr);
        // With row 3 at the top, the list can still scroll up, so the handler forbids the pull and
        // no refresh starts.
        list.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(ptr);
        assertFalse(ptr.isRefreshing());

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(ptr);
        assertTrue(ptr.isRefreshing());
        // No frames are drawn here: end the spinner's move as the last frame would.
        View spinner = ptr.getChildAt(0) == list ? ptr.getChildAt(1) : ptr.getChildAt(0);
        // onAnimationEnd is hidden on View and is reached by reflection. Calling it on the spinner
        // plays the end of its move, and SwipeRefreshLayout calls its refresh listener only once
        // that move ends.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        // A second hot.json request shows the refresh reached the handler; the spinner is then
        // expected to stop.
        until(() -> paths.stream().filter("/hot.json"::equals).count() == 2);
        until(() -> !ptr.isRefreshing());
    }

    @Test
    public void otherTabsLoadTheirOwnLists() throws Exception {
        MainActivity main = home();
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        String[][] tabs = {{"main_balance", "/balance.json"}, {"main_rate", "/rate.json"}, {"main_pay", "/pay.json"}};
        // Tabs 1 to 3 match the rows of tabs in order; for example, i = 1 selects tab 2,
        // main_rate, and waits for /rate.json.
        for (int i = 0; i < 3; i++) {
            host.setCurrentTab(i + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String path = tabs[i][1];
            until(() -> paths.contains(path));
            // Every FragmentOtherLoan view uses the same list id, so the search starts from this
            // tab's own fragment rather than the whole activity.
            ListView list = main.getSupportFragmentManager().findFragmentByTag(tabs[i][0]).getView()
                    .findViewById(R.id.loan_other_list);
            until(() -> list.getAdapter().getCount() == 2);
        }
    }

    @Test
    public void bannerDotsFollowThePageAndATapOpensItsUrl() throws Exception {
        MainActivity main = home();
        hotList(main);
        ViewPager pager = main.findViewById(R.id.main_banner_pagger);
        LinearLayout dots = main.findViewById(R.id.main_banner_dots);
        // Jumps to the second banner without a smooth scroll, so the dots change at once.
        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.stdk_banner_indicator_nor, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.stdk_banner_indicator_sel, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Pager child 1 is taken as the second banner's view; its click is expected to open the
        // web screen on that banner's URL.
        pager.getChildAt(1).performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("/banner/2.html").toString(), web.getStringExtra("WEB_URL"));
    }
}
