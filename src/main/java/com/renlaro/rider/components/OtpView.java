/*
 * An EditText used as a single code field: init, called from every constructor, reads
 * android:maxLength to fix itemCount, restricts input to that many digits, centres and spaces
 * them, and sets a medium-weight font. A TextWatcher then compares each edit's length with
 * itemCount and hands the full string to the OtpCallback set through setOtpCompletionListener.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import listeners.OtpCallback;

/**
 * The one-time-code field of the sign-in screen: digits only, at most itemCount of them (the
 * layout's android:maxLength, 4 when not given). When the last digit is typed, the completion
 * listener gets the whole code.
 */
public class OtpView extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_ITEM_COUNT = 4;

    private int itemCount = DEFAULT_ITEM_COUNT;
    private OtpCallback completionListener;

    public OtpView(Context context) {
        super(context);
        // A view built in code has no attributes, so itemCount stays at the default.
        init(null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // getAttributeIntValue returns the default when the layout gives no maxLength.
            itemCount = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_ITEM_COUNT);
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        // setFilters replaces any filters already on the view, so the length limit is added again
        // here; with itemCount 6, a seventh digit is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        if (!isInEditMode()) {
            Typeface typeface = FontCache.get(getContext(), "inter_medium.ttf");
            if (typeface != null) setTypeface(typeface);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is on exact length, so with itemCount 4 the callback fires when the
                // fourth digit lands, not on shorter text; deleting a digit and typing it again
                // fires it a second time.
                if (completionListener != null && s.length() == itemCount) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    /**
     * Only one listener is held: a later call replaces it, and null stops the callbacks.
     */
    public void setOtpCompletionListener(OtpCallback listener) {
        this.completionListener = listener;
    }
}
