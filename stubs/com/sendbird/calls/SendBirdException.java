// Stand-in for com.sendbird.calls.SendBirdException of the SendBird Calls SDK (not served): the
// SDK's error type, a code plus a message. Shared by the app (getMessage) and the Kotlin internals
// under src/main/java/com/sendbird/calls (getSendBirdException, getSendBirdExceptionWithMessage).
package com.sendbird.calls;

public class SendBirdException extends Exception {

    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error for a client-side error code, with that code's description as its message. */
    public static SendBirdException getSendBirdException(int code) {
        return new SendBirdException(describe(code), code);
    }

    /** The error for an invalid or empty parameter, named in the message (code 1800300). */
    public static SendBirdException getSendBirdException(String parameterName) {
        return new SendBirdException("Invalid parameter value: " + parameterName, 1800300);
    }

    /** The error for a code with a message of the caller's (a server's, an HTTP library's). */
    public static SendBirdException getSendBirdExceptionWithMessage(int code, String message) {
        return new SendBirdException(message != null ? message : describe(code), code);
    }

    private static String describe(int code) {
        switch (code) {
            case 1800200: return "The request failed.";
            case 1800201: return "The websocket connection is not opened.";
            case 1800203: return "No response was received in time.";
            case 1800205: return "The response is of an unexpected type.";
            case 1800208: return "The data format of the response is invalid.";
            case 1800300: return "A parameter has an invalid or empty value.";
            case 1800303: return "The user is not authenticated.";
            case 1800401: return "Switching the camera failed.";
            default: return "SendBirdCall error " + code + ".";
        }
    }

    @Override
    public String toString() {
        return "SendBirdException{code=" + code + ", message=" + getMessage() + "}";
    }
}
