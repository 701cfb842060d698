/*
 * Builds the whole dialog in its constructor: it inflates dialog_notice, fills the three texts,
 * makes this dialog the OK button's listener, then widens the window over a transparent
 * background. Nothing here dismisses the dialog, so a subclass must close it from onOkClicked if
 * it should go away.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.feres.user.R;

/**
 * A notice with a header, a title and a message, and one OK button that goes to onOkClicked. An
 * empty header or title hides its line. It cannot be cancelled.
 */
public abstract class NoticeDialog extends Dialog implements View.OnClickListener {

    private MyAppTitleFontTextView headerText;
    private MyFontTextViewSemiBold titleText;
    private MyFontTextView messageText;
    private MyFontButton okButton;

    public NoticeDialog(Context context, String header, String title, String message) {
        super(context);
        // The no-title feature must be requested before setContentView, because window features
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        headerText = findViewById(R.id.tvNoticeHeader);
        titleText = findViewById(R.id.tvNoticeTitle);
        messageText = findViewById(R.id.tvNoticeMessage);
        okButton = findViewById(R.id.btnOk);
        headerText.setText(header);
        titleText.setText(title);
        messageText.setText(message);
        // Only the header and the title collapse when empty; the message line stays in place even
        // with no text.
        if (TextUtils.isEmpty(header)) headerText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(title)) titleText.setVisibility(View.GONE);
        okButton.setOnClickListener(this);

        // Setting the width to MATCH_PARENT makes the dialog span the screen instead of wrapping
        // its content, and the transparent background lets the layout's own shape show through.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            onOkClicked();
        }
    }

    public abstract void onOkClicked();
}
