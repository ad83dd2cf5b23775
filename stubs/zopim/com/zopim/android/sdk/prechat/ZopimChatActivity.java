package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

/**
 * Stand-in for the Zopim chat SDK's chat screen, which cannot be had here (README, "Stand-ins"):
 * a plain screen that says live chat is not connected, and for whom it was opened.
 */
public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Live chat is not connected in this build."
                + (ZopimChat.getVisitorInfo() != null ? "\nVisitor: " + ZopimChat.getVisitorInfo().getName() : ""));
        setContentView(text);
    }
}
