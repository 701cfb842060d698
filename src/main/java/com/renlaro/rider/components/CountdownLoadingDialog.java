/*
 * Covers the whole screen with a non-cancelable, undimmed loading overlay that shows a circular
 * progress view and a countdown label. Callers update the label with setCountdownText while it is
 * showing, and must dismiss it themselves because back presses do not close it.
 */
package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.feres.user.R;

public abstract class CountdownLoadingDialog extends Dialog implements View.OnClickListener {

    private Context context;
    LinearLayout loadingLayout;
    CustomCircularProgressView progressView;
    private MyFontTextView countdownText;

    public CountdownLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lottery_loading);
        this.context = context;
        loadingLayout = (LinearLayout) findViewById(R.id.llTripOrderLoading);
        progressView = (CustomCircularProgressView) findViewById(R.id.cporder);
        countdownText = (MyFontTextView) findViewById(R.id.tvCountingDown);

        // The translucent background resource replaces the default dialog frame, and with
        // setDimAmount(0) below, the content behind shows through unshaded.
        this.getWindow().setBackgroundDrawableResource(R.color.white_transparent);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wlp);
        this.getWindow().setDimAmount(0);
        // The full-screen flag, together with MATCH_PARENT in both directions, lets the overlay
        // take the status bar area as well.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setCancelable(false);

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sets the view's text directly, so it has to be called on the main thread.
     */
    public void setCountdownText(String text) {
        this.countdownText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
