/*
 * Confirms a scheduled ride with a message and an OK button in a bottom-anchored dialog. Unlike
 * most dialogs here it is cancelable, and it redeclares cancel() as abstract so the subclass
 * decides what closing means.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

public abstract class ScheduleSuccessDialog extends Dialog implements View.OnClickListener {

    private Typeface typeface;
    private MyFontButton okButton;
    private MyAppTitleFontTextView messageText;

    public ScheduleSuccessDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_schudule_success);
        messageText = (MyAppTitleFontTextView) findViewById(R.id.tvDialogMessage);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/euclid_circular_b_medium.otf");
        messageText.setTypeface(typeface);
        messageText.setText(message);
        okButton = (MyFontButton) findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM | Gravity.END;
        this.getWindow().setAttributes(wlp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable true, a back press also goes through cancel(), so the OK button and the
        // back key end in the same subclass method.
        this.setCancelable(true);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnOk) {
            this.cancel();
        }
    }

    @Override
    public abstract void cancel();

}
