/*
 * Receives Firebase push messages and device-token refreshes and turns them into notifications,
 * broadcasts and server calls. onMessageReceived stores the payload map in messageData. It then
 * either passes the message code to routeMessage, which picks a notification method and a
 * broadcast action, or hands call payloads to SendBirdCall. The status, chat and rich notification
 * methods share the lazily fetched mNotificationManager and one high-importance channel, and all
 * post under id 2016. Order notifications use id 2017 and their own channel. onNewToken saves the
 * token, uploads it with the reply arriving in onResponse2, and registers it for push.
 */
package com.renlaro.rider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import broadcast.LocalBroadcaster;

import com.renlaro.rider.mart.OrderTrackActivity;
import com.feres.user.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.SendBirdException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import listener.ResponseListener;

import app.network2.ApiRequest2;

import org.json.JSONException;
import org.json.JSONObject;

import push.CallPushRegistrar;
import push.PushRegistrar;

import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.AppUtils;

public class FcmMessagingService extends FirebaseMessagingService implements ResponseListener {

    /**
     * Shared local broadcaster, fetched again at the start of each onMessageReceived;
     * broadcastLocal depends on that call having happened first.
     */
    private LocalBroadcaster localBroadcaster;
    /**
     * Data map of the message being handled. It is set in onMessageReceived before routing so that
     * showOrderNotification can read its push_data1 entry.
     */
    private Map<String, String> messageData;

    /**
     * Sends the action through the in-app LocalBroadcaster, so only receivers registered with that
     * broadcaster get it; used for most trip and order events.
     */
    private void broadcastLocal(String action) {
        Intent intent = new Intent(action);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Sends the action as a regular Context broadcast instead of through the local broadcaster;
     * routeMessage uses it only for codes 215 and 216.
     */
    private void broadcastAction(String action) {
        this.sendBroadcast(new Intent(action));
    }

    /**
     * Posts an order-status notification whose tap target depends on notificationType. Type 5
     * opens OrderTrackActivity with the push_data1 value from the current message, and type 2
     * opens the app's launch intent. routeMessage calls it with 5 only.
     */
    private void showOrderNotification(String message, int notificationType) {

        Intent notificationIntent = null;
        switch (notificationType) {
            case 5:
                notificationIntent = new Intent(this, OrderTrackActivity.class);
                // CLEAR_TASK together with NEW_TASK makes the tracking screen the root of a fresh
                // task instead of stacking it on whatever was open.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra("push_data1", messageData.get("push_data1"));
                break;
            case 2://Open app
                notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                break;
        }


        // Local manager, separate from the mNotificationManager field used by the other
        // notification methods.
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification must name a channel; creating channel_01 again on each call
        // does not add a second channel with that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel_01";
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        PendingIntent pendingIntent;
        // The stack builder places the parent activities declared for MainDrawerActivity under the
        // target intent, so back navigation from the opened screen goes through that chain.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack
        stackBuilder.addParentStack(MainDrawerActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // Gets a PendingIntent containing the entire back stack

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23. FLAG_UPDATE_CURRENT with request code 0 lets a
            // newer order notification overwrite the extras of the pending intent from an earlier
            // one.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // PRIORITY_MAX only affects devices below API 26; from 26 the channel's default importance
        // decides how the notification is shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setPriority(Notification.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)
                        .setBigContentTitle(getResources()
                                .getString(R.string.app_name)))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_01";
            notificationBuilder.setChannelId(CHANNEL_ID);
        }


        // Sound and lights are added only when the user's alert preference is on; otherwise no
        // defaults are set.
        if (AppPreferences.getInstance(this).isNotificationAlertEnabled()) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        // Id 2017 keeps order notifications apart from the 2016 id used by status, chat and rich
        // notifications, so neither kind replaces the other, while a second order notification
        // replaces the first.
        mNotificationManager.notify(2017, notificationBuilder.build());
    }

