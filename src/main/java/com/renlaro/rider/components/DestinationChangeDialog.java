/*
 * Asks the rider to confirm or decline a destination change in a non-cancelable dialog with a
 * title and message. Both text views get a font loaded from the app's assets. A single onClick
 * sends the yes and no buttons to onYesClicked and onNoClicked, where a subclass acts and
 * dismisses.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

public abstract class DestinationChangeDialog extends Dialog implements View.OnClickListener {
    private MyFontTextView messageText;
    private MyAppTitleFontTextView titleText;
    private MyFontButton yesButton;
    private MyFontButton noButton;

    public DestinationChangeDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.destination_change_layout);

        messageText = (MyFontTextView) findViewById(R.id.tvDialogMessage);
        titleText = (MyAppTitleFontTextView) findViewById(R.id.tvDialogLabel);

        yesButton = (MyFontButton) findViewById(R.id.btnYes);
        noButton = (MyFontButton) findViewById(R.id.btnNo);

        messageText.setText(message);
        titleText.setText(title);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // Typeface.createFromAsset throws a RuntimeException if the font file is missing from
        // assets, so renaming the file breaks construction. Each call loads the font anew.
        messageText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sf-ui-display-semibold-58646eddcae92.otf"));
        titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sf-ui-display-semibold-58646eddcae92.otf"));

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setAttributes(wlp);

        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNo:
                onNoClicked();
                break;
            case R.id.btnYes:
                onYesClicked();
                break;
        }
    }

    public abstract void onNoClicked();

    public abstract void onYesClicked();
}
