/*
 * Native home screen with four fragment tabs in a tab host, each built from a config entry looked
 * up by its tag. It also logs an analytics event for each creation. The back key first returns to
 * the first tab; on the first tab, two presses within two seconds finish the screen.
 */
package com.misavan.app.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.misavan.app.R;
import com.misavan.app.config.MainTabConfig;
import com.misavan.app.bean.MainConfigData;
import com.misavan.app.view.widget.NoRclFragmentTabHost;

public class MainActivity extends BaseActivity {

    private NoRclFragmentTabHost tabHost;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTabs();
        AVAnalytics.onEvent(this, "原生首页进入次数统计_PV");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Example: on tab 2, back switches to tab 0. A press at time t then shows the
                // toast, a press at t+1500 finishes, and a press at t+2500 would instead show the
                // toast again.
                if (tabHost.getCurrentTab() != 0) {
                    tabHost.setCurrentTab(0);
                } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    showToast("再按一次离开" + getResources().getString(R.string.app_name));
                } else {
                    finish();
                }
                result = true;
                break;
            }
            default: {
                result = super.onKeyUp(keyCode, event);
                break;
            }
        }
        return result;
    }

    private void initTabs() {
        tabHost = (NoRclFragmentTabHost) findViewById(android.R.id.tabhost);
        // The tab host must be set up with the fragment manager and content container before any
        // addTab call.
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_tabcontent);

        // Call order sets the tab indices, so main_hot is index 0, the tab the back key returns
        // to.
        addTab("main_hot");
        addTab("main_balance");
        addTab("main_rate");
        addTab("main_pay");
    }


    private void addTab(String viewTag) {
        MainConfigData mainConfigData = MainTabConfig.get(viewTag);

        Bundle bundle = null;
        // The config's params reach the fragment under key_fragment only when non-empty; otherwise
        // the fragment gets null arguments.
        if (!TextUtils.isEmpty(mainConfigData.getParams())) {
            bundle = new Bundle();
            bundle.putString("key_fragment", mainConfigData.getParams());
        }
        if (mainConfigData != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
            TextView tabTitle = (TextView) view.findViewById(R.id.tab_indicator_title);
            tabTitle.setText(mainConfigData.getTabName());

            ImageView imgIcon = (ImageView) view.findViewById(R.id.tab_indicator_img);
            imgIcon.setImageResource(mainConfigData.getTabSelector());
            // The view tag also serves as the tab spec tag.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(viewTag).setIndicator(view);
            tabHost.addTab(tabSpec, mainConfigData.getFg(), bundle);

        }

        // Runs once per added tab and removes the dividers between indicators.
        tabHost.getTabWidget().setDividerDrawable(null);

    }

}
