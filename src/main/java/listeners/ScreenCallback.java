package listeners;

/**
 * Told the text of the verification SMS that the SMS retriever delivered to the screen.
 */
public interface ScreenCallback {

    void onSmsOtpReceived(String message);
}
