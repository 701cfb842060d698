/*
 * Builds a full-width sheet pinned to the bottom of the screen and routes its three tappable views
 * through one click handler to abstract hooks that a subclass implements. The constructor inflates
 * and wires the whole view tree, so the dialog is ready to show as soon as it exists.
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
import android.widget.LinearLayout;

import com.feres.user.R;

/**
 * Bottom sheet that asks how to call the driver: through the app (onAppCallClick) or by phone
 * (onPhoneCallClick). Cancel goes to onCancelClick; the sheet never dismisses itself.
 */
public abstract class CallDriverDialog extends Dialog implements View.OnClickListener {

    private LinearLayout appCallLayout;
    private LinearLayout phoneCallLayout;
    private MyFontButton cancelButton;

    public CallDriverDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call_driver);
        appCallLayout = findViewById(R.id.llAppCall);
        phoneCallLayout = findViewById(R.id.llPhoneCall);
        cancelButton = findViewById(R.id.btnCancel);
        appCallLayout.setOnClickListener(this);
        phoneCallLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A full-width window anchored at bottom-centre is what makes the dialog sit as a bottom
        // sheet. The transparent background lets only the layout's own shape show.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAppCall:
                onAppCallClick();
                break;
            case R.id.llPhoneCall:
                onPhoneCallClick();
                break;
            case R.id.btnCancel:
                onCancelClick();
                break;
        }
    }

    public abstract void onCancelClick();

    public abstract void onAppCallClick();

    public abstract void onPhoneCallClick();
}
