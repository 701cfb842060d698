/*
 * Shows and extends the help chat of one order. onCreate reads the order id, wires the send button
 * and loads the chat. Both the load and each send post the same user, token and order parameters.
 * Both replies go through chatCallback, which rebuilds the list from the chat array the server
 * returns. A sent message leaves the input at once and is put back only if the request fails and
 * nothing new has been typed.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.ChatAdapter;
import app.network.RetrofitClient;
import app.util.AppLogger;
import app.util.AppUtils;
import com.feres.user.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlaro.rider.mart.parser.ApiInterface;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Help chat about one order (ChatAdapter draws its messages). OrderTrackActivity's help button
 * starts it with the "order_id" extra. The chat is loaded on open; a sent message is answered with
 * the whole chat.
 */
public class ChatsDetailActivity extends BaseActivity {

    /**
     * Read once in onCreate and put into every request by chatParams; null if the extra is
     * missing.
     */
    public String orderId;
    private RecyclerView chatList;
    private EditText messageInput;
    private ChatAdapter chatAdapter;

    /** Both chat calls answer the order's whole chat, which replaces the list. */
    private final Callback<JsonObject> chatCallback = new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // checkResponse decides first whether the reply is usable. Only then are "success" and
            // either "chats" or "error_code" read from the body.
            if (tracker.checkResponse(response)) {
                if (response.body().get("success").getAsBoolean()) {
                    showChats(response.body().getAsJsonArray("chats"));
                } else {
                    AppUtils.showErrorCodeStringToast(response.body().get("error_code").getAsString(), ChatsDetailActivity.this);
                }
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A failed call only logs; the list keeps what it showed before.
            AppLogger.logThrowable(ChatsDetailActivity.class.getName(), t);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_detail);
        initToolbar();
        orderId = getIntent().getStringExtra("order_id");
        setTitleText(getString(R.string.text_help));
        setCartVisible(true);
        chatList = findViewById(R.id.rcvChats);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        messageInput = findViewById(R.id.inputMsg);
        findViewById(R.id.btnSend).setOnClickListener(this);
        loadChats();
    }

    /**
     * A fresh object on every call, so the "text" that sendMessage adds never reaches a later
     * load. A JSONException is logged and the keys put so far are still returned.
     */
    private JSONObject chatParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", preferences.getUserId());
            params.put("server_token", preferences.getServerToken());
            params.put("order_id", orderId);
        } catch (JSONException e) {
            AppLogger.logException(ChatsDetailActivity.class.getName(), e);
        }
        return params;
    }

    private void loadChats() {
        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .getOrderChats(RetrofitClient.jsonObjectBody(chatParams())).enqueue(chatCallback);
    }

    private void sendMessage() {
        // Trimmed, so input made only of whitespace counts as empty and gets the toast instead of
        // a request.
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            AppUtils.showToast(getResources().getString(R.string.msg_enter_message), this);
            return;
        }
        // Cleared before the request goes out; the text survives in the local variable for the
        // failure path.
        messageInput.setText("");
        JSONObject params = chatParams();
        try {
            params.put("text", text);
        } catch (JSONException e) {
            AppLogger.logException(ChatsDetailActivity.class.getName(), e);
        }
        RetrofitClient.getRetrofit().create(ApiInterface.class)
                .sendOrderChat(RetrofitClient.jsonObjectBody(params)).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        chatCallback.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        chatCallback.onFailure(call, t);
                        // Restores the message only while the input is still empty, so a newer
                        // draft typed during the request is not overwritten; the cursor goes to
                        // its end.
                        if (messageInput.getText().toString().trim().isEmpty()) {
                            messageInput.setText(text);
                            messageInput.setSelection(text.length());
                        }
                    }
                });
    }

    private void showChats(JsonArray chats) {
        // A new adapter per reply, since each reply carries the whole chat; the list then scrolls
        // to the last, newest message.
        chatAdapter = new ChatAdapter(this, chats);
        chatList.setAdapter(chatAdapter);
        chatList.scrollToPosition(chats.size() - 1);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The send button is the only view that registers this activity as its click listener
        // here.
        if (view.getId() == R.id.btnSend) {
            sendMessage();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog(this);
        }
    }

    @Override
    public void onLocationStateChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissConfirmDialog();
        } else {
            showConfirmDialog();
        }
    }
}
