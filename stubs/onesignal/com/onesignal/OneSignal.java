package com.onesignal;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the OneSignal 3.x push SDK, which is not served (README, "Stand-ins"): init gives
 * this device a player id, which the subscription state then reports; no push is sent.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    private static String playerId;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void syncHashedEmail(String email) {
    }

    /** Null until init has run, as with the SDK. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return playerId == null ? null : new OSPermissionSubscriptionState(new OSSubscriptionState(playerId));
    }

    public static class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            if (playerId == null) {
                playerId = UUID.randomUUID().toString();
            }
        }
    }
}
