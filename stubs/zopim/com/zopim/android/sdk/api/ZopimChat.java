package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Stand-in for the Zopim chat SDK, which cannot be had here (README, "Stand-ins"): keeps the
 * account key and the visitor for ZopimChatActivity.
 */
public class ZopimChat {

    private static String accountKey;
    private static VisitorInfo visitorInfo;

    public static void init(String key) {
        accountKey = key;
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static String getAccountKey() {
        return accountKey;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
