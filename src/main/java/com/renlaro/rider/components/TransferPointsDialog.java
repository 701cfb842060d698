/*
 * Collects a recipient number, an optional amount and a user-or-driver choice for a points
 * transfer, and hands them to onEnableClicked. onCheckedChanged keeps the two check boxes mutually
 * exclusive and records the choice in selectedUserType, which is passed along with the raw input
 * views. The caller supplies the button labels, the title and both hints. The left button reports
 * to onDisableClicked.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.feres.user.R;

public abstract class TransferPointsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    private EditText numberInput, amountInput;
    private MyFontButton leftButton, rightButton;
    private MyAppTitleFontTextView titleText;
    private LinearLayout optionsLayout;
    private CustomFontCheckBox userCheckBox, driverCheckBox;
    // 1 for a user, 0 for a driver
    private int selectedUserType = 1;

    public TransferPointsDialog(Context context, String message, String enable, String disable, String hint1, String hint2, boolean isTopDown, boolean showUserTypeOptions) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transfer_points);
        optionsLayout = findViewById(R.id.llTransferOptions);
        userCheckBox = findViewById(R.id.cbUser);
        driverCheckBox = findViewById(R.id.cbDriver);
        userCheckBox.setOnCheckedChangeListener(this);
        driverCheckBox.setOnCheckedChangeListener(this);
        // The type options become visible only on request. When the flag is false, the layout's
        // visibility applies, and selectedUserType keeps its starting value unless a box is
        // toggled.
        if (showUserTypeOptions) optionsLayout.setVisibility(View.VISIBLE);
        numberInput = findViewById(R.id.etNumber);
        amountInput = findViewById(R.id.etAmount);
        leftButton = findViewById(R.id.btnDisablePassword);
        rightButton = findViewById(R.id.btnEnablePassword);
        titleText = findViewById(R.id.tvDialogMessageEnable);
        titleText.setText(message);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setText(disable);
        rightButton.setText(enable);
        numberInput.setHint(hint1);
        numberInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Text starting with 0 may reach 10 characters, and other text 9. setFilters replaces
            // every filter, including ones from the layout.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // A leading zero allows one extra digit
                if (s.toString().startsWith("0")){
                    numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }else {
                    numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                }
            }
        });
        amountInput.setHint(hint2);
        // Hiding the amount field does not clear it, and onEnableClicked still receives it.
        if (isTopDown) amountInput.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setAttributes(lp);
        this.setCancelable(false);

    }

    /**
     * After any toggle, this keeps one box checked and the other clear. Checking driver unchecks
     * user, which re-enters this method with cbUser and false. Because driver is now checked, that
     * call does nothing. Unchecking the checked box while the other is off re-checks it, which
     * re-enters with true and sets selectedUserType to the same value again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.cbDriver:
                if (b){
                    driverCheckBox.setChecked(true);
                    userCheckBox.setChecked(false);
                    selectedUserType = 0;
                } else if (!userCheckBox.isChecked()) {
                    driverCheckBox.setChecked(true);
                }
                break;
            case R.id.cbUser:
                if (b){
                    userCheckBox.setChecked(true);
                    driverCheckBox.setChecked(false);
                    selectedUserType = 1;
                } else if (!driverCheckBox.isChecked()) {
                    userCheckBox.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDisablePassword:
                onDisableClicked();
                break;
            case R.id.btnEnablePassword:
                // Raw views are passed so the subclass reads and validates the text. Nothing here
                // dismisses the dialog.
                onEnableClicked(numberInput, amountInput, selectedUserType);
                break;
            case R.id.tvProfileForgotPassword:
                onForgotPassword();
                break;
        }
    }


    public abstract void onDisableClicked();

    public abstract void onEnableClicked(EditText numberInput, EditText amountInput, int selectedType);

    public abstract void onForgotPassword();

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
        switch (textView.getId()) {
            case R.id.etCurrentPassword:
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onEnableClicked(numberInput, amountInput, selectedUserType);
                    return true;
                }
        }
        return false;
    }
}
