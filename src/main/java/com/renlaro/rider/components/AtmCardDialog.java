/*
 * Presents a non-cancelable dialog about a bank card, either as an entry form or, when the rider
 * already has one, as a read-only summary of holder name, bank and card number. Clicks on the yes,
 * no and confirm buttons and on the ATM checkbox all go through one onClick, which forwards each
 * to its own abstract callback. A subclass decides what each action does and when to dismiss the
 * dialog.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.feres.user.R;

public abstract class AtmCardDialog extends Dialog implements View.OnClickListener {
    private MyAppTitleFontTextView labelTitle;
    /**
     * Editable field that the subclass reads through onConfirmClicked.
     */
    private MyFontEdittextView messageEdit;
    private MyFontButton noButton;
    private MyFontButton yesButton;
    private LinearLayout enterCardLayout;
    private LinearLayout cardInfoLayout;
    private MyFontButton confirmButton;
    private MyAppTitleFontTextView infoHeader;
    private MyFontTextView cardNoText;
    private MyFontTextView bankText;
    private MyFontTextView nameText;
    private CheckBox atmCheckBox;

    public AtmCardDialog(Context context, boolean hasAtm, String name, String bankName, String cardNo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_atm);
        labelTitle = (MyAppTitleFontTextView) findViewById(R.id.tvDialogLabel);
        messageEdit = (MyFontEdittextView) findViewById(R.id.tvDialogMessage);

        infoHeader = (MyAppTitleFontTextView) findViewById(R.id.tvInfoHeader);
        cardNoText = (MyFontTextView) findViewById(R.id.tvCardNoInfo);
        bankText = (MyFontTextView) findViewById(R.id.tvBank);
        nameText = (MyFontTextView) findViewById(R.id.tvName);

        cardInfoLayout = (LinearLayout) findViewById(R.id.llCardInfo);
        enterCardLayout = (LinearLayout) findViewById(R.id.llEnterCard);
        atmCheckBox = (CheckBox) findViewById(R.id.cbATM);
        atmCheckBox.setOnClickListener(this);

        yesButton = (MyFontButton) findViewById(R.id.btnYes);
        noButton = (MyFontButton) findViewById(R.id.btnNo);
        confirmButton = (MyFontButton) findViewById(R.id.btnConfirm);
        noButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        // With hasAtm true the entry form is hidden and the stored card details fill the info
        // section. With false both sections keep the visibility set in the layout, and name,
        // bankName and cardNo are not used.
        if (hasAtm) {
            enterCardLayout.setVisibility(View.GONE);
            cardInfoLayout.setVisibility(View.VISIBLE);
            bankText.setText(bankName);
            nameText.setText(name);
            cardNoText.setText(cardNo);
        }

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        this.getWindow().setAttributes(wlp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    /**
     * Receives the checkbox itself so the subclass can read isChecked. It fires on each user
     * click, not on programmatic changes to the checked state.
     */
    public abstract void onAtmCheckChanged(CheckBox atmCheckBox);

    public abstract void onNoClicked();

    public abstract void onYesClicked();

    public abstract void onConfirmClicked(MyFontEdittextView number);

    @Override
    public void onClick(View view) {
        // Ids are compared in a switch, so each registered view maps to exactly one callback and
        // clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.btnConfirm:
                onConfirmClicked(messageEdit);
                break;
            case R.id.btnYes:
                onYesClicked();
                break;
            case R.id.btnNo:
                onNoClicked();
                break;
            case R.id.cbATM:
                onAtmCheckChanged(atmCheckBox);
                break;
        }
    }
}
