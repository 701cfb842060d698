package com.renlaro.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppLogger;

/**
 * Passes the admin's decision on the rider's account, which FcmMessagingService broadcasts for
 * push codes 215 (approved) and 216 (declined), to the one screen registered as listener
 * (BaseActivity.setAdminApprovedListener). Events are dropped while no listener is set.
 */
public class AdminApprovedReceiver extends BroadcastReceiver {

    /** Broadcast for push code 215: the admin approved the account. */
    public static final String ACTION_APPROVED = "renlaro.client.CLIENT_APPROVED";
    /** Broadcast for push code 216: the admin declined the account (approval is reset). */
    public static final String ACTION_DECLINED = "renlaro.client.CLIENT_DECLINE";

    public interface AdminApprovedListener {
        /** The account was declined: the screen resets the approval and shows the admin alert. */
        void onRetryRequested();

        /** The account was approved: the screen goes on to the main drawer. */
        void onCancelRequested();
    }

    /**
     * Only one listener is held at a time; assigning a new one replaces the previous one.
     */
    public static AdminApprovedListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.log("AdminApprovedReceiver", String.valueOf(action));
        if (listener == null || action == null) {
            return;
        }
        if (ACTION_DECLINED.equals(action)) {
            listener.onRetryRequested();
        } else if (ACTION_APPROVED.equals(action)) {
            listener.onCancelRequested();
        }
    }
}
