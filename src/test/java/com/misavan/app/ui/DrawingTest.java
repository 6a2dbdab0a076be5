/*
 * Checks two custom drawables by drawing them on a RecordingCanvas that writes each call down as a
 * string instead of painting: the SALE loader before and after its animation runs, and the colour
 * bar's slices.
 */
package com.misavan.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    /** Writes down what is drawn on it. */
    static class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<>();

        @Override
        public void drawRect(Rect r, Paint paint) {
            calls.add("rect " + r.width() + "x" + r.height());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            calls.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            // Lines are recorded as hex colour, start and stop x, then y, for example "ffff0000
            // 0.0-50.0 @5.0".
            calls.add(Integer.toHexString(paint.getColor()) + " " + startX + "-" + stopX + " @" + startY);
        }
    }

    @Test
    public void saleLoaderDrawsLettersThenTheMergedBox() {
        SaleLoadingDrawable sale = new SaleLoadingDrawable(new LoadingProgress(RuntimeEnvironment.getApplication()));
        sale.setBounds(0, 0, 160, 160);
        Transformation t = new Transformation();
        // The first getTransformation call sets the animation's start time, so time 0 is its start
        // and the later calls from 100 to 450 ms step it forward.
        sale.animation.getTransformation(0, t);
        RecordingCanvas letters = new RecordingCanvas();
        sale.draw(letters);
        // At 160x160 bounds, each letter is drawn after its own 20x20 box.
        assertEquals("[rect 20x20, S, rect 20x20, A, rect 20x20, L, rect 20x20, E]", letters.calls.toString());

        for (int time = 100; time <= 450; time += 50) {
            sale.animation.getTransformation(time, t);
        }
        RecordingCanvas box = new RecordingCanvas();
        sale.draw(box);
        // After 450 ms, the four boxes are drawn as one rect followed by the whole word.
        assertEquals(2, box.calls.size());
        assertEquals("SALE", box.calls.get(1));
    }

    @Test
    public void colorBarSplitsIntoEqualSlices() {
        Drawable bar = ColorBarFactory.create(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}, 4);
        bar.setBounds(0, 0, 200, 10);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.draw(canvas);
        // 200 px split four ways gives 50 px slices, each drawn at half of the 10 px height.
        assertEquals("[ffff0000 0.0-50.0 @5.0, ff00ff00 50.0-100.0 @5.0, ff0000ff 100.0-150.0 @5.0, ffffff00 150.0-200.0 @5.0]",
                canvas.calls.toString());
        // Null or empty colours give no drawable at all.
        assertNull(ColorBarFactory.create(null, 4));
        assertNull(ColorBarFactory.create(new int[0], 4));
    }
}
