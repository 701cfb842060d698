/*
 * Shows a full-width dialog that collects a name and an email address and opens the soft keyboard
 * as soon as it is built. A subclass supplies onAddClicked, which receives both input fields when
 * the add button is tapped and decides what to validate, save or dismiss.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.feres.user.R;

public abstract class AddUserNameDialog extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView titleText;
    private MyFontButton addButton;
    /**
     * Kept so showKeyboard can reach the input method service after construction.
     */
    private Context context;
    private MyFontEdittextView emailEdit;
    private MyFontEdittextView nameEdit;

    public AddUserNameDialog(Context context, String title, String buttonText, String addEmail) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_user_name);
        titleText = (MyAppTitleFontTextView) findViewById(R.id.tvDialogAddNameTitle);
        addButton = (MyFontButton) findViewById(R.id.btnAdd);
        emailEdit = (MyFontEdittextView) findViewById(R.id.etEmail);
        nameEdit = (MyFontEdittextView) findViewById(R.id.etName);
        titleText.setText(title);

        addButton.setOnClickListener(this);
        addButton.setText(buttonText);
        WindowManager.LayoutParams wlp = this.getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        this.getWindow().setAttributes(wlp);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses do not close the dialog, so the subclass has to dismiss it from
        // onAddClicked.
        this.setCancelable(false);
        this.showKeyboard();
    }

    /**
     * toggleSoftInput flips the keyboard state, so a second call while the keyboard is up hides it
     * instead of showing it.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the add button registers this listener, so every click here is treated as an add
        // request.
        onAddClicked(nameEdit, emailEdit);
    }

    public abstract void onAddClicked(EditText name, EditText email);
}
