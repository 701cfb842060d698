package com.renlaro.rider.call;

/**
 * Whether an in-app call with the driver is in progress. TripFragment marks it when the calls SDK
 * already reports an ongoing call; CallService marks it while it holds a call.
 */
public final class CallManager {

    private static volatile boolean active;

    private CallManager() {
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean isActive() {
        return active;
    }
}
