/*
 * Lets a rider report either a rude driver or a problem with a trip, and sends that report to the
 * server as a complaint. onCreate reads the complaint type, trip id and the driver's name, phone
 * and picture from the intent extras, and picks the toolbar title and apology text by whether the
 * type is "0". Tapping send first checks that the description is not empty, then sendComplaint
 * builds a JSON body and posts it under request code 70. onResponse2 passes that reply to
 * handleComplaintResponse, which hides the progress dialog and, on success, shows the server's
 * message and closes the screen.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDriverWasRudelActivity extends BaseAppCompatActivity {

    private MyFontEdittextView issueInput;
    private MyFontButton sendButton;
    private ImageView driverImage;
    private TextView driverName;
    private MyFontTextView messageText;
    /**
     * "0" selects the rude-driver wording, and any other value selects the trip-issue wording. It
     * is read in onCreate and tested again in sendComplaint.
     */
    private String complaintType;
    private String tripId;
    /**
     * The driver's name and phone are shown on screen and also appended to the complaint text, so
     * the server sees who the complaint is about.
     */
    private String providerName;
    private String providerPicture;
    private String providerPhone;

    private void sendComplaint() {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", preferenceManager.getUserId());
            params.accumulate("token", preferenceManager.getToken());
            // Uses the same "0" test as onCreate, so the issue_title sent matches the title the
            // user saw. For example, type "0" sends the rude-driver title and type "1" sends the
            // trip-issue title.
            if(complaintType.equals("0")){
                params.accumulate("issue_title", getResources().getString(R.string.text_driver_rude));
            }else{
                params.accumulate("issue_title", getResources().getString(R.string.text_trip_isse));
            }
            // Driver and trip details travel inside issue_text rather than as separate fields. For
            // example, input "Late", provider "A", phone "B" and trip "7" give "Late Provider = A
            // B ,  TRIPID = 7".
            params.accumulate("issue_text", issueInput.getText().toString() + " Provider = "+providerName+ " "+providerPhone+" ,  TRIPID = "+tripId);

            // The dialog opens only after every field has been added. It is closed either in
            // handleComplaintResponse or, for an empty reply, in onResponse2.
            AppUtils.showProgressDialog(this, "", false, null);
            // Request code 70 is the value onResponse2 checks before handing the reply to
            // handleComplaintResponse.
            new ApiRequest2(this, "https://api.service.example/add_complaince", params, 70, this, "POST");

        } catch (JSONException e) {
            AppLogger.logException("Contact us Activity", e);
        }
    }

    /**
     * Only a reply whose "success" is true shows the message and leaves the screen. With false,
     * the dialog closes and the typed text stays for another try. A reply without "success" or
     * "message" throws JSONException and is logged.
     */
    private void handleComplaintResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            boolean success = jObject.getBoolean("success");
            if (success) {
                AppUtils.hideProgressDialog();
                final String message = jObject.getString("message");
                AppUtils.showToast(message, MyDriverWasRudelActivity.this);
                onBackPressed();
            }else {
                AppUtils.hideProgressDialog();
            }
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            AppLogger.logException("tripFragment", e);
        }

    }

    /**
     * TextUtils.isEmpty only checks for zero length, so a description of just spaces passes. On
     * failure the input is focused and a toast explains what is missing.
     */
    protected boolean validateDescription() {
        String errorMessage = null;
        if (TextUtils.isEmpty(issueInput.getText().toString())) {
            errorMessage = getString(R.string.text_driver_rude_describe);
            issueInput.requestFocus();
        }
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean active) {

    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // An empty reply still closes the progress dialog, so the screen is not left blocked.
        if (TextUtils.isEmpty(response)) {
            AppUtils.hideProgressDialog();
            return;
        }

        if (requestCode == 70) {
            AppLogger.log("add_complaince", response);
            handleComplaintResponse(response);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onCancelRequested() {

    }


    @Override
    public void onBackPressed() {
        // Also reached after a successful send, so that exit plays the same slide-out animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btSendMessage) {
            if (validateDescription())
                sendComplaint();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_driver_was_rude);
        setupToolbar();

        driverImage = findViewById(R.id.ivHistoryDetailPhotoDialog);
        driverName = findViewById(R.id.tvHistoryDetailDriverName);
        messageText = findViewById(R.id.tvmessage);
        issueInput = findViewById(R.id.etIssue);

        sendButton = findViewById(R.id.btSendMessage);
        sendButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            complaintType = extras.getString("type");
            tripId = extras.getString("trip_id");
            providerName = extras.getString("provider");
            providerPhone = extras.getString("phone");
            providerPicture = extras.getString("picture");

        }


        if(complaintType.equals("0")){
            setToolbarTitle(getResources().getString(R.string.text_driver_rude));
            messageText.setText(getResources().getString(R.string.text_driver_rude_sorry));
        }else{
            setToolbarTitle(getResources().getString(R.string.text_trip_isse));
            messageText.setText(getResources().getString(R.string.text_trip_isse_sorry));
        }

        driverName.setText(providerName);
        // The picture is loaded at 200x200, and the ellipse drawable is shown both while it loads
        // and if loading fails.
        Glide.with(this).load(providerPicture).override(200,200).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(driverImage);

    }
}
