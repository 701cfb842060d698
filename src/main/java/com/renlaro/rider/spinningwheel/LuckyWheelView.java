/*
 * Stacks three children in a square FrameLayout, in drawing order: the slice disk filling the
 * view, a 56 dp centre image and a 28 dp pointer at the top centre. Only the disk turns, through
 * its View rotation, so the pointer and centre image stay still. setData passes the items to the
 * disk, which turns icon resources into bitmaps at once and loads image URLs through Glide,
 * redrawing as each arrives. The spinning flag is set by rotateTo and cleared when the animation
 * ends, and it stops taps and further rotateTo calls from starting a second spin.
 */
package com.renlaro.rider.spinningwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.WheelItem;

/**
 * The spin-the-wheel of the shake-and-win screen: one slice per WheelItem (its background colour,
 * with its icon, its picture loaded from imageUrl, or its text), a pointer at the top and an
 * optional centre image. rotateTo(index) spins the wheel the set number of rounds and stops with
 * that slice under the pointer, then tells the LuckyRoundItemSelectedListener. While touch is
 * enabled, a tap on the wheel spins it to a random slice.
 */
public class LuckyWheelView extends FrameLayout {

    /**
     * Called once at the end of each spin that rotateTo started, with the index it was given.
     */
    public interface LuckyRoundItemSelectedListener {
        void onRoundItemSelected(int index);
    }

    /**
     * Animation time per full turn. A spin lasts rounds * 300 ms plus one second, so the default 5
     * rounds take 2500 ms.
     */
    private static final long ROUND_DURATION = 300L;

