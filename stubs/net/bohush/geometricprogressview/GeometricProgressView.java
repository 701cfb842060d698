/*
 * Stand-in for net.bohush.geometricprogressview.GeometricProgressView (the geometricprogressview
 * library, not served here). Only what the app uses: a View that can be placed in a layout and
 * shown or hidden; it draws a ring of dots whose highlight moves round while it is visible.
 */
package net.bohush.geometricprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws eight dots in a ring and moves a fixed green highlight every 120 ms while shown; attrs go
 * only to View, so nothing is configurable, unlike the library's figure, colour and duration
 * attributes.
 */
public class GeometricProgressView extends View {

    private static final int DOTS = 8;
    private static final long STEP_MILLIS = 120L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % DOTS;
            invalidate();
            if (isShown()) postDelayed(this, STEP_MILLIS);
        }
    };

    public GeometricProgressView(Context context) {
        super(context);
    }

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeometricProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(tick);
        if (visibility == VISIBLE) postDelayed(tick, STEP_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.7f;
        float dot = Math.min(cx, cy) * 0.15f;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setColor(i == step ? Color.parseColor("#1E9E5A") : Color.parseColor("#B0BEC5"));
            canvas.drawCircle((float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)), dot, paint);
        }
    }
}
