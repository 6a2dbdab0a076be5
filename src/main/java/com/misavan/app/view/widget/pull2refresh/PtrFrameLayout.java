/*
 * Adapts SwipeRefreshLayout to a handler. Through canChildScrollUp, the handler decides whether a
 * pull may start, and it is told when a refresh begins, whether from a finger or from autoRefresh.
 * With no handler set, the layout behaves as a plain SwipeRefreshLayout and a refresh tells no
 * one.
 */
package com.misavan.app.view.widget.pull2refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh on the support library's SwipeRefreshLayout: a pull down, when the handler says
 * the content can refresh, or autoRefresh shows the spinner and begins a refresh through the
 * handler; refreshComplete ends it.
 */
public class PtrFrameLayout extends SwipeRefreshLayout {

    private RefreshHandler ptrHandler;
    private View header;
    private View content;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fires only after a user's pull is released past the trigger. setRefreshing(true) from
        // code does not call it, so autoRefresh calls the handler itself.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ptrHandler != null) {
                    ptrHandler.onRefreshBegin(PtrFrameLayout.this);
                }
            }
        });
    }

    public void setPtrHandler(RefreshHandler handler) {
        ptrHandler = handler;
    }

    public void autoRefresh(boolean atOnce) {
        setRefreshing(true);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * The spinner is added first, the layout's content after it; the spinner is brought to the
     * front while it moves.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = getChildAt(0);
        content = getChildAt(1);
    }

    @Override
    public boolean canChildScrollUp() {
        if (ptrHandler == null) {
            return super.canChildScrollUp();
        }
        // SwipeRefreshLayout lets a pull begin only when this returns false, so the handler's
        // answer is negated: a handler returning true lets the pull start.
        return !ptrHandler.checkCanDoRefresh(this, content, header);
    }
}
