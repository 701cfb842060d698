/*
 * Scales the duration of scrolls started through the five-argument startScroll by a settable
 * factor; the default of 1 leaves durations unchanged.
 */
package app.dialog;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AdjustableScroller extends Scroller {

    private double scaleFactor = 1;

    public AdjustableScroller(Context context, Interpolator interpolator){
        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor){
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll (int startX, int startY, int dx, int dy, int duration){
        // The scaled duration is truncated to an int: 250 ms at factor 1.5 becomes 375 ms, and at
        // 0.5 becomes 125 ms.
        super.startScroll(startX, startY, dx, dy, (int)(duration * scaleFactor));
    }
}
