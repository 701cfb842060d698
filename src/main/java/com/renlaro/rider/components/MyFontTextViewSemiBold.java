package com.renlaro.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the app's semi-bold weight (assets/fonts/euclid_circular_b_semibold.otf).
 */
public class MyFontTextViewSemiBold extends AppCompatTextView {

    private static final String FONT = "euclid_circular_b_semibold.otf";

    public MyFontTextViewSemiBold(Context context) {
        super(context);
        applyFont(context);
    }

    public MyFontTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyFontTextViewSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) return;
        // Keeps a bold/italic style asked for in the layout on top of the font.
        int style = getTypeface() != null ? getTypeface().getStyle() : android.graphics.Typeface.NORMAL;
        android.graphics.Typeface typeface = FontCache.get(context, FONT);
        if (typeface != null) setTypeface(typeface, style);
    }
}
