/*
 * Lets the rider enter a referral code, or, when one was already submitted, shows a confirmation
 * section with an OK button instead. Clicks on close, OK and submit are forwarded to abstract
 * callbacks. Submit passes the raw input view so the subclass reads and validates the code.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.feres.user.R;

public abstract class ReferralDialog extends Dialog implements View.OnClickListener {



    private MyFontEdittextView referralCodeInput;
    private MyFontButton  submitButton;
    private LinearLayout submittedLayout, enterReferralLayout;
    private ImageView closeIcon;
    private MyFontButton okButton;

    public ReferralDialog(Context context, boolean isAlreadySubmitted) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_referral_dialog);
        referralCodeInput = findViewById(R.id.tvReferralCode);
        referralCodeInput.requestFocus();
        submittedLayout = findViewById(R.id.llReferralSubmitted);
        enterReferralLayout = findViewById(R.id.llEnterReferral);
        closeIcon = findViewById(R.id.ivClose);
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Only the already-submitted case changes visibility. Otherwise both sections keep the
        // visibility set in the layout.
        if (isAlreadySubmitted){
            enterReferralLayout.setVisibility(View.GONE);
            submittedLayout.setVisibility(View.VISIBLE);
        }
        referralCodeInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // The length cap is recomputed on every change: text starting with 0 may grow to 10
            // characters, and other text to 9. For example, 0123456789 fits, while 123456789 stops
            // at nine. setFilters replaces the whole filter array, so any filters declared in the
            // layout are dropped after the first edit.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // A leading zero allows one extra digit
                if (s.toString().startsWith("0")){
                    referralCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }else {
                    referralCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                }
            }
        });
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);
    }
    /**
     * None of the branches dismiss the dialog; that is left to the callbacks.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                onCloseClicked();
                break;
            case R.id.btnOk:
                onOkClicked();
                break;
            case R.id.btnSubmit:
                onSubmitClicked(referralCodeInput);
                break;

        }
    }


    public abstract void onOkClicked();
    public abstract void onSubmitClicked(MyFontEdittextView codeInput);
    public abstract void onCloseClicked();

}
