package evnelia.com.evnelia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's language under "Language" in the "CommonPrefs" preferences and applies it to a
 * context's resources.
 */
public class LocaleManager {

    private static final String PREFS = "CommonPrefs";
    private static final String LANGUAGE = "Language";

    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    /**
     * Applies the stored language to the context; with none stored the context stays as it is.
     */
    public Context setLocale(Context context) {
        String language = prefs.getString(LANGUAGE, "");
        if (language.equals("")) {
            return context;
        }
        return updateResources(context, language);
    }

    public Context setNewLocale(Context context, String language) {
        prefs.edit().putString(LANGUAGE, language).commit();
        return updateResources(context, language);
    }

    private Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
