/*
 * Static lookup from a tab tag to its MainConfigData, filled once when the class loads. get
 * returns null for a tag that is not in the table. A HashMap keeps no order, so the order of the
 * tabs comes from whoever adds them.
 */
package com.misavan.app.config;

import com.misavan.app.R;
import com.misavan.app.bean.MainConfigData;
import com.misavan.app.view.fragment.FragmentHotLoan;
import com.misavan.app.view.fragment.FragmentOtherLoan;

import java.util.HashMap;
import java.util.Map;

/**
 * The native home's tabs by tag.
 */
public class MainTabConfig {

    private static final Map<String, MainConfigData> TABS = new HashMap<>();

    static {
        // The hot tab's fragment takes no argument, so its params is null here.
        TABS.put("main_hot", new MainConfigData("热门", R.drawable.main_tab_hot, FragmentHotLoan.class, null));
        TABS.put("main_balance", new MainConfigData("大额", R.drawable.main_tab_balance, FragmentOtherLoan.class, "LOAN_TYPE_BALANCE"));
        TABS.put("main_rate", new MainConfigData("低息", R.drawable.main_tab_rate, FragmentOtherLoan.class, "LOAN_TYPE_RATE"));
        TABS.put("main_pay", new MainConfigData("极速", R.drawable.main_tab_pay, FragmentOtherLoan.class, "LOAN_TYPE_PAY"));
    }

    public static MainConfigData get(String tag) {
        return TABS.get(tag);
    }
}
