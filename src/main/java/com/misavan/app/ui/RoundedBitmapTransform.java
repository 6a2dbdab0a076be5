/*
 * Glide transformation that redraws a bitmap with rounded corners at a fixed pixel radius. The
 * radius is computed once from a dp value times the system display density. The output is taken
 * from Glide's bitmap pool, or made new, at the source's own size. getId puts the rounded radius
 * into the cache key.
 */
package com.misavan.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedBitmapTransform extends BitmapTransformation {

    private float radius = 0.0f;

    public RoundedBitmapTransform(Context context) {
        // The default corner radius is 4 dp.
        this(context, 4);
    }

    public RoundedBitmapTransform(Context context, int dp) {
        super(context);
        // Uses the system display density rather than the passed context; for example, 4 dp at
        // density 2.0 gives a radius of 8 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result keeps the source's width and height.
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        Bitmap result = null;
        // A null source gives a null result instead of an exception.
        if (source == null) {
            return result;
        }
        result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // When pool.get yields null a new bitmap is made; ARGB_8888 lets the corners outside the
        // rounded rect stay transparent.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The round rect is exactly the source's size, so the shader maps source pixels one to one
        // and CLAMP only covers edge sampling.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Radii that round to the same whole number share one id; for example, 8.2 and 8.4 both
        // end in 8.
        return getClass().getName() + Math.round(radius);
    }

}
