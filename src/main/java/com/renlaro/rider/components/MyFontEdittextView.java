/*
 * Replaces the edit field's typeface with one from FontCache at the end of every constructor,
 * after the superclass has applied its attributes. The style read from the current typeface is
 * reapplied, so a bold or italic textStyle survives the swap.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText drawn in the app's font (assets/fonts/inter.ttf).
 */
public class MyFontEdittextView extends AppCompatEditText {

    private static final String FONT = "inter.ttf";

    public MyFontEdittextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyFontEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) return;
        // With no typeface set yet, the style falls back to NORMAL.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        // A null result from FontCache keeps the existing typeface.
        if (typeface != null) setTypeface(typeface, style);
    }
}
