/*
 * Builds the contact screen: a greeting, the user's name and picture, shortcuts to dial, WhatsApp
 * and Facebook, and a complaint form. onCreate requests contact info under code 97, and its reply
 * fills whatsAppNo and facebookLink for the later clicks. A complaint title is picked in
 * ComplaintDialog, checked by validateComplaint, then posted under code 70; onResponse2 routes
 * both replies by code. Connectivity and location callbacks show or hide the base class's settings
 * and map dialogs.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlaro.rider.components.ComplaintDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import app.network2.ApiRequest2;

import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

public class ContactUsActivity extends BaseActivity {
    private MyFontTextView thankYouText, usernameText;
    private MyFontTextView complaintTitleText, toolbarTitleText;
    private MyFontEdittextView complaintComment;

    private LinearLayout complaintLayout;
    private MyFontButton doneButton;
    private CircleImageView profileImage;

    ImageView tickIcon, mailIcon, callCenterIcon, whatsAppIcon, facebookIcon;

    ComplaintDialog complaintDialog;

    /**
     * Starts empty and changes only when the contact info reply succeeds, so clicks before that
     * see an empty value.
     */
    private String whatsAppNo = "";
    private String facebookLink = "";

    /**
     * Sends the title as shown in complaintTitleText and the free-text comment; the progress
     * dialog is shown before the request and hidden in handleComplaintResponse.
     */
    private void submitComplaint() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", preferenceManager.getUserId());
            json.accumulate("token", preferenceManager.getToken());
            json.accumulate("issue_title", complaintTitleText.getText().toString());
            json.accumulate("issue_text", complaintComment.getText().toString());
            AppUtils.showProgressDialog(this, "", false, null);
            new ApiRequest2(this, "https://api.taxi.example/add_complaince", json, 70, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("Contact us Activity", e);
        }
    }

    /**
     * On success, shows the server's message as a toast and then opens the main drawer; when the
     * success flag is false it only hides the progress dialog, and the form stays as it was.
     */
    private void handleComplaintResponse(String response) {
        try {
            JSONObject parent = new JSONObject(response);
            if (parent.getBoolean("success")) {
                AppUtils.hideProgressDialog();
                String msg = parent.getString("message");
                AppUtils.showToast(msg, this);
                openMainDrawer();
            } else
                AppUtils.hideProgressDialog();
        } catch (JSONException e) {
            AppLogger.logException("tripFragment", e);
        }
    }

    /**
     * Sent with the stored credentials; the reply arrives under code 97 and goes to
     * handleContactInfoResponse.
     */
    private void fetchContactInfo() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", preferenceManager.getUserId());
            json.accumulate("token", preferenceManager.getToken());
            json.accumulate("type", 1);
            AppUtils.showProgressDialog(this, "", false, null);
            new ApiRequest2(this, "https://api.taxi.example/get_contact_info", json, 97, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("Contact us Activity", e);
        }
    }

    /**
     * Both fields are read with getString, so a missing key throws; the catch also hides the
     * progress dialog. The dialog is hidden whether success is true or false.
     */
    private void handleContactInfoResponse(String response) {
        try {
            JSONObject parent = new JSONObject(response);
            if (parent.getBoolean("success")) {
                JSONObject obj = parent.getJSONObject("data");
                whatsAppNo = obj.getString("whatsapp_no");
                facebookLink = obj.getString("fb_link");
            }
            AppUtils.hideProgressDialog();
        } catch (JSONException e){
            AppUtils.hideProgressDialog();
            AppLogger.logException("tripFragment", e);
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated taps on the complaint row do
     * not stack dialogs; otherwise a new dialog is built each time.
     */
    private void showComplaintDialog() {
        if (null != complaintDialog && complaintDialog.isShowing()) {
            return;
        }
        complaintDialog = new ComplaintDialog(ContactUsActivity.this) {
            @Override
            public void onComplaintSelected(String str) {
                complaintTitleText.setText(str);
                tickIcon.setImageDrawable(getResources().getDrawable(R.drawable.tick));
                mailIcon.setVisibility(View.GONE);
                dismiss();
            }
        };
        complaintDialog.show();
    }

    /**
     * The title still equals R.string.text_complain_title until a complaint is picked, so a match
     * means nothing was chosen. The first failing check sets the message and focus, and the later
     * check is skipped.
     */
    protected boolean validateComplaint() {
        String msg = null;

        if ((complaintTitleText.getText().toString()).equals(getString(R.string.text_complain_title))) {
            msg = getString(R.string.text_complain_title_error);
            complaintTitleText.requestFocus();
        } else if (TextUtils.isEmpty(complaintComment.getText().toString())) {
            msg = getString(R.string.msg_give_ratting);
            complaintComment.requestFocus();
        }

        if (msg != null) {
            Toast.makeText(ContactUsActivity.this, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isOn) {
        // Location off shows the base class's map dialog, and location on dismisses it.
        if (isOn) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // Routes by request code: 70 for the complaint submit and 97 for the contact info fetch;
        // other codes are ignored.
        switch (requestCode) {
            case 70:
                AppLogger.log("add_complaince", response);
                handleComplaintResponse(response);
                break;
            case 97:
                AppLogger.log("GET_CONTACT_INFO", response);
                handleContactInfoResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isOn) {
        // Losing connectivity shows the settings dialog, and regaining it dismisses that dialog.
        if (isOn) {
            dismissSettingsDialog();
        } else {
            showSettingsDialog();
        }
    }

    @Override
    public void onRetryRequested() {
        showAdminAlertAfterReset();
    }

    @Override
    public void onCancelRequested() {
        switchToDrawer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation on every back navigation, including the one from the toolbar
        // icon.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivConCallCenter:
                // ACTION_DIAL opens the dialer with the stored contact number filled in; the user
                // still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + preferenceManager.getContactNumber()));
                startActivity(intent);
                break;
            case R.id.ivConWhatsApp:
                // Uses whatsAppNo as loaded by fetchContactInfo.
                String url = "https://api.whatsapp.com/send?phone=" + whatsAppNo;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.ivConFB:
                // Without a link from the contact info reply, the tap does nothing.
                if (TextUtils.isEmpty(facebookLink)) {
                    break;
                }
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(facebookLink));
                startActivity(in);
                break;
            case R.id.llComplaince:
                showComplaintDialog();
                break;
            case R.id.btnComplainceDone:
                // Submits only when validation passes; otherwise validateComplaint has already
                // shown its toast.
                if (validateComplaint()) {
                    submitComplaint();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_contact));

        thankYouText = (MyFontTextView) findViewById(R.id.tvThankYouFor);
        callCenterIcon = (ImageView) findViewById(R.id.ivConCallCenter);
        whatsAppIcon = (ImageView) findViewById(R.id.ivConWhatsApp);
        facebookIcon = (ImageView) findViewById(R.id.ivConFB);

        callCenterIcon.setOnClickListener(this);
        whatsAppIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);

        complaintTitleText = (MyFontTextView) findViewById(R.id.tvComplainceTitle);
        toolbarTitleText = (MyFontTextView) findViewById(R.id.tvToolbarTitle);
        usernameText = (MyFontTextView) findViewById(R.id.tvContantUsername);
        // The greeting is the localized phrase followed by the app name, joined by one space.
        thankYouText.setText(getResources().getString(R.string.text_thank_you_for_choosing) + " "
                + getResources().getString(R.string.app_name));

        complaintLayout = (LinearLayout) findViewById(R.id.llComplaince);
        tickIcon = (ImageView) findViewById(R.id.ivtrangle);
        mailIcon = (ImageView) findViewById(R.id.mail);
        profileImage = (CircleImageView) findViewById(R.id.ivConProfileImage);
        doneButton = (MyFontButton) findViewById(R.id.btnComplainceDone);
        complaintComment = (MyFontEdittextView) findViewById(R.id.etComplainceComment);

        complaintLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf");
        toolbarTitleText.setTypeface(tf);

        usernameText.setText(preferenceManager.getFirstName() + " " + preferenceManager.getLastName());
        // Glide loads the stored profile image at 200 by 200, cropped to a circle, and shows the
        // ellipse drawable while loading or on failure.
        Glide.with(this)
                .load(preferenceManager.getProfileImage())
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .circleCrop()
                .into(profileImage);

        // Called last in onCreate; it shows a progress dialog that handleContactInfoResponse hides
        // in every outcome.
        fetchContactInfo();
    }
}
