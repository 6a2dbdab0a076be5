/*
 * Ties the script bridge to one site. A caller passes a page URL together with the URL the screen
 * was opened with, and the bridge is added or removed by comparing their hosts.
 */
package com.misavan.app.config;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * The object that the web screens register for their pages' script as "TtdkAndroid".
 */
public class WebJsBridge {

    private final Activity activity;

    public WebJsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers the bridge for a page of the site that the screen was opened with, and removes it
     * for a page of any other site.
     */
    public static void keepToSite(WebView webView, Activity activity, String url, String siteUrl) {
        // Only hosts are compared, so scheme, port and path make no difference. Two URLs that both
        // lack a host also count as a match, because TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(siteUrl).getHost())) {
            webView.addJavascriptInterface(new WebJsBridge(activity), "TtdkAndroid");
        } else {
            webView.removeJavascriptInterface("TtdkAndroid");
        }
    }
}
