/*
 * Lists the user's notifications from the server and shows one at a time in a detail pane.
 * onCreate wires the list, and loadNotifications posts the user id and token under request code
 * 4446. onResponse2 passes that reply to showNotifications, which refills the shared notifications
 * list through ResponseParser and attaches a new adapter. Tapping a row swaps the list layout for
 * the detail scroll view. The OK button, the toolbar icon and back each return from detail to list
 * first. A non-empty "message" extra opens the detail pane straight away.
 */
package com.renlaro.rider;

import app.network2.ResponseParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feres.user.R;

import listeners.ItemClickListener;
import listeners.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import app.models.AppNotification;

import app.adapters2.NotificationsAdapter;
import app.network2.ApiRequest2;
import app.util.AppLogger;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

public class NotificationsListActivity extends BaseAppCompatActivity {
    /**
     * Position of the most recently tapped row, set in the item click handler.
     */
    private int selectedIndex = 0;
    private RecyclerView notificationsList;
    private ScrollView messageScroll;
    private LinearLayout messagesLayout;
    private Button okButton;
    private TextView messageTitle, bodyText, dateText;
    private ImageView messageImage;
    private View.OnKeyListener keyListener;

    /**
     * Created in onCreate before loadNotifications runs, so showNotifications can clear and refill
     * it. The tap handler reads rows from it by position.
     */
    private ArrayList<AppNotification> notifications;
    private NotificationsAdapter adapter;

    private void loadNotifications() {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", preferenceManager.getUserId());
            params.accumulate("token", preferenceManager.getToken());

            AppUtils.showProgressDialog(this, "", false, null);
            // Request code 4446 is the value onResponse2 checks before calling showNotifications.
            new ApiRequest2(this, "https://api.service.example/getusernotifications", params, 4446, this, "POST");
        } catch (Exception e) {
        }
    }
    private void showNotifications(String response) {

        // Clearing first stops a repeat load from duplicating entries. If parseNotifications
        // returns false, no new adapter is set and the RecyclerView keeps whatever adapter it had.
        notifications.clear();
        AppUtils.hideProgressDialog();
        if (ResponseParser.getInstance().parseNotifications(response, notifications)) {
            adapter = new NotificationsAdapter(this, notifications);
            notificationsList.setAdapter(adapter);
        }
    }

    @Override
    public void onNavigationIconClicked() {
        // Acts like back: an open detail pane is closed before the activity itself is left.
        if (messageScroll.getVisibility() == View.VISIBLE) {
            messageScroll.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onLocationStateChanged(boolean active) {
        // The map dialog stays up while location is inactive and is dismissed once it becomes
        // active again.
        if (active) {
            dismissMapDialog();
        } else {
            showMapDialog();
        }
    }
    @Override
    public void onResponse2(String response, int requestCode) {
        if (TextUtils.isEmpty(response)) {
            AppUtils.hideProgressDialog();
            return;
        }

        if (requestCode == 4446) {
            AppLogger.log("GET_USER_NOTIFICATIONS", response);
            showNotifications(response);

        }

    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Shows the settings dialog while offline and dismisses it once connectivity returns.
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

    @Override
    public void onBackPressed() {
        // When the detail pane is open, back only returns to the list. The activity finishes only
        // from the list view.
        if (messageScroll.getVisibility() == View.VISIBLE) {
            messageScroll.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
    @Override
    public void onClick(View view) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);
        setupToolbar();

        setToolbarTitle(getResources().getString(R.string.text_notifications));

        notificationsList = findViewById(R.id.history_recycler_view);
        messageScroll = findViewById(R.id.linear_message_content);
        messagesLayout = findViewById(R.id.linearlayout_messages);
        okButton = findViewById(R.id.button_message_ok);
        messageTitle = findViewById(R.id.message_title);
        dateText = findViewById(R.id.message_date);
        bodyText = findViewById(R.id.message_body);
        messageImage = findViewById(R.id.message_image);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesLayout.setVisibility(View.VISIBLE);
                messageScroll.setVisibility(View.GONE);
            }
        });

        notificationsList.addOnItemTouchListener(new RecyclerTouchListener(this, notificationsList, new ItemClickListener() {
            @Override
            public void onClick(View v, final int pos) {
                selectedIndex = pos;
                messagesLayout.setVisibility(View.GONE);
                messageScroll.setVisibility(View.VISIBLE);
                messageTitle.setText(notifications.get(pos).getTitle());
                dateText.setVisibility(View.VISIBLE);
                // Date and time are joined with one space, so date "X" and time "Y" show as "X Y".
                dateText.setText(String.format("%s %s", notifications.get(pos).getDate(), notifications.get(pos).getTime()));
                bodyText.setText(notifications.get(pos).getMessage());
                // Objects.equals tolerates null, so a null image reaches the null check without
                // throwing. A non-empty name is appended to the file base URL and loaded with the
                // memory cache skipped.
                if (Objects.equals(notifications.get(pos).getImage(), "") || notifications.get(pos).getImage()==null) {
                    messageImage.setVisibility(View.GONE);
                } else {
                    messageImage.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(NotificationsListActivity.this).load("https://files.service.example/ride/"+notifications.get(pos).getImage()).skipMemoryCache(true).into(messageImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLongClick(View v, final int pos) {

            }
        }));
        // The layout manager and the list are set up before loadNotifications, so the reply has
        // somewhere to go.
        notificationsList.setLayoutManager(new LinearLayoutManager(this));
        notifications = new ArrayList<>();
        loadNotifications();
        keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Closes an open detail pane and reports the key as not consumed; with the list
                // showing, it reports the key as consumed.
                if (messageScroll.getVisibility() == View.VISIBLE) {
                    messageScroll.setVisibility(View.GONE);
                    messagesLayout.setVisibility(View.VISIBLE);
                    return false;
                }
                return true;
            }
        };
        // Opens the detail pane only for a non-empty "message" extra, while the list still loads
        // behind it. The date is hidden because the extras carry none.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("message") != null && !getIntent().getStringExtra("message").equals("")) {
            messagesLayout.setVisibility(View.GONE);
            messageScroll.setVisibility(View.VISIBLE);
            messageTitle.setText(getIntent().getStringExtra("title"));
            dateText.setVisibility(View.GONE);
            bodyText.setText(getIntent().getStringExtra("message"));
            // Unlike list rows, the image extra is loaded exactly as given, with no base URL
            // prefix. The image view's visibility is changed only when the extra is present.
            if (!Objects.equals(getIntent().getStringExtra("image"), "") && getIntent().getStringExtra("image") != null) {
                messageImage.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this).load(getIntent().getStringExtra("image")).into(messageImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so connectivity changes reach onConnectivityChanged whenever
        // this screen is in the foreground.
        setConnectivityListener(this);
    }



}
