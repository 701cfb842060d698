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
 * Shown when the device has no connection: "settings" goes to onYesClicked (and the dialog stays,
 * so it is still there if the user comes back without a connection); "exit" and back go to
 * cancel(), which callers override.
 */
public abstract class SettingsPromptDialog extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleText;
    private MyFontTextView messageText;
    private MyFontButton yesButton;
    private MyFontButton noButton;

    public SettingsPromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings_prompt);
        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        yesButton = findViewById(R.id.btnYes);
        noButton = findViewById(R.id.btnNo);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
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

    @Override
    public abstract void cancel();
}
