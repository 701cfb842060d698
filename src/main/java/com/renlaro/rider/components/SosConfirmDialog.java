/*
 * Asks the user to confirm an SOS request before it is sent, offering SOS and cancel buttons in a
 * full-width, non-cancelable dialog. The address and header views get fonts loaded from assets.
 * onClick routes the two buttons to onSosRequested and onCancelRequested, which the subclass
 * implements and from which it must dismiss the dialog.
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

public abstract class SosConfirmDialog extends Dialog implements View.OnClickListener {

    private MyFontButton cancelButton;
    private MyFontButton sosButton;
    private MyFontTextView addressText;
    private MyFontTextView headerText;

    public SosConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_confirm_help);

        cancelButton = (MyFontButton) findViewById(R.id.btn_cancel);
        sosButton = (MyFontButton) findViewById(R.id.btnRequestSos);
        cancelButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);

        // The address view keeps whatever text the layout gives it, since nothing here sets it.
        addressText = (MyFontTextView) findViewById(R.id.tvAssistAddress);
        headerText = (MyFontTextView) findViewById(R.id.tvHeader);
        // Fonts are loaded from assets on every construction, and Typeface.createFromAsset throws
        // if either file is absent.
        addressText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Poppins-Regular.ttf"));
        headerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Poppins-Bold.ttf"));

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        this.getWindow().setAttributes(wlp);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRequestSos:
                onSosRequested();
                break;
            case R.id.btn_cancel:
                onCancelRequested();
                break;
        }
    }

    public abstract void onSosRequested();

    public abstract void onCancelRequested();

}
