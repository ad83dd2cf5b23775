/*
 * Sets up app-wide locale handling: attachBaseContext creates the shared LocaleManager and wraps
 * the base context in its locale, then onCreate applies the language saved under "Language" in the
 * "CommonPrefs" preferences. The static localeManager is read by activities as they attach, so it
 * must be assigned here before any activity starts. Configuration changes reapply the locale so
 * that a system change does not replace the chosen language.
 */
package evnelia.com.evnelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.norlarex.R;

import evnelia.com.evnelia.util.LocaleManager;

/**
 * Android Application class. Used for accessing singletons.
 */
public class MainApplication extends Application {


    private final String TAG="Application";
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context base) {
        // The manager must exist before super is called, because the context passed up already
        // carries its locale.
        localeManager= new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
        Log.d(TAG,"attachBaseContext");
        MultiDex.install(this);
    }



    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs",
                Activity.MODE_PRIVATE);
        String language = prefs.getString("Language", getString(R.string.language));
        changeLang(language);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        loadLocale();
        if("SALT N PEPPER".equals("JUJE EXPRESS") || "SALT N PEPPER".equals("PERPEROOK")) {
            loadLocaleLanguage("fa");
        }

        Log.i("demo","application oncreate");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeManager.setLocale(this);
        Log.d(TAG,"onConfigurationChanged: "+newConfig.locale.getLanguage());

    }

    public void loadLocaleLanguage(String language) {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs",
                Activity.MODE_PRIVATE);
        String lan = prefs.getString("Language", language);
        changeLang(lan);
    }
    public void changeLang(String lang) {
        // An empty stored or default language leaves the current locale untouched.
        if (lang.equalsIgnoreCase("")){
            return;
        }
        localeManager.setNewLocale(this, lang);

    }

}
