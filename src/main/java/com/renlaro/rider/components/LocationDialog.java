/*
 * Shows a full-width, two-button prompt with a caller-supplied message and maps the buttons to two
 * abstract callbacks. Everything that follows, including closing, is up to the subclass.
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
 * Asks whether the ride should start from the user's current location ("use my location") or
 * from a place picked by hand. The choice goes to onCurrentLocationClicked or
 * onPickLocationClicked; the dialog never dismisses itself.
 */
public abstract class LocationDialog extends Dialog implements View.OnClickListener {

    private MyFontTextView messageText;
    private MyFontButton currentButton;
    private MyFontButton pickButton;

    public LocationDialog(Context context, String message) {
        super(context);
        // Requested before setContentView, the only order Android accepts for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_choice);
        messageText = findViewById(R.id.tvDialogMessage);
        // The layout's generic yes and no buttons take the roles of the current-location and
        // pick-location choices.
        currentButton = findViewById(R.id.btnYes);
        pickButton = findViewById(R.id.btnNo);
        messageText.setText(message);
        currentButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable: back and outside taps are ignored, so the user must pick one of the two
        // options.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Any other id falls through untouched; only the two buttons are registered with this
        // listener.
        switch (view.getId()) {
            case R.id.btnYes:
                onCurrentLocationClicked();
                break;
            case R.id.btnNo:
                onPickLocationClicked();
                break;
        }
    }

    public abstract void onCurrentLocationClicked();

    public abstract void onPickLocationClicked();
}
