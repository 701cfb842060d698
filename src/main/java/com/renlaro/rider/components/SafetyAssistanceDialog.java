/*
 * Shows a bottom-anchored safety panel with the rider's current address and driver details, an SOS
 * button and a close icon. The caller passes the address and driver text once, at construction.
 * Taps on SOS and close go through onClick to onSosClicked and onCloseClicked, and since the
 * dialog is not cancelable the subclass must dismiss it.
 */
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
import android.widget.LinearLayout;

import com.feres.user.R;

public abstract class SafetyAssistanceDialog extends Dialog implements View.OnClickListener {

    private LinearLayout emergencyHelpLayout;
    private LinearLayout shareTripLayout;
    private ImageView closeImage;
    private MyFontTextView addressText;
    private MyFontTextView driverInfoText;
    private MyFontButton sosButton;

    public SafetyAssistanceDialog(Context context, String address, String driverInfo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_safety_assistance);

        emergencyHelpLayout = (LinearLayout) findViewById(R.id.llEmergencyHelp);
        shareTripLayout = (LinearLayout) findViewById(R.id.llShareTrip);

        addressText = (MyFontTextView) findViewById(R.id.tvAssistAddress);
        driverInfoText = (MyFontTextView) findViewById(R.id.tvDriverInfo);

        sosButton = (MyFontButton) findViewById(R.id.btnRequestSos);

        // TextView.setText treats null as empty text, so missing details leave the fields blank
        // rather than failing.
        addressText.setText(address);
        driverInfoText.setText(driverInfo);

        closeImage = (ImageView) findViewById(R.id.ivCloseEmergencyDialog);
        closeImage.setOnClickListener(this);

        sosButton.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Same bottom-end, full-width placement as the emergency options dialog, so the two appear
        // in the same spot.
        wlp.gravity = Gravity.BOTTOM | Gravity.END;

        this.getWindow().setAttributes(wlp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Only the SOS button and close icon register this listener. The help and share layouts
        // are looked up but route no clicks here.
        switch (view.getId()) {
            case R.id.btnRequestSos:
                onSosClicked();
                break;
            case R.id.ivCloseEmergencyDialog:
                onCloseClicked();
                break;
        }
    }

    public abstract void onSosClicked();

    public abstract void onCloseClicked();
}
