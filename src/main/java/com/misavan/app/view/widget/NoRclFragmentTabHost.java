/*
 * Adds nothing to FragmentTabHost; the two constructors allow creation in code and inflation from
 * layouts, which use the attrs constructor.
 */
package com.misavan.app.view.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The native home's tab host: the support library's FragmentTabHost.
 */
public class NoRclFragmentTabHost extends FragmentTabHost {

    public NoRclFragmentTabHost(Context context) {
        super(context);
    }

    public NoRclFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
