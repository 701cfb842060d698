/*
 * Gives a text view the regular font from FontCache in each of its constructors, once the
 * superclass has read its XML attributes.
 */
package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlaro.rider.components.FontCache;

/**
 * A TextView of the eBirr screens, drawn in assets/fonts/openSans_regular.ttf.
 */
public class TextViewCustomFonts extends AppCompatTextView {

    private static final String FONT = "openSans_regular.ttf";

    public TextViewCustomFonts(Context context) {
        super(context);
        applyFont(context);
    }

    public TextViewCustomFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TextViewCustomFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Not run in the layout editor preview. The existing typeface's style is reapplied on the new
     * font. When the cache yields null, the default font stays.
     */
    private void applyFont(Context context) {
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        if (typeface != null) setTypeface(typeface, style);
    }
}
