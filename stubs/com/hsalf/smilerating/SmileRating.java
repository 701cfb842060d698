/*
 * Stand-in for com.hsalf.smilerating.SmileRating (the smilerating library, not served here).
 * Only the members the app calls: five faces from TERRIBLE (0) to GREAT (4) in a row; a tap on a
 * face tells the OnSmileySelectionListener (reselected when it was already chosen);
 * setSelectedSmile marks a face; getRating gives 1..5 for the chosen face, 0 when none is chosen.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private static final String[] LABELS = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int SELECTED_COLOR = Color.parseColor("#1E9E5A");
    private static final int NORMAL_COLOR = Color.parseColor("#757575");

    private final TextView[] faces = new TextView[LABELS.length];
    private int selectedSmile = NONE;
    private OnSmileySelectionListener listener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < LABELS.length; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(LABELS[i]);
            face.setGravity(Gravity.CENTER);
            face.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            face.setTextColor(NORMAL_COLOR);
            face.setPadding(8, 16, 8, 16);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselected = selectedSmile == smiley;
                    setSelectedSmile(smiley);
                    if (listener != null) listener.onSmileySelected(smiley, reselected);
                }
            });
            faces[i] = face;
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedSmile(int smile) {
        selectedSmile = (smile >= TERRIBLE && smile <= GREAT) ? smile : NONE;
        for (int i = 0; i < faces.length; i++) {
            faces[i].setTextColor(i == selectedSmile ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }


    /** 1 (terrible) to 5 (great), or 0 when no face is chosen. */
    public int getRating() {
        return selectedSmile + 1;
    }
}