    /**
     * Maps the message code from the push payload to a notification and a broadcast. Coded cases
     * look up their text with getMessageText; for example "204" shows the string push_message_204
     * and then broadcasts PROVIDER_ARRIVED. Any string not listed falls to default, where it is
     * shown as free text with the payload's title and image URL.
     */
    private void routeMessage(String message, String title, String imageurl) {
        switch (message) {
            case "200":
            case "203":
                showStatusNotification(getMessageText(message));
                broadcastLocal("renlaro.client.ACCEPTED");
                break;
            case "204":
                showStatusNotification(getMessageText(message));
                broadcastLocal("renlaro.client.PROVIDER_ARRIVED");
                break;
            case "206":
                showStatusNotification(getMessageText(message));
                broadcastLocal("renlaro.client.TRIP_START");
                break;
            case "209":
                showStatusNotification(getMessageText(message));
                broadcastLocal("renlaro.client.TRIP_END");
                break;
            case "211":
                showStatusNotification(getMessageText(message));
                broadcastLocal("renlaro.client.TRIP_COMPLETE");
                break;
            // Here the broadcast goes out before the notification, unlike the other trip codes.
            case "213":
                broadcastLocal("renlaro.client.NO_PROVIDER_FOUND");
                showStatusNotification(getMessageText(message));
                break;
            case "214":
                showStatusNotification(getMessageText(message));
                broadcastLocal("renlaro.client.TRIP_CANCEL_BY_PROVIDER");
                break;
            case "215":
                showStatusNotification(getMessageText(message));
                broadcastAction("renlaro.client.CLIENT_APPROVED");
                break;
            case "216":
                showStatusNotification(getMessageText(message));
                broadcastAction("renlaro.client.CLIENT_DECLINE");
                break;
            // Codes 217 and 240 only broadcast and post no notification.
            case "217":
                broadcastLocal("renlaro.client.PROVIDER_FORWARDED");
                break;
            // After notifying, the stored trip state is reset and MainActivity is restarted.
            case "220":
                showStatusNotification(getMessageText(message));
                restartApp();
                break;
            case "240":
                broadcastLocal("renlaro.client.WAITING_FOR_TIP");
                break;
            // Each of these order codes posts a tracking notification under id 2017 and sends the
            // same order-status action; the broadcast intent carries only the action, no extras.
            case "2001":
            case "2002":
            case "2003":
            case "2004":
            case "2005":
            case "2081":
            case "2082":
            case "2083":
            case "2084":
            case "2085":
            case "2086":
            case "2087":
                showOrderNotification(getMessageText(message), 5);
                broadcastLocal("edelivery.ACTION_ORDER_STATUS");
                break;

            // For chat messages, the notification is posted only when the stored chat window state
            // is 0, while the chat broadcast is sent in every case.
            case "556":
                int playStatus = AppPreferences.getInstance(this).getChatWindowState();
                if (playStatus == 0) {
                    showChatNotification(getMessageText(message), 1);
                }
                broadcastLocal("com.renlaro.rider.USER_NEW_CHAT");
                break;
            // Anything not matched above, including plain text sent as the message, becomes a
            // big-picture notification opening NotificationsListActivity (type 0).
            default:
                showRichNotification(message, title, imageurl, 0);
                break;
        }
    }

