/*
 * Drives the app's web screens by calling their WebViewClient and WebChromeClient callbacks
 * directly, then checking the intents, toasts, dialogs and ShadowWebView records that follow. Two
 * shared checks are reused across screens: links that must open in outside apps, and what a page
 * may get (the TtdkAndroid bridge only on page.example, a dialer failure reported as a toast,
 * location only after the user agrees). The file chooser test first registers fake picker and
 * camera activities and a MediaProvider, then feeds results back through choose(). The home
 * screens are checked for back handling that ends in a double-press exit closing every open
 * screen.
 */
package com.misavan.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.misavan.app.config.WebJsBridge;
import com.misavan.app.view.activity.MainWebActivity;
import com.misavan.app.view.activity.NoheaderWebActivity;
import com.misavan.app.view.activity.WebActivity;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebScreensTest extends AppTest {

    /**
     * web.getView() is cast to the platform WebView so that Robolectric's ShadowWebView can report
     * the loaded URL, the registered script interfaces and the goBack calls.
     */
    private static ShadowWebView page(WebView web) {
        return shadowOf((android.webkit.WebView) web.getView());
    }

    /**
     * A URL leaves the app only if the client returns true for it and the next started intent is
     * ACTION_VIEW with exactly that URL as its data.
     */
    private void assertOpensOutside(WebView web, String url) {
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(url, outside.getDataString());
    }

    /**
     * Links leaving the screen's site load without the script bridge, a device without a dialer
     * just says so, and the user is asked before a page has the location.
     */
    private void assertPageGetsOnlyWhatItMay(WebView web) {
        // A host other than page.example loads in place (false) but must lose the TtdkAndroid
        // bridge; returning to page.example must put it back, so doing these two steps in this
        // order proves both the removal and the re-adding.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertNull(page(web).getJavascriptInterface("TtdkAndroid"));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://page.example/next"));
        assertTrue(page(web).getJavascriptInterface("TtdkAndroid") instanceof WebJsBridge);
        // With activity checking on, Robolectric throws for an intent that no activity resolves,
        // so the tel: link can pass only if the screen handles that failure and shows a toast.
        shadowOf(app).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("无法打开tel:10086", ShadowToast.getTextOfLatestToast());
        boolean[] allowed = {false};
        // The permission callback must not run until the user answers the dialog; pressing the
        // positive button, then running the main looper, grants it.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://page.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
    }

    @Test
    public void browserLoadsTitlesLinksAndHistory() {
        WebActivity screen = start(WebActivity.class,
                new Intent().putExtra("WEB_URL", "http://page.example/").putExtra("WEB_TITLE", "借款"));
        WebView web = screen.webView;
        TextView title = screen.findViewById(R.id.web_title);
        // WEB_URL is loaded at start, and WEB_TITLE stays as the title until the page reports its
        // own.
        assertEquals("http://page.example/", page(web).getLastLoadedUrl());
        assertEquals("借款", title.getText().toString());
        web.getWebChromeClient().onReceivedTitle(web, "申请页");
        assertEquals("申请页", title.getText().toString());

        // Progress below 100 shows a loading dialog, and 100 dismisses it.
        web.getWebChromeClient().onProgressChanged(web, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loading.isShowing());

        // mailto, geo and tel links and .apk downloads all go to outside apps.
        for (String url : new String[]{"mailto:a@b.example", "geo:0,0", "tel:10086", "http://x.example/app.apk"}) {
            assertOpensOutside(web, url);
        }
        assertPageGetsOnlyWhatItMay(web);
        boolean[] cancelled = {false};
        // On an SSL error the client must cancel the load.
        web.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() {
            }

            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // With history present, both the back key and the header back button call goBack, which
        // gives two calls, and the screen stays open; only web_close finishes it.
        page(web).setCanGoBack(true);
        pressBack(screen);
        screen.findViewById(R.id.web_back).performClick();
        assertEquals(2, page(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.web_close).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The device's media store, which files handed to the camera are scanned into. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call, whatever its method, with a bundle holding one fixed media URI under
         * EXTRA_STREAM; the remaining operations do nothing and return null or 0.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fileChooserHandsPickedFilesToThePage() throws Exception {
        // The provider is registered under MediaStore's authority, so media store calls made
        // during the test reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String action : new String[]{Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE}) {
            ComponentName picker = new ComponentName("media.example", action);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (action.equals(Intent.ACTION_PICK)) {
                filter.addDataType("image/*");
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        }
        // The webView field is read by reflection, so one loop runs the same checks on both screen
        // classes.
        for (Class<? extends Activity> type : new Class[]{WebActivity.class, NoheaderWebActivity.class}) {
            Activity screen = start(type, new Intent().putExtra("WEB_URL", "http://page.example/"));
            WebView web = (WebView) type.getField("webView").get(screen);
            Uri[][] got = new Uri[1][];
            Uri one = Uri.parse("content://media/1");
            Uri two = Uri.parse("content://media/2");

            // A single picked URI in the result's data reaches the page as a one-element array.
            web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
            choose(screen, R.id.selectpicture, new Intent().setData(one));
            assertArrayEquals(new Uri[]{one}, got[0]);

            web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
            // Several picks arrive as ClipData and must come back in their order, here one and
            // then two.
            Intent clip = new Intent();
            clip.setClipData(new ClipData("picked", new String[]{"image/*"}, new ClipData.Item(one)));
            clip.getClipData().addItem(new ClipData.Item(two));
            choose(screen, R.id.selectpicture, clip);
            assertArrayEquals(new Uri[]{one, two}, got[0]);

            Uri[] old = new Uri[1];
            // The camera may return no intent or an empty one; either way, both the array callback
            // and the older single-URI openFileChooser callback must get the temp webpictemp.jpg
            // file.
            for (Intent camera : new Intent[]{null, new Intent()}) {
                web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
                choose(screen, R.id.takepicture, camera);
                assertTrue(got[0][0].toString().endsWith("webpictemp.jpg"));
                web.getWebChromeClient().openFileChooser(uri -> old[0] = uri, "image/*", "");
                choose(screen, R.id.takepicture, camera);
                assertTrue(old[0].toString().endsWith("webpictemp.jpg"));
            }

            // The older callback gets a gallery pick as that single URI.
            web.getWebChromeClient().openFileChooser(uri -> old[0] = uri, "image/*", "");
            choose(screen, R.id.selectpicture, new Intent().setData(two));
            assertEquals(two, old[0]);

            // Seeding an empty array makes the null check below prove that cancelling answered the
            // page with null, not that the callback went unanswered.
            got[0] = new Uri[0];
            web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(screen).getNextStartedActivityForResult());
            assertNull(got[0]);
        }
    }

    /**
     * Asserts that the picker dialog is open, clicks an option, then returns the result as
     * RESULT_OK for the exact request that option started; a null result means the camera returned
     * no data.
     */
    private void choose(Activity screen, int option, Intent result) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(option).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void downloadOpensItsUrlOutside() {
        WebActivity screen = start(WebActivity.class, new Intent().putExtra("WEB_URL", "http://page.example/"));
        // The download listener sends the file's URL to an outside viewer.
        page(screen.webView).getDownloadListener().onDownloadStart("http://x.example/a.zip", "", "", "application/zip", 1);
        assertEquals("http://x.example/a.zip", nextStarted().getDataString());
    }

    /**
     * The first back press only shows a toast; the second finishes the home screen and every other
     * open screen.
     */
    private void backToastsThenClosesEveryScreen(Activity home, Activity other) {
        pressBack(home);
        assertEquals("再按一次退出贷款超市", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing() && other.isFinishing());
    }

    @Test
    public void webHomeWithoutHeader() {
        // Another screen is opened first, so the exit must also close a screen that sits below the
        // home screen.
        WebActivity other = start(WebActivity.class, new Intent().putExtra("WEB_URL", "http://page.example/"));
        NoheaderWebActivity home = start(NoheaderWebActivity.class, new Intent().putExtra("WEB_URL", "http://page.example/"));
        assertEquals(View.GONE, home.findViewById(R.id.web_header).getVisibility());
        assertEquals("http://page.example/", page(home.webView).getLastLoadedUrl());
        assertOpensOutside(home.webView, "tel:10086");
        assertPageGetsOnlyWhatItMay(home.webView);

        // With history present, back goes back one page; without history, back falls through to
        // the exit sequence.
        page(home.webView).setCanGoBack(true);
        pressBack(home);
        assertEquals(1, page(home.webView).getGoBackInvocations());
        page(home.webView).setCanGoBack(false);
        backToastsThenClosesEveryScreen(home, other);
    }

    @Test
    public void webHomeInAFragment() {
        WebActivity other = start(WebActivity.class, new Intent().putExtra("WEB_URL", "http://page.example/"));
        // This home screen takes its URL from TARGET_URL_KEY, and its ordinary links open in a new
        // WebActivity instead of loading in place.
        MainWebActivity home = start(MainWebActivity.class, new Intent().putExtra("TARGET_URL_KEY", "http://home.example/"));
        WebView web = home.findViewById(R.id.fragment_loan_webview);
        assertEquals("http://home.example/", page(web).getLastLoadedUrl());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://loan.example/"));
        Intent link = nextStarted();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://loan.example/", link.getStringExtra("WEB_URL"));
        assertOpensOutside(web, "geo:0,0");

        // A request for a new window must be accepted, and the transport must be given a WebView.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(web.getWebChromeClient().onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertNotNull(transport.getWebView());

        backToastsThenClosesEveryScreen(home, other);
    }

    @Test
    public void everyWebScreenRegistersTheScriptBridge() {
        Intent intent = new Intent().putExtra("WEB_URL", "http://page.example/");
        // MainWebActivity gets WEB_URL here rather than TARGET_URL_KEY, and the bridge must be
        // registered anyway.
        WebView[] views = {
                start(WebActivity.class, intent).webView,
                start(NoheaderWebActivity.class, intent).webView,
                start(MainWebActivity.class, intent).findViewById(R.id.fragment_loan_webview)};
        for (WebView web : views) {
            assertTrue(page(web).getJavascriptInterface("TtdkAndroid") instanceof WebJsBridge);
        }
    }
}
