/*
 * Swaps the autocomplete field's typeface for one loaded through FontCache at the end of every
 * constructor, after the superclass has applied the layout attributes. The style the view already
 * has, such as bold or italic, is read first and passed to setTypeface, so a textStyle from the
 * layout is kept.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An AutoCompleteTextView drawn in the app's font (assets/fonts/inter.ttf).
 */
public class MyFontAutocompleteView extends AppCompatAutoCompleteTextView {

    private static final String FONT = "inter.ttf";

    public MyFontAutocompleteView(Context context) {
        super(context);
        applyFont(context);
    }

    public MyFontAutocompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyFontAutocompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The layout editor skips the asset lookup and draws the default typeface.
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        // When FontCache gives null, the view keeps its current typeface.
        if (typeface != null) setTypeface(typeface, style);
    }
}
