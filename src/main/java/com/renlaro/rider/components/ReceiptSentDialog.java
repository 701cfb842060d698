/*
 * Shows the fixed message from dialog_receipt_sent with one OK button that dismisses the dialog.
 * The window is widened to the screen's width over a transparent background.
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

import com.feres.user.R;

/**
 * Tells the user the trip receipt was e-mailed again. OK closes it.
 */
public class ReceiptSentDialog extends Dialog implements View.OnClickListener {

    private MyFontButton okButton;

    public ReceiptSentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_receipt_sent);
        // The button is the only view the code touches; the message comes from the layout.
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so the back key also closes the dialog.
        setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            dismiss();
        }
    }
}
