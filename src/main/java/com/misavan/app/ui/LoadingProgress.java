/*
 * ProgressBar whose three constructors each install a SaleLoadingDrawable bound to this view as
 * the indeterminate drawable, so the bar shows that animation in place of the default one.
 */
package com.misavan.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context) {
        super(context);
        setupIndeterminateDrawable(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIndeterminateDrawable(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupIndeterminateDrawable(context);
    }

    private void setupIndeterminateDrawable(Context context) {
        // The drawable reads its Context from this view and starts its animation on it, so it must
        // be given this non-null view.
        setIndeterminateDrawable(new SaleLoadingDrawable(this));
    }

}
