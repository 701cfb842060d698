/*
 * Prompts the user about an app update with a title, a message, an update button and a close icon,
 * in a full-width dialog that back presses cannot dismiss. Both controls go through onClick to
 * onUpdateClicked and onCloseClicked. The subclass decides what each does and whether the dialog
 * closes.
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
import android.widget.ImageView;

import com.feres.user.R;

public abstract class UpdateDialog extends Dialog implements View.OnClickListener {
    private MyAppTitleFontTextView titleText;
    private MyFontTextView messageText;
    private MyFontButton updateButton;
    private ImageView closeImage;

    public UpdateDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);

        // The close control is an ImageView under the id btnCancel, and onClick matches on that
        // id.
        closeImage = (ImageView) findViewById(R.id.btnCancel);
        closeImage.setOnClickListener(this);
        titleText = (MyAppTitleFontTextView) findViewById(R.id.tvTitle);
        messageText = (MyFontTextView) findViewById(R.id.tvDialogMessage);
        updateButton = (MyFontButton) findViewById(R.id.btnYes);
        updateButton.setOnClickListener(this);
        titleText.setText(title);
        messageText.setText(message);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wlp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onCloseClicked();
                break;
            case R.id.btnYes:
                onUpdateClicked();
                break;
        }
    }

    public abstract void onCloseClicked();

    public abstract void onUpdateClicked();
}
