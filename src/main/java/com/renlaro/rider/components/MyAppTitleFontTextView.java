package com.renlaro.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the app's semi-bold app title font (assets/fonts/sf-ui-display-semibold.otf).
 */
public class MyAppTitleFontTextView extends AppCompatTextView {

    private static final String FONT = "sf-ui-display-semibold.otf";

    public MyAppTitleFontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
