/*
 * Makes one GET with a new OkHttpClient. OkHttp runs the call on its own thread and the body is
 * read there; only the finished text is posted to the main looper, where the callback runs. Each
 * call is independent, and nothing is cached between calls.
 */
package com.misavan.app.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the remote config text off the main thread and hands it to the main thread; a failed
 * request hands nothing on.
 */
public class RemoteConfigLoader {

    /** The app's own config address; the system property "misavan.config.url" points it elsewhere. */
    private static final String CONFIG_URL = "http://config.loanhost.example/config.json";

    public interface ConfigCallback {
        void onConfigLoaded(String config);
    }

    public static void fetchConfig(String url, final ConfigCallback callback) {
        // A null or empty url falls back to the system property, and then to CONFIG_URL; AppTest
        // sets the property to its local server.
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("misavan.config.url", CONFIG_URL);
        }
        // Built on the main looper whatever thread calls fetchConfig, so the callback always runs
        // on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing the unused response releases its connection; on the success path,
                    // string() reads the body to its end and closes it.
                    response.close();
                    return;
                }
                final String config = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConfigLoaded(config);
                    }
                });
            }
        });
    }
}
