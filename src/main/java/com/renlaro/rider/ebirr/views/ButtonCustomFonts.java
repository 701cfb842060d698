/*
 * Gives a button the bold font from FontCache in each of its three constructors, after the
 * superclass has applied its XML attributes.
 */
package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.renlaro.rider.components.FontCache;

/**
 * A Button of the eBirr screens, drawn in assets/fonts/openSans_bold.ttf.
 */
public class ButtonCustomFonts extends AppCompatButton {

    private static final String FONT = "openSans_bold.ttf";

    public ButtonCustomFonts(Context context) {
        super(context);
        applyFont(context);
    }

    public ButtonCustomFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public ButtonCustomFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Skipped in the layout editor preview. The current typeface's style, such as bold or italic,
     * is reapplied on the new font. When the cache returns null, the default typeface stays.
     */
    private void applyFont(Context context) {
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        if (typeface != null) setTypeface(typeface, style);
    }
}
