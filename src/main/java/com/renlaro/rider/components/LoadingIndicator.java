package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.feres.user.R;

/**
 * The cancel-ride sheet at the bottom of the map: it tells the user the ride request was
 * cancelled. The OK button goes to onCancelled and the close icon to onClosed; the sheet never
 * dismisses itself and cannot be cancelled with back.
 */
public abstract class LoadingIndicator extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleText;
    private MyFontTextView messageText;
    private MyFontButton okButton;
    private ImageView closeImage;

    public LoadingIndicator(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_ride);
        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        okButton = findViewById(R.id.btnYes);
        closeImage = findViewById(R.id.ivClose);
        okButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                onCancelled();
                break;
            case R.id.ivClose:
                onClosed();
                break;
        }
    }

    public abstract void onCancelled();

    public abstract void onClosed();
}
