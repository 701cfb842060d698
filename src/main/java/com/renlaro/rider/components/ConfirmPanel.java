package com.renlaro.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical panel under the map that holds the booking confirmation controls (the layout
 * supplies its children).
 */
public class ConfirmPanel extends LinearLayout {

    public ConfirmPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ConfirmPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ConfirmPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }
}
