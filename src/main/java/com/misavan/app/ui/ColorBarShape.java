/*
 * Draws one horizontal line across the shape at half its height, split into equal segments with
 * one segment per color, in array order.
 */
package com.misavan.app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class ColorBarShape extends Shape {
    private float strokeWidth;
    private int[] colors;

    public ColorBarShape(float strokeWidth, int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        int count = 0;

        // Each color gets 1/n of the width; for example, 4 colors on a width of 200 give segments
        // 0-50, 50-100, 100-150 and 150-200.
        float unit = 1.0f / colors.length;
        paint.setStrokeWidth(strokeWidth);
        for (int color : colors) {
            paint.setColor(color);

            // count++ in the start x and the updated count in the end x make each segment end
            // exactly where the next begins.
            canvas.drawLine(unit * (count++) * getWidth(), getHeight() / 2.0f, unit * count * getWidth(), getHeight() / 2.0f, paint);
        }
    }

}
