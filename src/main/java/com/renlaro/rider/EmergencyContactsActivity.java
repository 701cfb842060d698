/*
 * Keeps a rider's emergency contacts in sync with a remote service. The list loads on creation, a
 * contact picked from the device is posted as a new entry, and adapter callbacks send share-toggle
 * or removal updates. Adding starts at the button click: it checks READ_CONTACTS (request code 5),
 * opens the contact picker (request code 10), strips the chosen number and posts it. Every reply
 * arrives in onResponse2, which routes by request code to a handler. Add and update successes
 * reload the whole list, and each list reply refreshes the adapter and the contact-count notice.
 */
package com.renlaro.rider;

import app.network2.ResponseParser;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.EmergencyContactAdapter;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.TwoButtonDialog;
import com.feres.user.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.models.EmergencyContact;

/**
 * The activity itself is handed to each ApiRequest2 as the callback, and it is registered as the
 * connectivity and admin-approval listener in onResume. preferenceManager, the toolbar helpers and
 * the dialog helpers used here come from BaseActivity.
 */
public class EmergencyContactsActivity extends BaseActivity {

    /**
     * The list handed to the adapter in setupContactList. Handlers clear, refill or remove from it
     * and then notify the adapter, so positions given by adapter callbacks index into this list.
     */
    private ArrayList<EmergencyContact> contacts;
    private MyFontButton addContactButton;
    private RecyclerView contactsRecycler;
    private MyFontTextView maxContactsText;
    /**
     * Written by the delete callback and read by handleDeleteContactResponse as the index to
     * remove.
     */
    private int selectedPosition;
    /**
     * Kept so showPermissionRationale can skip building a second dialog while this one is showing.
     */
    private TwoButtonDialog permissionDialog2;
    private EmergencyContactAdapter adapter;

