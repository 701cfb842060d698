/*
 * Builds a full-width location prompt whose two buttons go through one click handler. Every close
 * path (the no button, back and an outside tap) ends in the subclass's cancel().
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

/**
 * Asks the user to turn the device location on. Yes goes to onYesClicked and leaves the dialog
 * up; "not now", back and outside taps go to cancel(), which callers override to close it.
 */
public abstract class ConfirmDialog4 extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleText;
    private MyFontTextView messageText;
    private MyFontButton yesButton;
    private MyFontButton noButton;

    public ConfirmDialog4(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_prompt);
        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        yesButton = findViewById(R.id.btnYes);
        noButton = findViewById(R.id.btnNo);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // Full width with a transparent window background, so only the layout's own drawn shape
        // shows around the content.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so back and outside taps reach the overridden cancel() just like the no
        // button.
        setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                onYesClicked();
                break;
            case R.id.btnNo:
                cancel();
                break;
        }
    }

    public abstract void onYesClicked();

    /**
     * Re-declared abstract so each subclass must decide what cancelling does. Dialog's own
     * cancel() runs only if the override calls super.
     */
    @Override
    public abstract void cancel();
}
