/*
 * Shows the chat for the stored trip and lets the user post messages to it. Loading (code 4444)
 * and sending (code 4445) both post JSON with the stored user id, token and trip id. onResponse2
 * routes each reply by its code to a handler that refills chatList and rebuilds the adapter. A
 * local receiver for the new-chat action reloads the list. It is registered in onCreate or
 * onResume and removed in onStop, and chatReceiverRegistered keeps those calls paired.
 */
package com.renlaro.rider;

import app.network2.ResponseParser;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.feres.user.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapters2.MessageAdapter;

import app.network2.ApiRequest2;

import app.util.AppLogger;
import app.util.AppUtils;

import broadcast.LocalBroadcaster;

public class ChatActivity extends BaseActivity {
    private ImageButton sendButton;
    private EditText messageInput;
    private ListView chatListView;
    /**
     * One list object serves the whole screen: each successful reply clears it and
     * ResponseParser.parseChats refills it in place.
     */
    private ArrayList<JSONObject> chatList;
    private MessageAdapter chatAdapter;

    private ChatReceiver chatReceiver;
    /**
     * True from a registerReceiver call until the next unregister in onStop; onResume checks it so
     * the receiver is not registered a second time right after onCreate.
     */
    private boolean chatReceiverRegistered;
    private LocalBroadcaster localBroadcaster;

    /**
     * Fetches the full chat history for the current trip; the reply comes back through onResponse2
     * under request code 4444. It runs at start-up and again on each new-chat broadcast.
     */
    private void loadChats() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", preferenceManager.getUserId());
            json.accumulate("token", preferenceManager.getToken());
            json.accumulate("trip_id", preferenceManager.getTripId());
            new ApiRequest2(this, "https://api.taxi.example/user_get_chats", json, 4444, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("ChatsActivity", e);
        }
    }

    /**
     * Treats the reply as a whole-list snapshot: the old rows are cleared, parseChats fills
     * chatList, and a fresh MessageAdapter is set on the list view instead of appending rows.
     */
    private void handleChatsResponse(String response) {
        try {
            JSONObject parent = new JSONObject(response);
            if (parent.getBoolean("success")) {
                chatList.clear();

                if (ResponseParser.parseChats(response, chatList)) {
                    chatAdapter = new MessageAdapter(ChatActivity.this, chatList);
                    chatListView.setAdapter(chatAdapter);

                    AppUtils.hideProgressDialog();
                } else {
                    AppUtils.hideProgressDialog();
                }
            } else {
                AppUtils.hideProgressDialog();
            }
        } catch (JSONException e) {
            AppLogger.logException("DOCUMENT_ACTIVITY", e);
        }
    }

    /**
     * The save reply is read the same way as the load reply, so the server's answer to a new
     * message is expected to carry the full chat list, which then replaces what is shown.
     */
    private void handleSendResponse(String response) {
        try {
            JSONObject parent = new JSONObject(response);
            if (parent.getBoolean("success")) {
                chatList.clear();

                if (ResponseParser.parseChats(response, chatList)) {
                    chatAdapter = new MessageAdapter(ChatActivity.this, chatList);
                    chatListView.setAdapter(chatAdapter);

                    AppUtils.hideProgressDialog();
                } else {
                    AppUtils.hideProgressDialog();
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("DOCUMENT_ACTIVITY", e);
        }
    }

    /**
     * Static, so it works for any Activity; hiding the soft keyboard needs a window token, which
     * is why a view is required even when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void sendMessage() {
        // Input is trimmed first, so "  hi  " is sent as "hi", and a message of only spaces counts
        // as empty and stops here with a toast.
        String msg = messageInput.getText().toString().trim();
        if (msg.length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter a message", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.isInternetConnected(this)) {
            Toast.makeText(getApplicationContext(), "Connect to internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The box is cleared before the request is built; msg already holds the text, so the
        // payload is unaffected, and a failed connectivity check above leaves the typed text in
        // place.
        messageInput.setText("");

        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", preferenceManager.getUserId());
            json.accumulate("token", preferenceManager.getToken());
            json.accumulate("trip_id", preferenceManager.getTripId());
            json.accumulate("message", msg);
            // Request code 4445 is what onResponse2 matches to pass the reply to
            // handleSendResponse.
            new ApiRequest2(this, "https://api.taxi.example/user_save_chat", json, 4445, this, "POST");
        } catch (JSONException e) {
            AppLogger.logException("ChatsActivity", e);
        }
    }

    @Override
    public void onNavigationIconClicked() {
        hideKeyboard(this);
        preferenceManager.setChatScreenState(0);
        onBackPressed();
    }

    @Override
    public void onLocationStateChanged(boolean connected) {

    }

    @Override
    public void onResponse2(String response, int requestCode) {
        // TextUtils.isEmpty covers both null and an empty string, so neither reaches the JSON
        // parsing in the handlers; codes other than 4444 and 4445 are ignored.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        switch (requestCode) {
            case 4444:
                AppLogger.log("USER_GET_CHATS", response);
                handleChatsResponse(response);
                break;
            case 4445:
                AppLogger.log("USER_SAVE_CHATS", response);
                handleSendResponse(response);
                break;
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {

    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onCancelRequested() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSend) {
            sendMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_chat));

        sendButton = (ImageButton) findViewById(R.id.btnSend);
        messageInput = (EditText) findViewById(R.id.inputMsg);
        chatListView = (ListView) findViewById(R.id.list_view);
        chatList = new ArrayList<>();

        sendButton.setOnClickListener(this);

        chatReceiver = new ChatReceiver();
        localBroadcaster = LocalBroadcaster.getInstance(this);
        // The flag is set right after registering, so the onResume that follows onCreate skips its
        // own registration.
        localBroadcaster.registerReceiver(chatReceiver, new IntentFilter("com.renlaro.rider.USER_NEW_CHAT"));
        chatReceiverRegistered = true;
        loadChats();

        // marks the chat screen as open while it is shown
        preferenceManager.setChatScreenState(1);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registers again only after onStop has cleared the flag. For example, onCreate, then
            // onResume (skipped), then onStop (unregistered), then onResume (registered again).
            if (!chatReceiverRegistered) {
                chatReceiver = new ChatReceiver();
                localBroadcaster = LocalBroadcaster.getInstance(this);
                localBroadcaster.registerReceiver(chatReceiver, new IntentFilter("com.renlaro.rider.USER_NEW_CHAT"));
                chatReceiverRegistered = true;
            }
            preferenceManager.setChatScreenState(1);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard(this);
        AppLogger.log("CHAT", "onStop");
        // This pairs with the registration in onCreate or onResume, so no reload runs while the
        // screen is stopped.
        localBroadcaster.unregisterReceiver(chatReceiver);
        chatReceiverRegistered = false;
        preferenceManager.setChatScreenState(0);
    }

    /**
     * Reloads the whole chat list from the server when the new-chat action arrives; it holds no
     * state of its own, and other actions fall through.
     */
    public class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.renlaro.rider.USER_NEW_CHAT":
                    loadChats();
                    break;
            }
        }
    }
}
