package com.renlaro.rider.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.sendbird.calls.SendBirdCall;

import app.util.AppLogger;

/**
 * Holds an in-app call with the driver (MainDrawerActivity starts it once the microphone, and from
 * API 33 the notification, permission is granted). The call goes through the SendBird calls
 * service, which needs the rider signed in to it; without a signed-in calls user no call can be
 * placed, and the service stops at once.
 */
public class CallService extends Service {

    public static final String EXTRA_CALLEE_ID = "callee_id";
    public static final String EXTRA_CALLEE_NAME = "callee_name";
    public static final String EXTRA_IS_VIDEO_CALL = "is_video_call";

    private static final String TAG = "CallService";

    /**
     * Starts the service for a call to calleeId (the driver's id), shown under calleeName;
     * isVideoCall false makes it a voice call.
     */
    public static void start(Context context, String calleeId, String calleeName, boolean isVideoCall) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_CALLEE_ID, calleeId);
        intent.putExtra(EXTRA_CALLEE_NAME, calleeName);
        intent.putExtra(EXTRA_IS_VIDEO_CALL, isVideoCall);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String calleeId = intent != null ? intent.getStringExtra(EXTRA_CALLEE_ID) : null;
        String calleeName = intent != null ? intent.getStringExtra(EXTRA_CALLEE_NAME) : null;
        boolean isVideoCall = intent != null && intent.getBooleanExtra(EXTRA_IS_VIDEO_CALL, false);
        if (TextUtils.isEmpty(calleeId)) {
            AppLogger.log(TAG, "no callee: nothing to call");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (SendBirdCall.getCurrentUser() == null) {
            AppLogger.log(TAG, "not signed in to the calls service: no call to " + calleeName + " (" + calleeId + ")");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        AppLogger.log(TAG, (isVideoCall ? "video" : "voice") + " call to " + calleeName + " (" + calleeId + ")");
        CallManager.setActive(true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        CallManager.setActive(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
