/*
 * Builds a single-button, non-cancelable dialog showing a caller-supplied title, message and
 * button label, and forwards the button press to onYesClicked. The subclass must dismiss the
 * dialog itself, as nothing here closes it.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

public abstract class ConfirmDialog3 extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleText;
    private MyFontTextView messageText;
    private MyFontButton yesButton;

    public ConfirmDialog3(Context context, String title, String message, String btnText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_big_label);
        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        yesButton = findViewById(R.id.btnYes);
        yesButton.setText(btnText);
        yesButton.setOnClickListener(this);
        titleText.setText(title);
        messageText.setText(message);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside taps are ignored, so the button is the user's way out of this
        // dialog.
        this.setCancelable(false);
    }

    /**
     * Called from onClick on the UI thread. An implementation that wants the dialog gone has to
     * call dismiss() itself.
     */
    public abstract void onYesClicked();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                onYesClicked();
                break;

        }
    }
}
