package com.renlaro.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the app's regular, the body text font (assets/fonts/inter.ttf).
 */
public class MyFontTextView extends AppCompatTextView {

    private static final String FONT = "inter.ttf";

    public MyFontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
