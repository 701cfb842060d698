// Stand-in for com.sendbird.calls.SendBirdCall of the SendBird Calls SDK (not served): the members
// the app calls (getOngoingCallCount, getCurrentUser, registerPushToken, handleFirebaseMessageData)
// and those the Kotlin internals under src/main/java/com/sendbird/calls call (runOnUIThread,
// runOnThreadOption).
// There is no calls service here: no user signs in to one and no call is placed or rung.
package com.sendbird.calls;

import android.os.Handler;
import android.os.Looper;

import com.sendbird.calls.handler.CompletionHandler;

import java.util.Map;

public final class SendBirdCall {

    /** The data key that marks a push as one of the calls service's. */
    private static final String PUSH_KEY = "sendbird_call";

    private static Handler mainHandler;

    private SendBirdCall() {
    }

    /** Calls in progress: none, as no call can be placed or received without a calls service. */
    public static int getOngoingCallCount() {
        return 0;
    }

    /** The user signed in to the calls service: null, as there is no calls service to sign in to. */
    public static User getCurrentUser() {
        return null;
    }

    /**
     * Registers a push token for the signed-in user. No user signs in here, so the handler gets
     * "not authenticated" (1800303) on the main thread.
     */
    public static void registerPushToken(String pushToken, boolean unique, final CompletionHandler handler) {
        if (handler != null) {
            runOnUIThread(() -> handler.onResult(SendBirdException.getSendBirdException(1800303)));
        }
    }

    /**
     * Takes a Firebase push's data. True when the push is a calls push (it carries the
     * "sendbird_call" key), false for any other push, which stays the app's to handle.
     */
    public static boolean handleFirebaseMessageData(Map<String, String> data) {
        return data != null && data.get(PUSH_KEY) != null;
    }

    /** Runs the block on the main thread: at once when already on it, else posted to it. */
    public static void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
            return;
        }
        synchronized (SendBirdCall.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(mainLooper);
            }
        }
        mainHandler.post(runnable);
    }

    /** Runs a callback for the app on the thread callbacks are delivered on: the main thread. */
    public static void runOnThreadOption(Runnable runnable) {
        runOnUIThread(runnable);
    }
}
