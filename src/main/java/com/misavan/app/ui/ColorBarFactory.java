/*
 * Wraps a ColorBarShape in a ShapeDrawable, or returns null for a null or empty color array.
 */
package com.misavan.app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class ColorBarFactory {

    public static Drawable create(int[] colors, float strokeWidth) {
        // The empty check keeps ColorBarShape from dividing by a zero color count.
        return (colors == null || colors.length == 0) ? null : new ShapeDrawable(new ColorBarShape(strokeWidth, colors));
    }

}
