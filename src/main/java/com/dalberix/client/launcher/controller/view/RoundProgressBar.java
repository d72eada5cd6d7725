/*
 * Draws a full background ring and an arc over it for a percentage. setProgress clamps the value
 * to 0..100 and invalidates. onDraw then recomputes the ring from the view's current size on every
 * pass, so no geometry is cached between layouts. One Paint is shared by both arcs, which is why
 * its colour is reset before each one.
 */
package com.dalberix.client.launcher.controller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条, 进度 0 到 100, 从顶部顺时针画。
 */
public class RoundProgressBar extends View {
    private static final int RING_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFFFF8A00;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    private int mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param progress 0 到 100, 超出的按边界画
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 draws a full ring and -5 draws none.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side and is centred. The stroke is a tenth of that side, and
        // the oval is inset by half a stroke so the line stays inside the view. Example: 200x100
        // gives size 100 and stroke 10, so the oval runs from (55,5) to (145,95).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(RING_COLOR);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90
        // degrees.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
    }
}
