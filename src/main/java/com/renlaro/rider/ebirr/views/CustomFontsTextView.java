/*
 * Sets the bold font from FontCache on a text view in each constructor, after the superclass has
 * read its XML attributes.
 */
package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlaro.rider.components.FontCache;

/**
 * A bold TextView of the eBirr screens (account name, headings), drawn in assets/fonts/openSans_bold.ttf.
 */
public class CustomFontsTextView extends AppCompatTextView {

    private static final String FONT = "openSans_bold.ttf";

    public CustomFontsTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomFontsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomFontsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Skipped in edit mode. The existing typeface's style, e.g. italic set in XML, is carried onto
     * the new font. If FontCache returns null, nothing changes and the default typeface remains.
     */
    private void applyFont(Context context) {
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        if (typeface != null) setTypeface(typeface, style);
    }
}
