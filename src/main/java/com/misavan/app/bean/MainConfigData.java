/*
 * An immutable tab description; MainTabConfig builds all four tabs at class load, and callers read
 * them through the getters.
 */
package com.misavan.app.bean;

/**
 * A tab of the native home: its name, icon selector, the fragment it shows and the fragment's
 * "key_fragment" argument (empty for none).
 */
public class MainConfigData {

    private String tabName;
    /**
     * A drawable resource id, as the R.drawable values passed in MainTabConfig show.
     */
    private int tabSelector;
    /**
     * The fragment class to create for the tab, not an instance of it.
     */
    private Class<?> fg;
    private String params;

    public MainConfigData(String tabName, int tabSelector, Class<?> fg, String params) {
        this.tabName = tabName;
        this.tabSelector = tabSelector;
        this.fg = fg;
        this.params = params;
    }

    public String getTabName() {
        return tabName;
    }

    public int getTabSelector() {
        return tabSelector;
    }

    public Class<?> getFg() {
        return fg;
    }

    public String getParams() {
        return params;
    }
}
