/*
 * Every constructor lets the superclass apply XML styling first and then swaps in a shared font
 * for the radio button label. The bold or italic style that is already set carries over to the new
 * face.
 */
package com.renlaro.rider.mart.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.renlaro.rider.components.FontCache;

/**
 * A RadioButton whose label is drawn in the app's font (assets/fonts/inter.ttf).
 */
public class CustomFontRadioButton extends AppCompatRadioButton {

    private static final String FONT = "inter.ttf";

    public CustomFontRadioButton(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The layout editor preview skips font loading.
        if (isInEditMode()) return;
        // Keeps the style set by attributes, so italic stays italic in the new face; with no
        // current typeface the style is NORMAL.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        // A null typeface leaves the existing face untouched.
        if (typeface != null) setTypeface(typeface, style);
    }
}
