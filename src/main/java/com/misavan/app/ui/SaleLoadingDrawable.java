/*
 * Draws a looping loading animation in the largest square centered in the bounds. Four red squares
 * with the white letters S, A, L and E slide together. A single red SALE rectangle then narrows
 * and grows taller with larger text, springs back, and the letters slide apart. A custom Animation
 * run on the host view updates the shared fields letterShift, rectShift and textSizeDelta on each
 * frame, and draw reads them. resetState takes its sizes from the square, so the bounds must be
 * set before start().
 */
package com.misavan.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import com.misavan.app.config.UiUtils;

public class SaleLoadingDrawable extends Drawable implements Animatable {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    View view;

    /**
     * Progress of the previous frame, from 0 to 1. applyTransformation compares it with the
     * current progress to get each frame's step, and resetState sets it back to 0.
     */
    float interpolatedTime;

    Animation animation;
    /**
     * unit is a quarter of the square's side and segment a quarter of unit. Both shifts run from 0
     * to segment. All are set in resetState.
     */
    private float unit = 0.0f;
    private float segment = 0.0f;
    private float letterShift = 0.0f;
    private float rectShift = 0.0f;
    private int baseTextSize = 0;
    private float textSizeDelta = 0;

    private Context context;

    public SaleLoadingDrawable(View view) {
        this.view = view;
        // The view is required, because the context and start() both depend on it.
        if (this.view == null)
            throw new IllegalArgumentException("View \u4e0d\u53ef\u4e3a\u7a7a\uff01");
        paint.setColor(Color.WHITE);
        context = this.view.getContext();

        final Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();
        final Interpolator decelerateInterpolator = new DecelerateInterpolator();

        animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Maps progress onto 0-1200 so that four 300-long phases can be told apart; for
                // example, progress 0.6 gives 720, which is in the third phase.
                float cTime = interpolatedTime * 300 * 4;
                // The parameter shadows the field, so the previous frame's progress has to be read
                // through SaleLoadingDrawable.this.
                float pTime = SaleLoadingDrawable.this.interpolatedTime * 300 * 4;
                if (cTime <= 300) {//字母向中间靠拢
                    // Adds only this frame's step. Within a phase the steps add up to segment
                    // times the interpolation of the current time, which reaches segment at the
                    // phase end.
                    float shift = segment * (accelerateInterpolator.getInterpolation(cTime / 300) - accelerateInterpolator.getInterpolation(pTime / 300));

                    SaleLoadingDrawable.this.letterShift += shift;
                } else if (cTime <= 600) {//矩形横向收缩、纵向拉伸，文字变大
                    // Pins letterShift at exactly segment once the letters have met, so draw
                    // switches to the rectangle branch.
                    SaleLoadingDrawable.this.letterShift = segment;

                    float shift = segment * (accelerateInterpolator.getInterpolation((cTime - 300) / 300)
                            - accelerateInterpolator.getInterpolation((pTime - 300) / 300));
                    SaleLoadingDrawable.this.rectShift += shift;

                    // Grows the rectangle's text by up to UiUtils.dp2px(context, 6) over this
                    // phase. The next phase takes the same amount back.
                    float sizeDelta = UiUtils.dp2px(view.getContext(), 6) * (accelerateInterpolator.getInterpolation((cTime - 300) / 300)
                            - accelerateInterpolator.getInterpolation((pTime - 300) / 300));
                    SaleLoadingDrawable.this.textSizeDelta += sizeDelta;
                } else if (cTime <= 900) {//矩形恢复，文字变小
                    // Undoes rectShift with a decelerating curve, while the text shrinks along the
                    // accelerate-decelerate curve.
                    float shift = segment * (decelerateInterpolator.getInterpolation((cTime - 300 - 300) / 300)
                            - decelerateInterpolator.getInterpolation((pTime - 300 - 300) / 300));
                    SaleLoadingDrawable.this.rectShift -= shift;

                    float sizeDelta = UiUtils.dp2px(view.getContext(), 6) * (accelerateInterpolator.getInterpolation((cTime - 300 - 300) / 300)
                            - accelerateInterpolator.getInterpolation((pTime - 300 - 300) / 300));
                    SaleLoadingDrawable.this.textSizeDelta -= sizeDelta;
                } else if (cTime <= 1200) {//字母往外扩散
                    // Pins rectShift at segment for the last phase, where the letters are drawn
                    // again as letterShift drops.
                    SaleLoadingDrawable.this.rectShift = segment;

                    float shift = segment * (decelerateInterpolator.getInterpolation((cTime - 300 - 300 - 300) / 300)
                            - decelerateInterpolator.getInterpolation((pTime - 300 - 300 - 300) / 300));
                    SaleLoadingDrawable.this.letterShift -= shift;
                }

                // Stored only after the step is applied, so the next frame measures its step from
                // this one.
                SaleLoadingDrawable.this.interpolatedTime = interpolatedTime;
                invalidateSelf();
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Resetting at start and on each repeat keeps shifts from piling up across loops
                // and picks up the current bounds.
                resetState();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                resetState();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // The 1200 ms duration matches the four 300-long phases. The linear interpolator makes
        // progress the plain elapsed fraction, and each phase applies its own easing.
        animation.setDuration(1200);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
    }

