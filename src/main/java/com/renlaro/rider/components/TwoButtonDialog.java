/*
 * Fills dialog_two_button with the caller's message and button labels, then routes each button to
 * its own abstract callback through one onClick that switches on the view id. The window is
 * widened to the screen over a transparent background. The dialog is not cancelable, so the back
 * key does nothing and a subclass must dismiss it from one of the callbacks.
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
 * A message with two buttons: the no button (left, noText) goes to onNoClicked and the yes button
 * (right, yesText) to onYesClicked. It cannot be cancelled and never dismisses itself.
 */
public abstract class TwoButtonDialog extends Dialog implements View.OnClickListener {

    private MyFontTextView messageText;
    private MyFontButton noButton;
    private MyFontButton yesButton;

    public TwoButtonDialog(Context context, String message, String noText, String yesText) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_button);
        messageText = findViewById(R.id.tvDialogMessage);
        noButton = findViewById(R.id.btnNo);
        yesButton = findViewById(R.id.btnYes);
        messageText.setText(message);
        noButton.setText(noText);
        yesButton.setText(yesText);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the two buttons match no case and do nothing.
        switch (view.getId()) {
            case R.id.btnNo:
                onNoClicked();
                break;
            case R.id.btnYes:
                onYesClicked();
                break;
        }
    }

    public abstract void onYesClicked();

    public abstract void onNoClicked();
}
