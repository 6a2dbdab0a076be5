/*
 * Adds nothing to PtrFrameLayout; the constructors exist so that layouts can inflate it under this
 * name.
 */
package com.misavan.app.view.widget.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull to refresh layout that the lists use, with SwipeRefreshLayout's material spinner.
 */
public class PtrMetialFrameLayout extends PtrFrameLayout {

    public PtrMetialFrameLayout(Context context) {
        super(context);
    }

    public PtrMetialFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
