/*
 * Shows an emergency menu anchored to the bottom of the screen. It offers help, sharing trip data,
 * the local police, emergency contacts and calling the company, plus a close icon. A constructor
 * flag picks which of two branding sections is visible, and the contacts option is shown only on
 * request. Every option goes through one onClick that calls its own abstract method, so a subclass
 * supplies each action and also handles closing, because the dialog is not cancelable.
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

public abstract class EmergencyOptionsDialog extends Dialog implements View.OnClickListener {

    private LinearLayout helpLayout;
    private LinearLayout shareLayout;
    private ImageView closeImage;
    private LinearLayout defaultBrandLayout;
    private LinearLayout alternateBrandLayout;
    private LinearLayout policeLayout;
    private LinearLayout contactsLayout;
    private LinearLayout callCompanyLayout;

    public EmergencyOptionsDialog(Context context, boolean showAlternateBrand, boolean allowContacts) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_savity);

        helpLayout = (LinearLayout) findViewById(R.id.llEmergencyHelp);
        shareLayout = (LinearLayout) findViewById(R.id.llShareTripData);
        closeImage = (ImageView) findViewById(R.id.ivCloseEmergencyDialog);


        shareLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        defaultBrandLayout = (LinearLayout) findViewById(R.id.llRenlaro);
        alternateBrandLayout = (LinearLayout) findViewById(R.id.llFeres);
        policeLayout = (LinearLayout) findViewById(R.id.lllocal_police);
        contactsLayout = (LinearLayout) findViewById(R.id.llemergency_contacts);
        callCompanyLayout = (LinearLayout) findViewById(R.id.llcall_company);

        policeLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        callCompanyLayout.setOnClickListener(this);

        // Exactly one of the two branding sections ends up visible: true shows the alternate one
        // and hides the default, false does the reverse.
        if (showAlternateBrand) {
            alternateBrandLayout.setVisibility(View.VISIBLE);
            defaultBrandLayout.setVisibility(View.GONE);
        } else {
            alternateBrandLayout.setVisibility(View.GONE);
            defaultBrandLayout.setVisibility(View.VISIBLE);
        }
        // Only turns contacts on. With false its visibility stays as the layout defines it, though
        // it still has a click listener.
        if (allowContacts) {
            contactsLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Bottom plus end gravity with full width pins the dialog to the bottom edge like a sheet.
        wlp.gravity = Gravity.BOTTOM | Gravity.END;

        this.getWindow().setAttributes(wlp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Each id maps to exactly one callback. The two branding sections register no listener, so
        // they never reach here.
        switch (view.getId()) {
            case R.id.llEmergencyHelp:
                onHelpClicked();
                break;
            case R.id.llShareTripData:
                onShareTripClicked();
                break;
            case R.id.ivCloseEmergencyDialog:
                onCloseClicked();
                break;
            case R.id.lllocal_police:
                onPoliceClicked();
                break;
            case R.id.llemergency_contacts:
                onContactsClicked();
                break;
            case R.id.llcall_company:
                onCallCompanyClicked();
                break;
        }
    }

    public abstract void onHelpClicked();

    public abstract void onPoliceClicked();

    public abstract void onContactsClicked();

    public abstract void onCallCompanyClicked();

    public abstract void onShareTripClicked();

    public abstract void onCloseClicked();
}
