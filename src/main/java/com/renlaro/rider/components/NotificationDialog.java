/*
 * Shows a non-cancelable, undimmed notice with a message and one close button whose tap goes to
 * onCloseClicked. setMessage lets callers change the text after construction.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

public abstract class NotificationDialog extends Dialog implements View.OnClickListener {

    private MyFontTextView messageText;
    private MyFontButton closeButton;


    public NotificationDialog(Context context, String message, String closeLabel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notification_window);
        messageText = findViewById(R.id.tvNotifyMessage);
        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        // A null or empty label keeps the layout's default button text.
        if (!TextUtils.isEmpty(closeLabel)) {
            closeButton.setText(closeLabel);
        }
        messageText.setText(message);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        // A zero dim amount leaves the screen behind fully visible.
        this.getWindow().setDimAmount(0);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }

    public void setMessage(String message) {
        this.messageText.setText(message);
    }

    public abstract void onCloseClicked();


    /**
     * Every click is treated as close. Only closeButton registers this listener, so no id check is
     * needed.
     */
    @Override
    public void onClick(View view) {
        onCloseClicked();
    }


}
