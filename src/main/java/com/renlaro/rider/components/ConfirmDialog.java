/*
 * Builds a generic yes/no confirmation dialog with a title, a message and caller-supplied button
 * labels, and routes the two buttons to onYesClicked and onNoClicked. Buttons are hidden by a flag
 * or when the title or message matches particular string resources. setMessage lets a caller
 * replace the message while the dialog is open.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    private MyAppTitleFontTextView titleText;
    private MyFontTextView messageText;
    private MyFontButton noButton;
    private MyFontButton yesButton;

    public ConfirmDialog(Context context, String title, String message, String yesText, String noText, boolean hideButton) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_big_label);
        this.titleText = (MyAppTitleFontTextView) this.findViewById(R.id.tvDialogLabel);
        this.messageText = (MyFontTextView) this.findViewById(R.id.tvDialogMessage);
        this.yesButton = (MyFontButton) this.findViewById(R.id.btnYes);
        yesButton.setText(yesText);
        this.noButton = (MyFontButton) this.findViewById(R.id.btnNo);
        // Hiding only changes visibility, so the label and listener are still applied below.
        if (hideButton) {
            noButton.setVisibility(View.GONE);
        }
        noButton.setText(noText);
        this.noButton.setOnClickListener(this);
        this.yesButton.setOnClickListener(this);
        this.titleText.setText(title);
        this.messageText.setText(message);

        // TextUtils.equals handles null on either side. When the message equals the under-review
        // text, the yes button is removed.
        if (TextUtils.equals(context.getResources().getString(R.string.msg_under_review), message))
            yesButton.setVisibility(View.GONE);


        // A title matching the privacy-notice string removes the no button whatever hideButton is,
        // leaving the yes button to acknowledge.
        if (TextUtils.equals(title, context.getResources().getString(R.string.text_privacy_notice_title))) {
            noButton.setVisibility(View.GONE);

        }


        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    public void setMessage(String message) {
        this.messageText.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id, and only the two buttons register this listener.
        switch (view.getId()) {
            case R.id.btnNo:
                this.onNoClicked();
                break;
            case R.id.btnYes:
                this.onYesClicked();
        }

    }

    public abstract void onNoClicked();

    public abstract void onYesClicked();
}
