/*
 * Sets the regular font from FontCache on an edit field in every constructor, after the superclass
 * has applied the XML attributes.
 */
package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.renlaro.rider.components.FontCache;

/**
 * An EditText of the eBirr screens (PIN, balance), drawn in assets/fonts/openSans_regular.ttf.
 */
public class EditTextCustomFonts extends AppCompatEditText {

    private static final String FONT = "openSans_regular.ttf";

    public EditTextCustomFonts(Context context) {
        super(context);
        applyFont(context);
    }

    public EditTextCustomFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public EditTextCustomFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Skipped in the layout editor. The style already set, such as bold from XML, is kept when the
     * new font is applied. A null from the cache leaves the default typeface untouched.
     */
    private void applyFont(Context context) {
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        if (typeface != null) setTypeface(typeface, style);
    }
}
