/*
 * Web home screen that shows FragmentLoanWeb for the URL in the TARGET_URL_KEY extra, falling back
 * to a built-in default when the extra is absent or empty. The back key never steps through page
 * history here: two presses within two seconds finish every tracked activity.
 */
package com.misavan.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.misavan.app.R;
import com.misavan.app.view.fragment.FragmentLoanWeb;

public class MainWebActivity extends BaseActivity {
    private long lastBackPressTime = 0;
    private final String defaultUrl = "http://url.loanhost.example/loan003/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webmain);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String targeturl = getIntent().getStringExtra("TARGET_URL_KEY");
        if (TextUtils.isEmpty(targeturl)) {
            targeturl = defaultUrl;
        }
        // replace leaves a single fragment in the container, even when onCreate runs again after
        // recreation.
        transaction.replace(R.id.main_container, FragmentLoanWeb.newInstance(targeturl));
        transaction.commit();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(MainWebActivity.this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                } else {
                    // finishAll closes every activity on the shared stack, not just this one.
                    finishAll();
                }
                result=true;
                break;
            }
            default: {
                result=super.onKeyUp(keyCode,event);
                break;
            }
        }
        return result;

    }
}
