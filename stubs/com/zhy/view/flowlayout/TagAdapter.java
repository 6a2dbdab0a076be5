/*
 * Small working replacement for the flow layout library's tag adapter, which isn't served: it holds
 * the items and makes each one's view.
 */
package com.zhy.view.flowlayout;

import android.view.View;

public abstract class TagAdapter<T> {

    private final T[] items;

    /**
     * The library also accepts a List; this stub takes only arrays.
     */
    public TagAdapter(T[] items) {
        this.items = items;
    }

    public int getCount() {
        return items.length;
    }

    public T getItem(int position) {
        return items[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
