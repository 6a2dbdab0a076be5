package com.misavan.app.config;

import android.app.Activity;

/**
 * The object that the web screens register for their pages' script as "TtdkAndroid".
 */
public class WebJsBridge {

    private final Activity activity;

    public WebJsBridge(Activity activity) {
        this.activity = activity;
    }
}
