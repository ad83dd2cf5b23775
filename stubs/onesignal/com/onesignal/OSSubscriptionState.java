package com.onesignal;

/**
 * Stand-in for the OneSignal 3.x push SDK (see OneSignal): the device's player id, subscribed
 * once init has given it one.
 */
public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getSubscribed() {
        return userId != null;
    }
}
