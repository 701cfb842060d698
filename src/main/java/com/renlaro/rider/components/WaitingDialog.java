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
 * A message the user acknowledges with OK ("check your inbox", "we are looking for a driver").
 * OK, back and outside taps all go to cancel(), which callers override to close it their way.
 */
public abstract class WaitingDialog extends Dialog implements View.OnClickListener {

    private MyFontTextView messageText;
    private MyFontButton okButton;

    public WaitingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        messageText = findViewById(R.id.tvWaitingMessage);
        okButton = findViewById(R.id.btnOk);
        messageText.setText(message);
        okButton.setOnClickListener(this);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOk) {
            cancel();
        }
    }

    /** Closes the dialog; callers override it to also clear their reference. */
    @Override
    public abstract void cancel();
}
