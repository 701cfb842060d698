package listeners;

/**
 * Told the code once every box of the OTP entry is filled.
 */
public interface OtpCallback {

    void onOtpCompleted(String otp);
}