    private final WheelDisk disk;
    private final ImageView centerImage;
    private final PointerView pointer;
    private final Random random = new Random();
    private int rounds = 5;
    private boolean touchEnabled = true;
    private boolean spinning;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The disk turns about its own centre, the default pivot, which is the wheel's centre
        // because onDraw centres the circle in the view. It is added first so the centre image and
        // pointer draw over it.
        disk = new WheelDisk(context);
        addView(disk, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        centerImage = new ImageView(context);
        // 56 dp converted to pixels, for example 112 px at density 2.
        int centerSize = (int) (56 * getResources().getDisplayMetrics().density);
        addView(centerImage, new LayoutParams(centerSize, centerSize, Gravity.CENTER));
        pointer = new PointerView(context);
        int pointerSize = (int) (28 * getResources().getDisplayMetrics().density);
        // The pointer sits at the top edge, over the slice whose middle rotateTo brings to 12
        // o'clock.
        addView(pointer, new LayoutParams(pointerSize, pointerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setData(List<WheelItem> items) {
        // Replaces every slice and starts the pictures loading again; the current rotation is
        // kept.
        disk.setItems(items);
    }

    /** How many full turns a spin makes before it stops. */
    public void setRound(int rounds) {
        // Values below 1 become 1, so setRound(0) still gives one full turn.
        this.rounds = Math.max(1, rounds);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        // Only taps depend on this flag; rotateTo spins whether it is set or not.
        this.touchEnabled = touchEnabled;
    }

    public void setLuckyWheelCenterImage(Drawable drawable) {
        centerImage.setImageDrawable(drawable);
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Spins the wheel and stops with slice index (0-based, clockwise from the top) under the
     * pointer. Ignored while a spin is running or when index is out of range.
     */
    public void rotateTo(final int index) {
        // With no items count is 0, so every index fails the range check below and the division by
        // count is never reached.
        int count = disk.items.size();
        if (spinning || index < 0 || index >= count) return;
        spinning = true;
        float slice = 360f / count;
        // Slice i spans [i*slice, (i+1)*slice) clockwise from the top; its middle must end at 0.
        float target = 360f - (index * slice + slice / 2f);
        // Every spin ends by bringing the rotation back into [0, 360), so this is the disk's
        // current angle.
        float current = disk.getRotation() % 360f;
        float delta = target - current;
        // Keeps the extra turn clockwise and under a full circle: current 300 and target 225 give
        // -75, which is raised to 285.
        if (delta < 0) delta += 360f;
        // Continuing the example with rotation 300 and 5 rounds: end is 300 + 1800 + 285 = 2385,
        // and 2385 mod 360 is 225, the target.
        float end = disk.getRotation() + rounds * 360f + delta;
        ObjectAnimator animator = ObjectAnimator.ofFloat(disk, View.ROTATION, disk.getRotation(), end);
        animator.setDuration(rounds * ROUND_DURATION + 1000L);
        // Starts fast and slows to a stop on the chosen slice.
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Shows the same angle with a smaller number: 2385 becomes 225, so the rotation
                // does not grow with each spin.
                disk.setRotation(disk.getRotation() % 360f);
                // Cleared before the listener runs, so the listener may start the next spin with
                // rotateTo.
                spinning = false;
                if (listener != null) listener.onRoundItemSelected(index);
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When taps are off, a spin is running or there are no slices, the event gets
        // FrameLayout's default handling.
        if (!touchEnabled || spinning || disk.items.isEmpty()) return super.onTouchEvent(event);
        // The wheel spins when the finger lifts. Returning true for the earlier ACTION_DOWN is
        // what makes the view receive this ACTION_UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // nextInt(n) gives an index from 0 to n - 1, with every slice equally likely.
            rotateTo(random.nextInt(disk.items.size()));
            // Reports the tap as a click so that click listeners and accessibility see it.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel is round: it takes the smaller of the two sides.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height (as in a vertical scroll) takes the width, and an UNSPECIFIED
        // width takes the height; otherwise the smaller side wins, so 1080 by 1500 gives 1080 by
        // 1080.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height : Math.min(width, height);
        // Both sides get the same exact size, so the children are measured in a square.
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    /** The turning disk with the slices. */
    private static final class WheelDisk extends View {
        /**
         * Parallel lists: pictures.get(i) is the bitmap for items.get(i), or null, in which case
         * the item's text is drawn instead.
         */
        private final List<WheelItem> items = new ArrayList<>();
        private final List<Bitmap> pictures = new ArrayList<>();
        private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        /**
         * Raised on every setItems. A Glide reply carrying an older value belongs to replaced
         * items and is dropped.
         */
        private int generation;

        WheelDisk(Context context) {
            super(context);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            rimPaint.setStyle(Paint.Style.STROKE);
            rimPaint.setColor(Color.WHITE);
            rimPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        }

        void setItems(List<WheelItem> newItems) {
            generation++;
            items.clear();
            pictures.clear();
            // A null list leaves the wheel empty.
            if (newItems != null) items.addAll(newItems);
            for (int i = 0; i < items.size(); i++) {
                // The null slot is added before the load starts, so it already exists if Glide
                // answers at once from its cache and sets this index.
                pictures.add(null);
                WheelItem item = items.get(i);
                // A positive icon resource wins over imageUrl; an item with neither shows its
                // text.
                if (item.iconRes > 0) {
                    Drawable icon = ContextCompat.getDrawable(getContext(), item.iconRes);
                    if (icon != null) pictures.set(i, drawableToBitmap(icon));
                } else if (!TextUtils.isEmpty(item.imageUrl)) {
                    loadPicture(i, item.imageUrl);
                }
            }
            invalidate();
        }

        private void loadPicture(final int index, String url) {
            // The bitmap is requested as a 48 dp square, for example 96 px at density 2.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            final int loadGeneration = generation;
            Glide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>(size, size) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Only a load from the current generation is used, and the index check guards
                    // against a list that has since shrunk.
                    if (loadGeneration == generation && index < pictures.size()) {
                        pictures.set(index, resource);
                        invalidate();
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }

        private static Bitmap drawableToBitmap(Drawable drawable) {
            // A drawable without an intrinsic size reports -1. Clamping to 1 keeps createBitmap
            // from rejecting a zero or negative size.
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = items.size();
            if (count == 0) return;
            float size = Math.min(getWidth(), getHeight());
            // Insets the wheel by the rim's stroke width so the rim circle, drawn last, is not
            // clipped at the view's edge.
            float inset = rimPaint.getStrokeWidth();
            // Centres the square in the view. For example, 1080 by 1080 with a 10 px rim gives
            // bounds 10..1070 and a radius of 530.
            float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
            bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
            float radius = bounds.width() / 2f;
            float cx = bounds.centerX(), cy = bounds.centerY();
            float slice = 360f / count;
            for (int i = 0; i < count; i++) {
                WheelItem item = items.get(i);
                // Canvas angles start at 3 o'clock; slice 0 starts at 12 o'clock.
                float start = -90f + i * slice;
                slicePaint.setColor(item.backgroundColor);
                // With useCenter true, drawArc draws a pie wedge swept clockwise from start.
                canvas.drawArc(bounds, start, slice, true, slicePaint);
                double middle = Math.toRadians(start + slice / 2f);
                // The picture or text sits on the slice's middle line, at 62% of the radius from
                // the centre.
                float px = (float) (cx + radius * 0.62 * Math.cos(middle));
                float py = (float) (cy + radius * 0.62 * Math.sin(middle));
                Bitmap picture = pictures.get(i);
                if (picture != null) {
                    // The picture fills a square whose side is 36% of the radius, centred on that
                    // point, and the whole bitmap is scaled into it.
                    float half = radius * 0.18f;
                    canvas.drawBitmap(picture, null, new RectF(px - half, py - half, px + half, py + half), null);
                } else if (!TextUtils.isEmpty(item.text)) {
                    // drawText takes y as the baseline, so moving it down a third of the text size
                    // roughly centres the text on the point. The text is not turned to the slice's
                    // angle.
                    canvas.drawText(item.text, px, py + textPaint.getTextSize() / 3f, textPaint);
                }
            }
            // The rim is drawn after the slices so it covers their outer edges.
            canvas.drawCircle(cx, cy, radius, rimPaint);
        }
    }

    /** The fixed triangle at the top that marks the winning slice. */
    private static final class PointerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        PointerView(Context context) {
            super(context);
            paint.setColor(Color.parseColor("#D32F2F"));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            path.reset();
            // The top edge spans the full width and the tip sits at the bottom centre, so the
            // triangle points down into the wheel.
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2f, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