    private void resetState() {
        // For example, a square 160 wide gives unit 40, segment 10 and a base text size of 20.
        unit = (bounds.right - bounds.left) / 4;
        segment = unit / 4;
        letterShift = 0;
        rectShift = 0;
        baseTextSize = (int) (unit / 2);
        textSizeDelta = 0;
        interpolatedTime = 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Fits the largest centered square; for example, bounds 0,0 to 200,100 give a square from
        // left 50 to right 150, top 0 and bottom 100.
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;

        if (width < height) {
            this.bounds.left = bounds.left;
            this.bounds.right = bounds.right;
            this.bounds.top = bounds.top + height / 2 - width / 2;
            this.bounds.bottom = this.bounds.top + width;
        } else if (width > height) {
            this.bounds.top = bounds.top;
            this.bounds.bottom = bounds.bottom;
            this.bounds.left = bounds.left + width / 2 - height / 2;
            this.bounds.right = this.bounds.left + height;
        } else {
            this.bounds.left = bounds.left;
            this.bounds.top = bounds.top;
            this.bounds.right = bounds.right;
            this.bounds.bottom = bounds.bottom;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(baseTextSize + textSizeDelta);

        Rect targetRect = new Rect();

        // Letters are drawn while they gather or spread. Once letterShift reaches segment, the
        // rectangle branch is used.
        if (letterShift < segment) {//字母
            for (int i = 0; i < 4; i++) {
                String text = "";
                float shift = 0;
                if (0 == i) {
                    text = "S";
                    shift = 3 * letterShift;
                } else if (1 == i) {
                    text = "A";
                    shift = letterShift;
                } else if (2 == i) {
                    text = "L";
                    shift = -1 * letterShift;
                } else if (3 == i) {
                    text = "E";
                    shift = -3 * letterShift;
                }

                // With unit 40 and segment 10, the squares start at 10, 50, 90 and 130 from the
                // left and are 20 wide. At full letterShift they sit at 40, 60, 80 and 100, edge
                // to edge from 40 to 120.
                targetRect.left = (int) (shift + (bounds.left + segment) + i * unit);
                targetRect.right = (int) (targetRect.left + segment * 2);
                targetRect.top = (int) (bounds.centerY() - segment);
                targetRect.bottom = (int) (bounds.centerY() + segment);

                paint.setColor(0xFFFF655B);
                canvas.drawRect(targetRect, paint);
                paint.setColor(Color.WHITE);
                // The letters keep the base size; only the SALE text uses textSizeDelta.
                paint.setTextSize(baseTextSize);
                drawCenteredText(text, true, targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, paint, canvas);
            }
        } else {//矩形
            // When rectShift is exactly 0 or exactly segment, this branch draws nothing.
            if (rectShift > 0 && rectShift < segment) {
                // With rectShift at 0 the rectangle matches the gathered letters' footprint. With
                // segment 10 and rectShift 5, it is 70 wide and 30 tall around the center.
                targetRect.left = (int) (bounds.centerX() - segment * 4 + rectShift);
                targetRect.right = (int) (bounds.centerX() + segment * 4 - rectShift);
                targetRect.top = (int) (bounds.centerY() - segment - rectShift);
                targetRect.bottom = (int) (bounds.centerY() + segment + rectShift);

                paint.setColor(0xFFFF655B);
                canvas.drawRect(targetRect, paint);

                paint.setColor(Color.WHITE);
                paint.setTextSize(baseTextSize + textSizeDelta);
                drawCenteredText("SALE", true, targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, paint, canvas);
            }
        }
    }

    /**
     * @param text 要画的文字
     * @param isCenter 是否是基于区域中心显示
     * @param left 左边x起点坐标值
     * @param top 顶边y起点坐标值
     * @param right 右边x终点坐标值
     * @param bottom 底边y终点坐标值
     * @param paint 画笔
     * @param canvas 画布
     */
    private void drawCenteredText(String text, boolean isCenter, int left, int top, int right, int bottom, Paint paint, Canvas canvas) {
        Rect rect = new Rect(left, top, right, bottom);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Places the baseline so the font's top-to-bottom box is centered in the rect; for
        // example, a rect from 0 to 20 with font top -15 and bottom 5 gives a baseline of 15.
        int baseline = (rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        if (isCenter) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rect.centerX(), baseline, paint);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, rect.left, baseline, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the shapes are painted and the rest of the square
        // stays clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The animation runs through the host view, so its frames come from the view's drawing.
        view.startAnimation(animation);
    }

    @Override
    public void stop() {
        animation.cancel();
    }

    @Override
    public boolean isRunning() {
        // Counts as running once the animation has started and until it ends, which with infinite
        // repeats happens only after stop().
        return animation.hasStarted() && !animation.hasEnded();
    }
}
