/*
 * Checks the splash screen: which screen it opens from the saved home settings, and what it saves
 * from the remote config that the test server serves. Each test starts IntroActivity and then
 * either runs the looper three seconds for the screen to finish, or waits for the saved values to
 * change.
 */
package com.misavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.misavan.app.config.AppPrefs;
import com.misavan.app.view.activity.IntroActivity;
import com.misavan.app.view.activity.MainActivity;
import com.misavan.app.view.activity.MainWebActivity;
import com.misavan.app.view.activity.NoheaderWebActivity;
import com.misavan.host.AppHost;

import org.junit.Test;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

public class IntroTest extends AppTest {

    /**
     * Three seconds of looper time, with no real waiting, is expected to be enough for the splash
     * to finish by itself.
     */
    private IntroActivity splash() {
        IntroActivity intro = start(IntroActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(intro.isFinishing());
        return intro;
    }

    @Test
    public void splashOpensTheSavedHome() {
        // A failing config leaves the saved settings exactly as each step below sets them.
        overrides.put("/config.json", new MockResponse().setResponseCode(500));
        AppPrefs prefs = AppPrefs.getInstance(app);
        splash();
        // With nothing saved, the native home is expected.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        prefs.setHomePageType("0");
        prefs.setHomePage("http://home.example/");
        splash();
        Intent web = nextStarted();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://home.example/", web.getStringExtra("TARGET_URL_KEY"));

        // Type 1 with no saved URL is expected to open the no-header web screen on an address of
        // its own.
        prefs.setHomePageType("1");
        prefs.setHomePage("");
        splash();
        web = nextStarted();
        assertEquals(NoheaderWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://url.loanhost.example/loan003/", web.getStringExtra("WEB_URL"));
    }

    @Test
    public void matchingConfigEntryIsSaved() throws Exception {
        start(IntroActivity.class, new Intent());
        AppPrefs prefs = AppPrefs.getInstance(app);
        // Waits until the stub config's entry for this app has been applied: type 2, an empty home
        // URL, and the base URL still pointing at this server.
        until(() -> "2".equals(prefs.getHomePageType()));
        assertEquals("", prefs.getHomePage());
        assertEquals(server.url("/").toString(), prefs.getBaseUrl());
    }

    @Test
    public void loadedWebHomeOpensOnTheNextStartAndEmptyBaseUrlIsNotSaved() throws Exception {
        // The umengkey must equal this app's key for the entry to match; its empty baseUrl must
        // not replace the saved one.
        overrides.put("/config.json", new MockResponse().setBody(
                "[{\"umengkey\":\"5b2f0e8ca40fa3a1c700003e\",\"type\":\"0\",\"url\":\"http://home.example/\",\"baseUrl\":\"\"}]"));
        start(IntroActivity.class, new Intent());
        AppPrefs prefs = AppPrefs.getInstance(app);
        until(() -> "http://home.example/".equals(prefs.getHomePage()));
        assertEquals(server.url("/").toString(), prefs.getBaseUrl());
        // A second splash run now reads the web home that was just saved.
        splash();
        Intent web = nextStarted();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://home.example/", web.getStringExtra("TARGET_URL_KEY"));
    }

    @Test
    public void unusableConfigChangesNothing() throws Exception {
        // An entry for another key and a body that is not JSON must both leave the settings
        // untouched.
        String[] bodies = {"[{\"umengkey\":\"other\",\"type\":\"0\",\"url\":\"http://home.example/\"}]", "<html>"};
        for (String body : bodies) {
            overrides.put("/config.json", new MockResponse().setBody(body));
            start(IntroActivity.class, new Intent());
            // Blocks until the server has the request, then gives the answer 300 ms of looper and
            // wall time to arrive.
            server.takeRequest();
            AppHost.passTime(300);
            assertEquals("", AppPrefs.getInstance(app).getHomePageType());
        }
    }
}
