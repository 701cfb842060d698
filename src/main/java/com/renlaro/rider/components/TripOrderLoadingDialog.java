/*
 * Covers the screen with a translucent, undimmed loading overlay while a trip order is in
 * progress, showing a circular progress view and a cancel text. Back presses cannot dismiss it, so
 * the cancel text, routed through onClick to onCancelClicked, is the user's way out. The subclass
 * decides whether to abort the order and dismiss.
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

public abstract class TripOrderLoadingDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private MyFontTextView cancelText;
    LinearLayout loadingLayout;
    CustomCircularProgressView progressView;

    public TripOrderLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_trip_order_loading);
        this.context = context;
        cancelText = (MyFontTextView) findViewById(R.id.tvTripCancel);
        cancelText.setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.llTripOrderLoading);
        progressView = (CustomCircularProgressView) findViewById(R.id.cporder);
        // Forced visible here whatever the layout's initial state is.
        progressView.setVisibility(View.VISIBLE);

        this.getWindow().setBackgroundDrawableResource(R.color.white_transparent);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wlp);
        this.getWindow().setDimAmount(0);
        // The full-screen flag plus MATCH_PARENT width and height let the overlay cover the status
        // bar area as well.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setCancelable(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTripCancel:
                onCancelClicked();
                break;
        }
    }

    public abstract void onCancelClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
