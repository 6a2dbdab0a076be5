/*
 * A default answer a RefreshHandler can give to checkCanDoRefresh, based only on the content's
 * scroll state.
 */
package com.misavan.app.view.widget.pull2refresh;

import android.view.View;

public class RefreshChecker {

    /**
     * True when the content is scrolled to its top, so a pull down may begin a refresh.
     */
    public static boolean check(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
