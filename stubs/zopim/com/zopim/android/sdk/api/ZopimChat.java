package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Stand-in for the Zopim chat SDK, which cannot be had here (README, "Stand-ins"): keeps the
 * visitor for ZopimChatActivity.
 */
public class ZopimChat {

    private static VisitorInfo visitorInfo;

    public static void init(String key) {
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
