package push;

import android.content.Context;
import android.text.TextUtils;

import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.SendBirdException;
import com.sendbird.calls.handler.CompletionHandler;

import app.util.AppLogger;

/**
 * Registers this device's push (FCM) token for the user signed in to the calls service, so that
 * calls to the rider arrive as pushes. The handler gets null on success, else the error: an empty
 * token (1800300) or no signed-in calls user (1800303).
 */
public final class CallPushRegistrar {

    private CallPushRegistrar() {
    }

    public static void registerPushToken(Context context, String token, final CompletionHandler handler) {
        final SendBirdException error;
        if (TextUtils.isEmpty(token)) {
            error = SendBirdException.getSendBirdException("pushToken");
        } else if (SendBirdCall.getCurrentUser() == null) {
            error = SendBirdException.getSendBirdException(1800303);
        } else {
            PushRegistrar.registerToken(context, token);
            final String userId = SendBirdCall.getCurrentUser().getUserId();
            SendBirdCall.registerPushToken(token, false, new CompletionHandler() {
                @Override
                public void onResult(SendBirdException e) {
                    if (e == null) {
                        AppLogger.log("CallPushRegistrar", "push token registered for " + userId);
                    }
                    if (handler != null) {
                        handler.onResult(e);
                    }
                }
            });
            return;
        }
        if (handler != null) {
            SendBirdCall.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(error);
                }
            });
        }
    }
}
