/*
 * The calls PtrFrameLayout makes: whether a pull may begin, and that a refresh has begun.
 */
package com.misavan.app.view.widget.pull2refresh;

import android.view.View;

public interface RefreshHandler {

    void onRefreshBegin(PtrFrameLayout frame);

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
