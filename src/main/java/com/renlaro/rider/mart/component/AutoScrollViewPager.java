package com.renlaro.rider.mart.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.dialog.AdjustableScroller;
import app.util.AppLogger;

/**
 * A ViewPager that turns its pages by itself: after startAutoScroll it moves to the next page
 * every interval (wrapping from the last page to the first), with the page change slowed down by
 * the scroll duration factor. A finger on the pager pauses the turning until it is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 3000L;
    private static final double AUTO_SCROLL_DURATION_FACTOR = 4.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;
    private boolean pausedByTouch;
    private AdjustableScroller scroller;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) return;
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                if (next >= count) {
                    // Jumping back to the first page is not slowed down.
                    setScrollFactor(1.0);
                    setCurrentItem(0, true);
                } else {
                    setScrollFactor(AUTO_SCROLL_DURATION_FACTOR);
                    setCurrentItem(next, true);
                }
                setScrollFactor(1.0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /** Puts an AdjustableScroller in place of ViewPager's own, so page turns can be slowed. */
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new AdjustableScroller(getContext(), new DecelerateInterpolator());
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
            AppLogger.logException("AutoScrollViewPager", e);
        }
    }

    private void setScrollFactor(double factor) {
        if (scroller != null) scroller.setScaleFactor(factor);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        startAutoScroll(interval);
    }

    /** Starts turning pages, the first turn after delayMillis. */
    public void startAutoScroll(long delayMillis) {
        autoScroll = true;
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, delayMillis);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) startAutoScroll();
    }
}
