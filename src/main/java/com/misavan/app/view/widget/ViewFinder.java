/*
 * findViewById with the cast inferred from the assignment's type, so a wrong type fails where the
 * result is assigned.
 */
package com.misavan.app.view.widget;

import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
