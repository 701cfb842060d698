/*
 * Draws a ring-shaped progress indicator whose state lives in fields that the animators write and
 * onDraw reads: startAngle for the spinning arc and shownProgress for the filled arc.
 * setIndeterminate notifies listeners on a real change and restarts the matching animation.
 * setProgress stores the target and, in determinate mode, animates toward it. Detaching from the
 * window stops both animators, so neither keeps invalidating a view that is gone.
 */
package com.renlaro.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import app.listeners.Listener;

/**
 * A circular progress ring. Indeterminate (the default) it spins an arc while the animation runs;
 * determinate it fills the ring to progress / maxProgress. Registered listeners hear about every
 * turn, every progress step and every mode change.
 */
public class CustomCircularProgressView extends View {

    /**
     * One spin of the indeterminate arc and the length of each determinate progress step, both in
     * milliseconds.
     */
    private static final long TURN_DURATION = 1200L;
    private static final long PROGRESS_DURATION = 400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<Listener> listeners = new ArrayList<>();

    private boolean indeterminate = true;
    private float maxProgress = 100f;
    private float progress;
    private float shownProgress;
    private float startAngle = -90f;
    private ValueAnimator spinAnimator;
    private ValueAnimator progressAnimator;
    private float thickness;

    public CustomCircularProgressView(Context context) {
        super(context);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A 4dp stroke width converted to pixels. onSizeChanged also uses it to inset the drawing
        // bounds.
        thickness = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(thickness);
        paint.setColor(Color.parseColor("#1E9E5A"));
    }

    public void addListener(Listener listener) {
        // Null and duplicate registrations are ignored, so each listener hears each event once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setIndeterminate(boolean indeterminate) {
        boolean changed = this.indeterminate != indeterminate;
        this.indeterminate = indeterminate;
        if (changed) {
            // Iterating a copy lets a listener add or remove listeners inside its callback without
            // a ConcurrentModificationException.
            for (Listener l : new ArrayList<>(listeners)) l.onModeChanged(indeterminate);
            startAnimation();
        }
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /** Moves the determinate ring to the given value, animating from where it stands. */
    public void setProgress(final float value) {
        this.progress = value;
        // In indeterminate mode the value is only remembered. startAnimation replays it once the
        // mode turns determinate.
        if (indeterminate) return;
        if (progressAnimator != null) progressAnimator.cancel();
        // Starts from the currently shown value, so a call made mid-animation continues from there
        // instead of jumping back.
        progressAnimator = ValueAnimator.ofFloat(shownProgress, value);
        progressAnimator.setDuration(PROGRESS_DURATION);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an Animator also fires onAnimationEnd, so an animation cut short by a
                // newer setProgress still reports its own target here.
                for (Listener l : new ArrayList<>(listeners)) l.onProgressUpdateEnd(value);
            }
        });
        progressAnimator.start();
        // Fires right after the animation starts, before the ring has reached the value.
        for (Listener l : new ArrayList<>(listeners)) l.onProgressUpdate(value);
    }

    /** Starts (or restarts) the animation of the current mode. */
    public void startAnimation() {
        stopAnimation();
        if (indeterminate) {
            spinAnimator = ValueAnimator.ofFloat(0f, 360f);
            spinAnimator.setDuration(TURN_DURATION);
            spinAnimator.setInterpolator(new DecelerateInterpolator());
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Canvas angles start at 3 o'clock and grow clockwise, so -90 puts the arc's
                    // start at 12 o'clock. The animated 0..360 then turns it one full circle per
                    // repeat.
                    startAngle = -90f + (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            spinAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    for (Listener l : new ArrayList<>(listeners)) l.onAnimationReset();
                }
            });
            spinAnimator.start();
        } else {
            // Resetting to zero makes the ring fill from empty to the stored progress, for example
            // from 0 to 60 over 400 ms.
            shownProgress = 0f;
            setProgress(progress);
        }
    }

    public void stopAnimation() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits a square, centred ring into the padded area. Example with no padding, w=100, h=60
        // and thickness 8: size is 60, left is 20, top is 0, and the bounds are (28, 8, 72, 52),
        // so the centred stroke stays inside the view.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + thickness, top + thickness, left + size - thickness, top + size - thickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 270f, false, paint);
        } else {
            // A non-positive maximum draws nothing instead of dividing by zero. Example:
            // maxProgress 100 and shownProgress 25 give a 90-degree sweep, from 12 to 3 o'clock.
            float sweep = maxProgress <= 0 ? 0 : 360f * shownProgress / maxProgress;
            canvas.drawArc(bounds, -90f, sweep, false, paint);
        }
    }
}
