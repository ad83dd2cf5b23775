package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evnelia.com.evnelia.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private void storeLanguage(String language) {
        app.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE).edit().putString("Language", language).commit();
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void storedLanguageIsAppliedToApplicationAndActivities() {
        storeLanguage("fr");
        app.loadLocale();
        assertEquals("fr", language(app));

        storeLanguage("de");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("de", language(activity));
    }

    @Test
    public void emptyLanguageChangesNothing() {
        storeLanguage("fr");
        app.loadLocale();
        storeLanguage("");
        app.loadLocale();
        assertEquals("fr", language(app));
        assertEquals("", app.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE).getString("Language", null));
    }
}
