/*
 * Turns every download a page starts into an ACTION_VIEW intent for its URL, so the system chooses
 * an app to open it. The user agent, disposition, mime type and length are ignored.
 */
package com.misavan.app.config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Hands a download that a page starts to an outside app.
 */
public class DownloadHandler implements DownloadListener {

    private final Activity activity;

    public DownloadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
