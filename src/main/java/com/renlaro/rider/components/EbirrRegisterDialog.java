/*
 * Builds a full-width form whose title and button labels come from the constructor, and sends each
 * of its three controls to its own abstract callback through a single click handler. The name
 * fields are neither checked nor read here. The positive callback gets the input views themselves
 * and reads whatever they hold at the moment of the tap.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.feres.user.R;

/**
 * Collects the first, middle and last name for an eBirr wallet. The register button hands the
 * three fields to onPositiveClicked (the caller checks them), "not now" goes to onNegativeClicked
 * and the close icon to onCancelClicked. It cannot be cancelled and never dismisses itself.
 */
public abstract class EbirrRegisterDialog extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleText;
    private MyFontEdittextView firstNameInput;
    private MyFontEdittextView middleNameInput;
    private MyFontEdittextView lastNameInput;
    private MyFontButton positiveButton;
    private MyFontButton negativeButton;
    private ImageView closeImage;

    public EbirrRegisterDialog(Context context, String title, String positiveText, String negativeText) {
        super(context);
        // Has to come before setContentView, or Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ebirr_register);
        titleText = findViewById(R.id.tvDialogLabel);
        firstNameInput = findViewById(R.id.etFirstName);
        middleNameInput = findViewById(R.id.etMiddleName);
        lastNameInput = findViewById(R.id.etLastName);
        positiveButton = findViewById(R.id.btnYes);
        negativeButton = findViewById(R.id.btnNo);
        closeImage = findViewById(R.id.ivClose);
        titleText.setText(title);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps do nothing, so the three controls are the only way out.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                // Passes the live EditText views rather than their text, so the callback can read
                // them and also change them, for example to set an error on an empty last name.
                onPositiveClicked(firstNameInput, middleNameInput, lastNameInput);
                break;
            case R.id.btnNo:
                onNegativeClicked();
                break;
            case R.id.ivClose:
                onCancelClicked();
                break;
        }
    }

    public abstract void onPositiveClicked(EditText firstName, EditText middleName, EditText lastName);

    public abstract void onNegativeClicked();

    public abstract void onCancelClicked();
}
