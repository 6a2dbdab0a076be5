/*
 * Splash screen that waits three seconds and then opens one of three home screens according to the
 * stored home page type. Meanwhile it fetches a remote config list and stores the entry whose key
 * matches this build's analytics app key. The stored values are read only when the delayed task
 * runs, so a config saved by then applies to this launch and otherwise to the next. Type "0" opens
 * MainWebActivity with TARGET_URL_KEY, "1" opens NoheaderWebActivity with WEB_URL, and any other
 * value, including an unset one, opens the native MainActivity.
 */
package com.misavan.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misavan.app.R;
import com.misavan.app.config.AppPrefs;
import com.misavan.app.config.UiUtils;
import com.misavan.app.bean.RemoteConfigBean;
import com.misavan.app.network.RemoteConfigLoader;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {

    /**
     * The delayed navigation task is queued on this handler so that onDestroy can remove it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("0".equals(AppPrefs.getInstance(IntroActivity.this).getHomePageType())) {
                    Intent intent = new Intent(IntroActivity.this, MainWebActivity.class);
                    // Built-in fallback used when no home page is stored; the two web screens read
                    // the URL under different extra keys.
                    String weburl = "https://url.loanhost.example/loan003/";
                    if (!TextUtils.isEmpty(AppPrefs.getInstance(IntroActivity.this).getHomePage())) {
                        weburl = AppPrefs.getInstance(IntroActivity.this).getHomePage();
                    }
                    intent.putExtra("TARGET_URL_KEY", weburl);
                    startActivity(intent);
                } else if ("1".equals(AppPrefs.getInstance(IntroActivity.this).getHomePageType())) {
                    Intent intent = new Intent(IntroActivity.this, NoheaderWebActivity.class);
                    String weburl = "https://url.loanhost.example/loan003/";
                    if (!TextUtils.isEmpty(AppPrefs.getInstance(IntroActivity.this).getHomePage())) {
                        weburl = AppPrefs.getInstance(IntroActivity.this).getHomePage();
                    }
                    intent.putExtra("WEB_URL", weburl);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // The splash always finishes after starting the next screen, so going back from
                // that screen does not return here.
                finish();
            }
        }, 3000);

        loadRemoteConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending navigation. Example: if the splash is destroyed one second in, the
        // three-second task never runs and no home screen starts.
        handler.removeCallbacksAndMessages(null);
    }

    private void loadRemoteConfig() {
        // Posts the fetch to run after onCreate returns instead of during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RemoteConfigLoader.fetchConfig("", new RemoteConfigLoader.ConfigCallback() {
                    @Override
                    public void onConfigLoaded(String config) {
                        try {
                            Log.i("IntroActivity", "domainstr=" + config);
                            Gson gson = new Gson();
                            // The reply is parsed as a JSON array of RemoteConfigBean. Empty or
                            // malformed input ends in an exception that the catch below swallows,
                            // leaving the stored values unchanged.
                            ArrayList<RemoteConfigBean> configlist = gson.fromJson(config, new TypeToken<List<RemoteConfigBean>>() {
                            }.getType());

                            Log.i("IntroActivity", "list size=" + configlist.size());
                            for (RemoteConfigBean bean : configlist) {
                                Log.i("IntroActivity", "local=" + UiUtils.getMetaData(IntroActivity.this, "UMENG_APPKEY"));
                                Log.i("IntroActivity", "remote=" + bean.getUmengkey());
                                Log.i("IntroActivity", "remote type=" + bean.getType());
                                Log.i("IntroActivity", "remote url=" + bean.getUrl());
                                // Entries are matched on the UMENG_APPKEY manifest metadata and
                                // the first match wins because of the break. Type and home page
                                // are always overwritten, even with empty values, while the base
                                // URL changes only when non-empty. If no entry matches, nothing is
                                // stored.
                                if (UiUtils.getMetaData(IntroActivity.this, "UMENG_APPKEY").equals(bean.getUmengkey())) {
                                    Log.i("IntroActivity", "find url=" + bean.getUrl());
                                    AppPrefs.getInstance(IntroActivity.this).setHomePageType(bean.getType());
                                    AppPrefs.getInstance(IntroActivity.this).setHomePage(bean.getUrl());
                                    if (!TextUtils.isEmpty(bean.getBaseUrl())){
                                        AppPrefs.getInstance(IntroActivity.this).setBaseUrl(bean.getBaseUrl());
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
    }


}
