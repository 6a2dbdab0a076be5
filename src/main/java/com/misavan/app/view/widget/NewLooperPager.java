/*
 * Adds nothing to ViewPager; the two constructors let it be created in code or inflated from a
 * layout.
 */
package com.misavan.app.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager: the support library's ViewPager.
 */
public class NewLooperPager extends ViewPager {

    public NewLooperPager(Context context) {
        super(context);
    }

    public NewLooperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
