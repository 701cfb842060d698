/*
 * Wraps a CustomCircularProgressView in a dimmed, title-less dialog and ties the spinner's
 * animation to the dialog's show and dismiss.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.feres.user.R;

/**
 * A small spinner with an optional message, shown while a request is running. The spinner
 * animates only while the dialog is on screen.
 */
public class CustomProgressDialog extends Dialog {

    private CustomCircularProgressView progressView;
    private MyFontTextView messageText;

    public CustomProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        progressView = findViewById(R.id.cpvProgress);
        messageText = findViewById(R.id.tvProgressMessage);
        setMessage(message);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A light 0.2 dim keeps the screen behind the dialog visible.
        getWindow().setDimAmount(0.2f);
        setCancelable(cancelable);
    }

    public void setMessage(String message) {
        messageText.setText(message);
        // Null or empty text hides the message view, leaving only the spinner.
        messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        progressView.startAnimation();
    }

    @Override
    public void dismiss() {
        // Dialog.cancel() also ends in dismiss(), so a back-press cancel stops the animator here
        // too.
        progressView.stopAnimation();
        super.dismiss();
    }
}
