package com.renlaro.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A horizontal strip that holds the fare figures of the booking panel (the layout supplies the
 * text views inside it).
 */
public class FareView extends LinearLayout {

    public FareView(Context context) {
        super(context);
        init();
    }

    public FareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
