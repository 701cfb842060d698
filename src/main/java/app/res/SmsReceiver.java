package app.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppLogger;
import listeners.ScreenCallback;

/**
 * Receives the SMS retriever's SMS_RETRIEVED broadcast (started by the sign-in screen) and hands
 * the text of the verification SMS to the screen, which reads the code out of it with extractOtp.
 */
public class SmsReceiver extends BroadcastReceiver {

    /** The first group of 4 to 8 digits standing on its own, e.g. 4821 in "code is 4821". */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    private final ScreenCallback callback;
    /** Text a message must contain to be handed on; empty accepts every retrieved message. */
    private final String expectedText;

    public SmsReceiver(ScreenCallback callback, String expectedText) {
        this.callback = callback;
        this.expectedText = expectedText;
    }

    /**
     * The one-time code in an SMS text: its first group of 4 to 8 digits. An empty string when the
     * text is null or holds no such group.
     */
    public static String extractOtp(String message) {
        if (message == null) {
            return "";
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        return matcher.find() ? matcher.group(1) : "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object status = extras.get(SmsRetriever.EXTRA_STATUS);
        int statusCode = status instanceof Status ? ((Status) status).getStatusCode() : CommonStatusCodes.ERROR;
        switch (statusCode) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                AppLogger.log("SmsReceiver", "SMS retrieved");
                if (message == null || callback == null) {
                    return;
                }
                if (!TextUtils.isEmpty(expectedText) && !message.contains(expectedText)) {
                    return;
                }
                callback.onSmsOtpReceived(message);
                break;
            case CommonStatusCodes.TIMEOUT:
                // The retriever waits up to five minutes for the SMS, then gives up.
                AppLogger.log("SmsReceiver", "SMS retriever timed out");
                break;
            default:
                AppLogger.log("SmsReceiver", "SMS retriever status " + statusCode);
                break;
        }
    }
}
