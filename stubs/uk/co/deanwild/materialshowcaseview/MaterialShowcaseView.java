/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (materialshowcaseview
 * library, not served here). A full-screen overlay over the activity with a title, a content text
 * and a dismiss text, pointing at a target view; a tap on the dismiss text (or anywhere, with
 * dismissOnTouch) removes it and tells whoever showed it. Built with MaterialShowcaseView.Builder;
 * a MaterialShowcaseSequence shows its items one after the other.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.Shape;

public class MaterialShowcaseView extends FrameLayout {

    /** Told when a shown item goes away. */
    interface DismissListener {
        void onDismissed(MaterialShowcaseView view);
    }

    private final Activity activity;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetBounds = new Rect();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View target;
    private Shape shape;
    private boolean rectangle;
    private int maskColour = Color.parseColor("#DD335075");
    private long delay;
    private boolean dismissOnTouch;
    private boolean renderOverNavigationBar;
    private boolean showing;
    private DismissListener dismissListener;

    MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        titleView = text(activity, 20);
        contentView = text(activity, 16);
        dismissView = text(activity, 18);
        dismissView.setGravity(Gravity.END);
        content.addView(titleView);
        content.addView(contentView);
        content.addView(dismissView);
        // The text block always sits at the bottom of the overlay in this stub, while the library
        // places it above or below the target depending on where the target lies on screen.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) hide();
            }
        });
    }

    private static TextView text(Activity activity, int sp) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /** Puts the overlay over the activity's window after the delay. */
    public void show(final Activity activity) {
        if (activity.isFinishing()) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || showing) return;
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                // The overlay is added at once with no fade-in, unlike the library, which animates
                // it in by default.
                decor.addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                showing = true;
            }
        }, delay);
    }

    /** Takes the overlay away and tells the listener. */
    public void hide() {
        if (!showing) return;
        showing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        if (dismissListener != null) dismissListener.onDismissed(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColour);
        if (target == null) return;
        int[] location = new int[2];
        target.getLocationInWindow(location);
        targetBounds.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        int cx = targetBounds.centerX(), cy = targetBounds.centerY();
        if (shape != null) {
            shape.updateTarget(targetBounds);
            shape.draw(canvas, clearPaint, cx, cy);
        } else if (rectangle) {
            canvas.drawRect(targetBounds, clearPaint);
        } else {
            canvas.drawCircle(cx, cy, Math.max(targetBounds.width(), targetBounds.height()) / 2f + 16, clearPaint);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            view.dismissView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            view.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskColour = colour;
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.titleView.setTextColor(colour);
            view.contentView.setTextColor(colour);
            return this;
        }

        public Builder setDismissTextColor(int colour) {
            view.dismissView.setTextColor(colour);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setShape(Shape shape) {
            view.shape = shape;
            return this;
        }

        public Builder withRectangleShape() {
            view.rectangle = true;
            view.shape = null;
            return this;
        }

        public Builder withCircleShape() {
            view.rectangle = false;
            view.shape = null;
            return this;
        }

        public Builder renderOverNavigationBar() {
            // In this stub the flag is stored but never read, so the overlay's layout is the same
            // either way; the library uses it to extend the overlay over the navigation bar.
            view.renderOverNavigationBar = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}
