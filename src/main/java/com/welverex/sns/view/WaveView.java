/*
 * Draws rings expanding from the view's centre: while running, each frame adds a ring if speed ms
 * have passed since the last, and each ring grows to the maximum radius and fades over duration
 * ms. Frames repeat about every 16 ms while running or while rings remain, so after stop the
 * existing rings finish before drawing ends.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 水波纹: 每隔 speed 毫秒从中心发出一圈, 每圈在 duration 毫秒内扩到最大半径并渐隐
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Birth times in ms of the rings still drawn, oldest first.
     */
    private final List<Long> waves = new ArrayList<>();
    private long duration = 2000;
    private int speed = 500;
    private float maxRadius;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean running;
    private long lastWaveTime;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start() {
        if (!running) {
            running = true;
            invalidate();
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        if (running && now - lastWaveTime >= speed) {
            waves.add(now);
            lastWaveTime = now;
        }
        // Without a positive maxRadius, rings reach half the smaller side, e.g. 100 on a 200×300
        // view.
        float radius = maxRadius > 0 ? maxRadius : Math.min(getWidth(), getHeight()) / 2f;
        int alpha = paint.getAlpha();
        Iterator<Long> iterator = waves.iterator();
        while (iterator.hasNext()) {
            // E.g. with duration 2000, a ring born 500 ms ago has progress 0.25 and with the
            // linear interpolator is drawn at a quarter of the radius and three quarters of the
            // base alpha.
            float progress = (now - iterator.next()) / (float) duration;
            if (progress >= 1) {
                iterator.remove();
                continue;
            }
            float value = interpolator.getInterpolation(progress);
            paint.setAlpha((int) (alpha * (1 - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * value, paint);
        }
        // Restoring the base alpha keeps per-ring fading from compounding across frames.
        paint.setAlpha(alpha);
        if (running || !waves.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