    /**
     * Posts the refreshed device token together with the stored session token and provider id. The
     * request is tagged 35 and its reply comes back through onResponse2. It reads the prefs field,
     * which onNewToken, its only caller, sets just before.
     */
    private void sendTokenToServer(String refreshedToken) {

        String url = "https://tma.zanteo.example/updateuserdevicetoken";
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.accumulate("token", prefs.getSessionToken());
            jsonObject2.accumulate("provider_id", prefs.getProviderId());
            jsonObject2.accumulate("device_token", refreshedToken);
            // The request is started from the constructor; no reference to the object is kept.
            new ApiRequest2(this, url, jsonObject2, 35, this, "POST");
        } catch (JSONException e) {
            // A JSON error here means the request is not sent; it is logged, and the token remains
            // in preferences from onNewToken.
            AppLogger.error("FCM Token Refresh", e);
        }
    }

    /**
     * Resolves the string resource named push_message_<code> at run time; for example, code 209
     * reads push_message_209. getIdentifier returns 0 when no such resource exists, and getString
     * then throws Resources.NotFoundException, so every code routed here needs a matching string.
     */
    private String getMessageText(String code) {
        String item_id = "push_message_" + code;
        return getResources().getString(getResources().getIdentifier(item_id, "string", getPackageName()));
    }

    /**
     * Picks the small icon from one of two launcher mipmaps according to
     * AppUtils.useAlternateIcon.
     */
    private int getNotificationIcon() {
        if (!AppUtils.useAlternateIcon()) {
            return R.mipmap.ic_launcher;
        } else {
            return R.mipmap.ic_launcher_feres;
        }
    }

    /**
     * Callback target for call push registration; a null error produces no log.
     */
    private static void logCallError(SendBirdException e) {
        if (e != null) {
            Log.i("SendBirdCalls", "[MyFirebaseMessagingService] registerPushTokenForCurrentUser() => e: " + e.getMessage());
        }
    }

    /**
     * Posts a trip-status notification that opens MainDrawerActivity. Channel setup, tap intent
     * and builder are built in two branches: with a channel on API 26+ and with an explicit high
     * priority below it.
     */
    public void showStatusNotification(String message) {

        Intent notificationIntent;


        // The manager is fetched once and kept in the field shared with the chat and rich
        // notification methods.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once, so its description is the text of whichever
            // message created it; later calls leave the existing channel as it is.
            if (mNotificationManager.getNotificationChannel("feres_channel_1") == null) {
                NotificationChannel mChannel = new NotificationChannel("feres_channel_1", "zanteo_chanel", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                // Vibration pattern in milliseconds. It starts with a 100 ms wait, then alternates
                // vibrating and pausing (200 on, 300 off, 400 on and so on), 2800 ms in total.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, "feres_channel_1");
            notificationIntent = new Intent(this, MainDrawerActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainDrawerActivity to the front and
            // delivers the intent to it instead of starting a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 0 and FLAG_UPDATE_CURRENT make every notification from this method
                // share one pending intent, refreshed each time.
                resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationBuilder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Below API 26 there are no channels, so the builder gets no channel id and priority
            // HIGH is set instead.
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationIntent = new Intent(this, MainDrawerActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationBuilder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        Notification ii = notificationBuilder.build();
        // Id 2016 is shared with chat and rich notifications, so a new one replaces whichever of
        // them is showing.
        mNotificationManager.notify(2016, ii);
    }

    /**
     * Posts a chat notification built like showStatusNotification. It opens Notifications when
     * type is 0 and ChatActivity otherwise, passing the text as the message extra. routeMessage
     * calls it with type 1.
     */
    public void showChatNotification(String message, int type) {

        Intent notificationIntent;

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel as the status and rich notifications; whichever method runs
            // first creates it.
            if (mNotificationManager.getNotificationChannel("feres_channel_1") == null) {
                NotificationChannel mChannel = new NotificationChannel("feres_channel_1", "zanteo_chanel", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, "feres_channel_1");
            if (type == 0) {
                notificationIntent = new Intent(this, Notifications.class);
            } else {
                notificationIntent = new Intent(this, ChatActivity.class);
            }
            notificationIntent.putExtra("message", message);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationBuilder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
            if (type == 0) {
                notificationIntent = new Intent(this, Notifications.class);
            } else {
                notificationIntent = new Intent(this, ChatActivity.class);
            }
            notificationIntent.putExtra("message", message);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationBuilder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        Notification ii = notificationBuilder.build();
        // Shares id 2016, so a chat notification replaces a status or rich one that is showing.
        mNotificationManager.notify(2016, ii);
    }

    /**
     * Posts a big-picture notification. The text goes into the content and the expanded title, and
     * the title argument only into the intent extras. The image URL is downloaded inline to fill
     * the picture. Type 0 opens NotificationsListActivity, and any other value opens ChatActivity.
     */
    public void showRichNotification(String message, String title, String image, int type) {

        Intent notificationIntent;


        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel("feres_channel_1") == null) {
                NotificationChannel mChannel = new NotificationChannel("feres_channel_1", "zanteo_chanel", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(message);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, "feres_channel_1");
            if (type == 0) {
                notificationIntent = new Intent(this, NotificationsListActivity.class);
            } else {
                notificationIntent = new Intent(this, ChatActivity.class);
            }
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("image", image);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(message);
            // On API 26+, an empty or null URL skips the download and the picture stays unset.
            if (!TextUtils.isEmpty(image)) {
                // downloadBitmap blocks until the image is fetched or fails; its result, null on
                // failure, is passed on as is.
                Bitmap bitmap = downloadBitmap(image);
                bigPictureStyle.bigPicture(bitmap);
            }
            notificationBuilder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setStyle(bigPictureStyle)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
            if (type == 0) {
                notificationIntent = new Intent(this, NotificationsListActivity.class);
            } else {
                notificationIntent = new Intent(this, ChatActivity.class);
            }
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("image", image);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Below API 26 the download is attempted for any URL; downloadBitmap catches any
            // exception and returns null.
            Bitmap bitmap = downloadBitmap(image);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(message);
            bigPictureStyle.bigPicture(bitmap);
            notificationBuilder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setStyle(bigPictureStyle)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        Notification ii = notificationBuilder.build();
        // Same id 2016 as the status and chat notifications.
        mNotificationManager.notify(2016, ii);
    }

    /**
     * Fetched lazily by the status, chat and rich notification methods; showOrderNotification uses
     * its own local manager.
     */
    private NotificationManager mNotificationManager;
    /**
     * Set in onNewToken and read by sendTokenToServer.
     */
    private AppPreferences prefs;

    /**
     * Handles the reply to the token upload. An empty body is ignored, success true shows the
     * message field, and anything else shows error_code. A missing key or malformed JSON throws
     * JSONException, which is only logged.
     */
    @Override
    public void onResponse2(String response, int responseCode) {
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.showMessage(jsonObject.getString("message"), FcmMessagingService.this);
            } else {
                AppUtils.showError(jsonObject.getString("error_code"), FcmMessagingService.this);
            }
        } catch (JSONException e) {
            AppLogger.error("FCM Token Refresh", e);
        }
    }

    /**
     * Runs for every incoming push. A non-empty message with no sendbird_call key goes through
     * routeMessage. A payload with that key skips routing and is passed to SendBirdCall only when
     * the user is logged in and calls are enabled.
     */
    @Override
    public void onMessageReceived(RemoteMessage data) {
        // Fetched before any routing, since broadcastLocal uses it.
        localBroadcaster = LocalBroadcaster.getInstance(this);

        if (data != null) {
            AppLogger.debug("FcmMessagingService", "From:" + data.getFrom());
            AppLogger.debug("FcmMessagingService", "Data:" + data.getData());

            // Stored in the field before routeMessage so that showOrderNotification reads
            // push_data1 from this same payload.
            messageData = data.getData();
            String message = messageData.get("message");
            String title = messageData.get("title");
            String imageurl = messageData.get("imageurl");

            String sendbirdCall = data.getData().get("sendbird_call");

            // Call payloads are kept out of the regular routing even when they carry a message.
            if (message != null && !message.isEmpty() && sendbirdCall == null) {
                routeMessage(message, title, imageurl);
                AppLogger.debug("onMessageReceived", message);
            }

            // Any RuntimeException from the preference or call handling is caught and dropped, so
            // the callback returns normally.
            try {
                if (AppPreferences.getInstance(getApplicationContext()).isLoggedIn()) {
                    if (AppPreferences.getInstance(this).isCallEnabled()) {
                        if (sendbirdCall != null) {
                            // handleFirebaseMessageData reports whether it handled the payload;
                            // the log records only that case.
                            if (SendBirdCall.handleFirebaseMessageData(data.getData())) {
                                Log.i("SendBirdCalls", "[MyFirebaseMessagingService] onMessageReceived() => " + data.getData().toString());
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {

            }
        }
    }


    /**
     * Called with each new registration token. The token is stored, sent to the server when a
     * session token exists, and registered for push in one of two ways.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        prefs = AppPreferences.getInstance(this);

        prefs.setDeviceToken(s);
        // Without a session token the upload is skipped and the token is only kept in preferences.
        if (prefs.getSessionToken() != null)
            sendTokenToServer(s);
        // With calls enabled and a current call user, the token goes to CallPushRegistrar with
        // logCallError as callback; otherwise it goes to PushRegistrar.
        if (AppPreferences.getInstance(this).isCallEnabled() && SendBirdCall.getCurrentUser() != null) {
            CallPushRegistrar.registerPushToken(getApplicationContext(), s, e -> {
                FcmMessagingService.logCallError(e);
            });
        } else {
            PushRegistrar.registerToken(getApplicationContext(), s);
        }
    }

    /**
     * Fetches the URL over HttpURLConnection and decodes the body with BitmapFactory, returning
     * null when anything throws. decodeStream itself returns null for data it cannot decode. The
     * work runs on the calling thread.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {

            URL aURL = new URL(url);
            conn = (HttpURLConnection) aURL.
                    openConnection();
            conn.setDoInput(true);
            conn.connect();
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream is = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // conn stays null when the URL is rejected before a connection is opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Resets the stored screen mode to FMAP and clears the current request and trip, then starts
     * MainActivity as the root of a new task.
     */
    public void restartApp() {
        AppPreferences prefs = AppPreferences.getInstance(this);

        prefs.setScreenMode("FMAP");
        prefs.setCurrentRequest(null);
        prefs.setCurrentTrip(null);

        Intent mStartActivity = new Intent(this, MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is required when starting an activity from a service context, and CLEAR_TASK
        // with it removes the activities already in that task.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
    }
}
