/*
 * Asks for a password, or an email when isEmailInput is set, and forwards the input view to
 * onEnableClicked from the confirm button or the keyboard's Done key. The other button goes to
 * onDisableClicked, and the forgot-password link goes to onForgotPassword. The dialog is
 * non-cancelable and never dismisses itself, so each callback decides whether it closes.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.feres.user.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class VerifyAccountDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText passwordInput;
    private MyFontButton disableButton, enableButton;
    private MyAppTitleFontTextView titleText;
    private TextInputLayout passwordLayout;
    private MyFontTextView forgotPasswordText;

    public VerifyAccountDialog(Context context, String message, String enable, String disable, String hint, boolean isEmailInput) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_account);
        passwordInput = findViewById(R.id.etCurrentPassword);
        disableButton = findViewById(R.id.btnDisablePassword);
        enableButton = findViewById(R.id.btnEnablePassword);
        titleText = findViewById(R.id.tvDialogMessageEnable);
        titleText.setText(message);
        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        disableButton.setText(disable);
        enableButton.setText(enable);
        passwordInput = findViewById(R.id.etCurrentPassword);
        passwordInput.setOnEditorActionListener(this);
        passwordLayout = findViewById(R.id.tilCurrentPassword);
        // The hint is set on the TextInputLayout rather than the EditText, so it renders as that
        // layout's floating label.
        passwordLayout.setHint(hint);
        forgotPasswordText = findViewById(R.id.tvProfileForgotPassword);
        forgotPasswordText.setOnClickListener(this);
        // TYPE_CLASS_TEXT combined with the email variation gives an email keyboard. Without it,
        // the input type from the layout stays.
        if (isEmailInput) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setAttributes(lp);
        this.setCancelable(false);

    }

    /**
     * Replaces the input type entirely after construction, overriding the email setting. Callers
     * must supply the class and variation flags together, for example TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_PASSWORD.
     */
    public void setInputType(int type) {
        passwordInput.setInputType(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDisablePassword:
                onDisableClicked();
                break;
            case R.id.btnEnablePassword:
                onEnableClicked(passwordInput);
                break;
            case R.id.tvProfileForgotPassword:
                onForgotPassword();
                break;
        }
    }


    public abstract void onDisableClicked();

    public abstract void onEnableClicked(EditText input);

    public abstract void onForgotPassword();

    /**
     * Done on the password field runs the same path as the confirm button and consumes the event.
     * Other actions return false.
     */
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
        switch (textView.getId()) {
            case R.id.etCurrentPassword:
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onEnableClicked(passwordInput);
                    return true;
                }
        }
        return false;
    }
}
