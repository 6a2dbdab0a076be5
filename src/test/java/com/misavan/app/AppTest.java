/*
 * Base for the app's Robolectric tests. Before each test, a MockWebServer is started, and both the
 * saved base URL and the config URL property are pointed at it, so every request the app makes
 * lands there. Paths listed in overrides get the reply stored there; any other path is read from
 * the files under stubs/server, and every path is recorded in arrival order. Helpers start
 * screens, run the main looper until a condition holds, press back and read the next started
 * intent.
 */
package com.misavan.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.misavan.app.config.AppPrefs;
import com.misavan.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Serves the stubs/ loan data from a local server that the app's config and base URL point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected MockWebServer server = new MockWebServer();
    protected final Map<String, MockResponse> overrides = new HashMap<>();
    /**
     * Written on the server's thread and read by tests on the main thread, hence a copy-on-write
     * list.
     */
    protected final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        AppHost.quietTbs();
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (overrides.containsKey(request.getPath())) {
                    return overrides.get(request.getPath());
                }
                try {
                    // JSON files go through stub so the addresses inside them name this server;
                    // any other file is served byte for byte.
                    return new MockResponse().setBody(new Buffer().write(request.getPath().endsWith(".json")
                            ? stub(request.getPath()).getBytes(StandardCharsets.UTF_8)
                            : Files.readAllBytes(Paths.get("stubs/server" + request.getPath()))));
                } catch (Exception e) {
                    // A missing file, or any other error while reading, becomes a 404.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // Both are set before any test starts a screen, so the first request already goes to this
        // server.
        AppPrefs.getInstance(app).setBaseUrl(server.url("/").toString());
        System.setProperty("misavan.config.url", server.url("/config.json").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** A stubs/ data file, its addresses pointed at the test's server. */
    protected String stub(String path) throws Exception {
        // Rewrites the fixed host and port the files were written with to this run's server URL,
        // because MockWebServer picks a free port on each start.
        return new String(Files.readAllBytes(Paths.get("stubs/server" + path)), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:8765/", server.url("/").toString());
    }

    protected void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and then fails through the
        // assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected void pressBack(Activity activity) {
        // Down and then up, as a real key press sends; Activity acts on back when the up event
        // arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    protected Intent nextStarted() {
        // Removes and returns the oldest started intent not yet taken, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }
}
