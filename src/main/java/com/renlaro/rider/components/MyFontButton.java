/*
 * Gives the button a medium-weight typeface from FontCache once each constructor's super call has
 * read the layout. Whatever style the view already had, such as bold or italic, is carried over,
 * so a textStyle set in the layout is not lost.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button drawn in the app's font (assets/fonts/inter_medium.ttf).
 */
public class MyFontButton extends AppCompatButton {

    private static final String FONT = "inter_medium.ttf";

    public MyFontButton(Context context) {
        super(context);
        applyFont(context);
    }

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MyFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // In the layout editor no font is loaded, so the default typeface is drawn.
        if (isInEditMode()) return;
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        Typeface typeface = FontCache.get(context, FONT);
        // Nothing changes when FontCache returns null.
        if (typeface != null) setTypeface(typeface, style);
    }
}
