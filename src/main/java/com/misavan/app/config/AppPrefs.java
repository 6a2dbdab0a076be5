/*
 * Keeps one SharedPreferences file behind a singleton bound to the application context. Each
 * getter reads the file afresh, and each setter writes one key with apply. apply updates memory at
 * once and the disk later, so a get right after a set already sees the new value.
 */
package com.misavan.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: the home page type and URL from the remote config, and the loan API's
 * base URL.
 */
public class AppPrefs {

    /**
     * Returned by getBaseUrl until setBaseUrl has saved a value.
     */
    private static final String DEFAULT_BASE_URL = "http://api.loanhost.example/";

    private static AppPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context, such as the new one each Robolectric test brings, gets
        // a fresh instance rather than one still bound to the old application.
        if (instance == null || instance.context != app) {
            instance = new AppPrefs(app);
        }
        return instance;
    }

    public String getHomePageType() {
        return prefs.getString("home_page_type", "");
    }

    public void setHomePageType(String type) {
        prefs.edit().putString("home_page_type", type).apply();
    }

    public String getHomePage() {
        return prefs.getString("home_page", "");
    }

    public void setHomePage(String url) {
        prefs.edit().putString("home_page", url).apply();
    }

    public String getBaseUrl() {
        return prefs.getString("base_url", DEFAULT_BASE_URL);
    }

    public void setBaseUrl(String baseUrl) {
        prefs.edit().putString("base_url", baseUrl).apply();
    }
}
