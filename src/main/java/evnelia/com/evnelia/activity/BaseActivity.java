/*
 * Base for activities that need the chosen language: each wraps its context with the application's
 * shared LocaleManager when attached, so its resources resolve in that locale.
 */
package evnelia.com.evnelia.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import evnelia.com.evnelia.MainApplication;

/**
 * Base application Activity.
 */

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MainApplication.localeManager.setLocale(newBase));
        Log.d(TAG,"attachBaseContext");
    }

}