    /**
     * Posts a new contact with the share flag and type both set to 1, under request code 42 so the
     * reply reaches handleAddContactResponse. The progress view shown here is dismissed by that
     * handler or by the empty-response path in onResponse2.
     */
    private void addContact(String name, String phone) {

        JSONObject jsonObject = new JSONObject();
        try {


            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("phone", phone);
            jsonObject.accumulate("name", name);
            jsonObject.accumulate("token", preferenceManager.getToken());
            jsonObject.accumulate("is_always_share_ride_detail", 1);
            jsonObject.accumulate("type", 1);
            new ApiRequest2( this, "https://api.rideapp.example/add_emergency_contact", jsonObject, 42, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);

        } catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
        }
    }

    /**
     * Starts the add flow. If READ_CONTACTS is already granted it goes straight to the picker.
     * Otherwise it asks with code 5, and the flow resumes in onRequestPermissionsResult.
     */
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
        } else {
            pickContact(10);
        }
    }

    /**
     * Success reloads the full list instead of inserting locally, so the new entry appears only
     * once the list reply arrives. Failure shows the server's error_code as a toast, and a
     * malformed body only dismisses the progress view.
     */
    private void handleAddContactResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                fetchContacts();
                AppUtils.dismissProgressDialog();
            } else {
                AppUtils.dismissProgressDialog();
                String errorCode = jsonObject.getString("error_code");
                AppUtils.showErrorCodeStringToast(errorCode, this);
            }
        } catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Handles the response from the API regarding deleting an emergency contact.
     *
     * @param response The JSON response string from the server.
     */
    private void handleDeleteContactResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                // Removal and notifyItemRemoved use the same index captured by onDeleteClicked, so
                // the row animation matches the entry taken out of the list.
                contacts.remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);
                updateMaxContactsVisibility(contacts);
                AppUtils.dismissProgressDialog();
            } else {
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
        }
    }

    /**
     * Fetches the list of emergency contacts from the API.
     */
    private void fetchContacts() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());
            new ApiRequest2( this, "https://api.rideapp.example/get_emergency_contact_list", jsonObject, 45, this, "POST");
            AppUtils.showProgressView(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
        }
    }

    /**
     * Handles the response from the API containing the list of emergency contacts.
     *
     * @param response The JSON response string from the server.
     */
    private void handleContactListResponse(String response) {
        // The list is emptied before ResponseParser.parseContacts receives it. Both outcomes then
        // redraw the adapter, recheck the notice and dismiss the progress view.
        contacts.clear();
        boolean isSuccess = ResponseParser.parseContacts(response, contacts);
        if (isSuccess) {
            adapter.notifyDataSetChanged();
            updateMaxContactsVisibility(contacts);
            AppUtils.dismissProgressDialog();
        } else {
            adapter.notifyDataSetChanged();
            updateMaxContactsVisibility(contacts);
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Opens the system picker filtered to phone entries. The chosen URI comes back in
     * onActivityResult under the given request code, which is 10 from both callers.
     */
    private void pickContact(int requestCode) {
        Intent contactPickIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        contactPickIntent.setType(ContactsContract.CommonDataKinds.Phone.
                CONTENT_TYPE);
        startActivityForResult(contactPickIntent, requestCode);
    }

    /**
     * Handles code 43, which covers share toggles and removals alike because both go through
     * updateContact. On success the full list is reloaded.
     */
    private void handleUpdateContactResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                AppUtils.dismissProgressDialog();
                fetchContacts();
            } else {
                AppUtils.dismissProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
        }
    }

    /**
     * Only the first result is read, since only READ_CONTACTS is requested with code 5, and the
     * caller has already checked that the array is non-empty. A denial where a rationale may be
     * shown opens the explanation dialog; any other denial goes to
     * showNotificationPermissionDialog with code 5.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact(10);
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Permission Denied
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showPermissionRationale();
            } else {
                showNotificationPermissionDialog(5);
            }
        }
    }

    /**
     * Builds the list and an anonymous adapter whose row callbacks become updateContact requests,
     * then attaches the adapter with a vertical layout. This must run before fetchContacts, whose
     * handler uses both contacts and adapter.
     */
    private void setupContactList() {

        contacts = new ArrayList<>();
        contacts.clear();
        adapter = new EmergencyContactAdapter(this, contacts) {
            @Override
            public void onDeleteClicked(int position) {

                // The removal is sent as an update with statusFlag 1, which puts status 0 in the
                // body instead of the share flag.
                selectedPosition = position;
                updateContact(contacts.get(position).getName(),
                        contacts.get(position).getPhone(),
                        contacts.get(position).getDetailId(), 1, 1);
            }

            @Override
            public void onShareToggled(int position, boolean isChecked) {
                // Checked sends a share flag of 1 and unchecked sends 0; statusFlag 0 keeps status
                // out of the body.
                if (isChecked) {
                    updateContact(contacts.get(position).getName(),
                            contacts.get(position).getPhone(),
                            contacts.get(position).getDetailId(), 1, 0);
                } else {
                    updateContact(contacts.get(position).getName(),
                            contacts.get(position).getPhone(),
                            contacts.get(position).getDetailId(), 0, 0);
                }
            }
        };

        contactsRecycler = findViewById(R.id.rcvEmergencyContact);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsRecycler.setAdapter(adapter);
    }

    /**
     * No closes the dialog and opens the main drawer. Retry asks for READ_CONTACTS again with code
     * 5, so the answer returns to handlePermissionResult.
     */
    private void showPermissionRationale() {
        if (permissionDialog2 != null && permissionDialog2.isShowing()) {
            return;
        }

        permissionDialog2 = new TwoButtonDialog(this,
                getResources().getString(R.string.msg_reason_for_permission_contacts),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onNoClicked() {
                dismissLocationDialog();
                openMainDrawer();
            }

            @Override
            public void onYesClicked() {
                ActivityCompat.requestPermissions(EmergencyContactsActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        5);
                dismissLocationDialog();
            }
        };
        permissionDialog2.show();
    }

    /**
     * Sends the identity fields plus either status 0 (when statusFlag is 1) or the share flag (for
     * any other statusFlag), never both. For example, a delete sends status 0, and toggling
     * sharing off sends is_always_share_ride_detail 0. The reply comes back under code 43.
     */
    private void updateContact(String name, String phone, String detailId, int alwaysShare, int statusFlag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("phone", phone);
            jsonObject.accumulate("name", name);
            jsonObject.accumulate("emergency_contact_detail_id", detailId);
            jsonObject.accumulate("user_id", preferenceManager.getUserId());
            jsonObject.accumulate("token", preferenceManager.getToken());

            if (statusFlag == 1) {
                jsonObject.accumulate("status", 0);
            } else {
                jsonObject.accumulate("is_always_share_ride_detail", alwaysShare);
            }
            new ApiRequest2( this, "https://api.rideapp.example/update_emergency_contact", jsonObject, 43, this, "POST");
        } catch (JSONException e) {
            AppLogger.logError("EmergencyContact", e);
        }
    }

    /**
     * Sets the visibility of the maximum contacts message based on
     * the number of current contacts.
     *
     * @param contacts The list of current emergency contacts.
     */
    private void updateMaxContactsVisibility(ArrayList<EmergencyContact> contacts) {
        // The threshold is two: with 0 or 1 contacts the notice is visible, and with 2 or more it
        // is hidden.
        if (contacts.size() >= 2) {
            maxContactsText.setVisibility(View.GONE);
        } else {
            maxContactsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNavigationIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }

    }

    /**
     * The single callback for every ApiRequest2 started here; code is the request code given when
     * the request was created. Codes without a case are ignored.
     */
    @Override
    public void onResponse2(String response, int code) {
        // TextUtils.isEmpty also covers null.
        if (TextUtils.isEmpty(response)) {
            // No handler will run, so any progress view has to be cleared here.
            AppUtils.dismissProgressDialog();
            return;
        }

        switch (code) {
            case 42: // Add New Contact
                AppLogger.logInfo("ADD_EMERGENCY_CONTACT", response);
                handleAddContactResponse(response);
                break;

            case 43: // Update Contact
                AppLogger.logInfo("UPDATE_EMERGENCY_CONTACT", response);
                handleUpdateContactResponse(response);
                break;

            case 44: // Delete Contact
                AppLogger.logInfo("DELETE_EMERGENCY_CONTACT", response);
                handleDeleteContactResponse(response);
                break;

            case 45: // Get Contact List
                AppLogger.logInfo("GET_EMERGENCY_CONTACT_LIST", response);
                handleContactListResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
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

    /**
     * Request code 5 re-runs the permission check, and code 10 carries the picked contact's URI.
     * Any result other than RESULT_OK, such as backing out of the picker, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 5:
                    requestContactsPermission();
                    break;
                case 10:
                    Uri contactUris = intent.getData();
                    // Each returned row whose HAS_PHONE_NUMBER is above 0 becomes one addContact
                    // request; the other rows show a toast.
                    Cursor contactCurs = getContentResolver().query(contactUris, null, null, null, null);
                    if (contactCurs.getCount() > 0) {
                        while (contactCurs.moveToNext()) {
                            String name = contactCurs.getString(contactCurs.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME));
                            if (Integer.parseInt(contactCurs.getString(contactCurs.getColumnIndex(
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                String phoneNo = contactCurs.getString(contactCurs.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));

                                // Removes every hyphen and space, so "555-12 34" becomes
                                // "5551234". Other characters, such as parentheses or a leading
                                // plus, are kept.
                                for (int i = 0; i < phoneNo.length(); i++) {
                                    if (phoneNo.contains("-") || phoneNo.contains(" ")) {
                                        phoneNo = phoneNo.replace("-", "").replace(" ", "");
                                    }
                                }
                                addContact(name, phoneNo);
                            } else {
                                // If selected contact does not have phone number
                                AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty), this);
                            }
                        }
                    }
                    contactCurs.close();

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * The add button is registered with this listener in onCreate; a click starts the add-contact
     * flow.
     */
    @Override
    public void onClick(View view) {
        requestContactsPermission();
    }

    /**
     * Views are bound before setupContactList and fetchContacts, because list replies update
     * maxContactsText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts);

        // Initialize the toolbar
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_emergency_contact));

        addContactButton = findViewById(R.id.btnAddContact);
        maxContactsText = findViewById(R.id.tvMaxContacts);
        addContactButton.setOnClickListener(this);

        // Setup the contact list and configure the adapter with interaction listeners.
        setupContactList();

        // Load and display the user's emergency contacts from the server.
        fetchContacts();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 5:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-registered on each resume so the shared callbacks point at this screen.
        super.onResume();
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }
}
