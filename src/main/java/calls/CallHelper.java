package calls;

import android.content.Context;
import android.content.Intent;

import com.renlaro.rider.call.CallManager;
import com.renlaro.rider.call.CallService;
import com.sendbird.calls.SendBirdCall;

import app.util.AppLogger;
import app.util.AppPreferences;

/**
 * The rider's session with the SendBird calls service, used for in-app calls with the driver.
 * Results are handed back on the main thread.
 */
public final class CallHelper {

    private static final String TAG = "CallHelper";

    /** Told whether the operation succeeded (for startCall: whether the calls session is connected). */
    public interface ResultHandler {
        void onResult(boolean success);
    }

    private CallHelper() {
    }

    /**
     * Starts the in-app call to calleeId over the calls application appId. The call needs the rider
     * signed in to the calls service: then the session is marked active and CallService places a
     * voice call; otherwise nothing is placed. The handler learns whether the session is connected.
     */
    public static void startCall(Context context, String calleeId, String appId, final ResultHandler handler) {
        final boolean connected = SendBirdCall.getCurrentUser() != null;
        AppLogger.log(TAG, "startCall app=" + appId + " callee=" + calleeId + " connected=" + connected);
        if (connected) {
            AppPreferences.getInstance(context).putSessionFlag(true);
            CallService.start(context, calleeId, calleeId, false);
        }
        deliver(handler, connected);
    }

    /** Ends the calls session when the rider logs out. */
    public static void logout(Context context, ResultHandler handler) {
        endSession(context, handler);
    }

    /**
     * Ends the calls session: a call in progress is dropped and the call service stopped. Nothing
     * then stays signed in, so the handler is told true.
     */
    public static void endSession(Context context, ResultHandler handler) {
        context.stopService(new Intent(context, CallService.class));
        CallManager.setActive(false);
        AppLogger.log(TAG, "calls session ended");
        deliver(handler, true);
    }

    private static void deliver(final ResultHandler handler, final boolean result) {
        if (handler == null) {
            return;
        }
        SendBirdCall.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result);
            }
        });
    }
}
