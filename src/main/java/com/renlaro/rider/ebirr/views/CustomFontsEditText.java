/*
 * Sets the bold font from FontCache on an edit field in every constructor, once the superclass has
 * read the XML attributes.
 */
package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.renlaro.rider.components.FontCache;

/**
 * A bold EditText of the eBirr screens (the chosen payment option), drawn in assets/fonts/openSans_bold.ttf.
 */
public class CustomFontsEditText extends AppCompatEditText {

    private static final String FONT = "openSans_bold.ttf";

    public CustomFontsEditText(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomFontsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomFontsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Does nothing in the layout editor. It keeps the style of the typeface already set, e.g.
     * italic from XML stays italic on the new font. A null from the cache leaves the default font
     * in place.
     */
    private void applyFont(Context context) {
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        if (typeface != null) setTypeface(typeface, style);
    }
}
