/*
 * Displays a bottom-anchored, full-width confirmation card with a single button whose click is
 * routed to the subclass's cancel(). The message text is replaced only when show is true;
 * otherwise the layout's own text stays.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

public abstract class ConfirmCloseDialog extends Dialog implements View.OnClickListener {
    private MyFontButton yesButton;
    private MyFontTextView messageText;
    private MyAppTitleFontTextView titleText;
    private Typeface typeface;

    public ConfirmCloseDialog(Context context, String message, boolean show) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_pickup_destination_to_close);
        yesButton = findViewById(R.id.btnYes);
        messageText = findViewById(R.id.tvDialogMessage);
        titleText = findViewById(R.id.tvDialogLabel);
        // The font is loaded from assets at construction, and createFromAsset throws if the asset
        // is missing, so the dialog could not be built.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sf-ui-display-semibold-58646eddcae92.otf");
        messageText.setTypeface(typeface);
        if (show) {
            messageText.setText(message);
        }

        titleText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sf-ui-display-semibold-58646eddcae92.otf"));
        yesButton.setOnClickListener(this);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // BOTTOM | CENTER_HORIZONTAL pins the card to the lower edge of the screen. With a
        // MATCH_PARENT width, the horizontal centering has no visible effect.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }

    /**
     * cancel() is abstract so the subclass decides what closing means. Because
     * setCancelable(false) is set, the back key and outside taps do not trigger it, which leaves
     * the button as its path in this class.
     */
    @Override
    public abstract void cancel();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                cancel();
                break;

        }
    }
}
