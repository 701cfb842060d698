/*
 * Shows a non-cancelable wallet top-up prompt with an amount field and a PIN field, and hands both
 * raw input views to the subclass when the confirm button or the keyboard's Done key on the PIN
 * field is used. The dialog never dismisses itself. Each subclass callback decides when to close
 * it, since back presses and outside taps are disabled.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.feres.user.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class AddWalletDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText pinInput, amountInput;
    private MyFontButton noButton, yesButton;
    private MyAppTitleFontTextView titleText;
    private TextInputLayout amountLayout;

    public AddWalletDialog(Context context, String message, String enable, String disable, Boolean isTopDown) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_wallet);
        amountLayout = findViewById(R.id.tilAmount);
        amountInput = findViewById(R.id.etWamount);
        pinInput = findViewById(R.id.etWPin);
        pinInput.setOnEditorActionListener(this);
        // When isTopDown is true, the whole amount field and its hint are removed from the layout.
        // onYesClicked still receives amountInput, so the subclass must ignore its empty text in
        // that mode.
        if (isTopDown) amountLayout.setVisibility(View.GONE);
        noButton = findViewById(R.id.btnWNo);
        yesButton = findViewById(R.id.btnWYes);
        titleText = findViewById(R.id.tvDialogMessageEnable);
        titleText.setText(message);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setText(disable);
        yesButton.setText(enable);
        // The width stretches to the screen and the window's own background is made transparent,
        // so only the layout's drawables frame the content.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setAttributes(lp);
        this.setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWNo:
                onNoClicked();
                break;
            case R.id.btnWYes:
                onYesClicked(amountInput, pinInput);
                break;
            case R.id.tvProfileForgotPassword:
                onForgotPassword();
                break;
        }
    }


    public abstract void onNoClicked();

    public abstract void onYesClicked(EditText amountInput, EditText pinInput);

    public abstract void onForgotPassword();

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
        switch (textView.getId()) {
            case R.id.etWPin:
                // Done from the PIN keyboard takes the same path as the confirm button. Returning
                // true consumes the action, so the keyboard does not run its default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onYesClicked(amountInput, pinInput);
                    return true;
                }
        }
        return false;
    }
}
