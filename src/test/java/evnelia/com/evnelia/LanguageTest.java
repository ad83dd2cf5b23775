/*
 * Checks how a language code stored under "Language" in the "CommonPrefs" preferences sets the
 * locale of the application and of activities. Each test writes a code, then calls loadLocale or
 * starts an activity, and reads the first locale of the resulting resources configuration.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evnelia.com.evnelia.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends RunningApp {

    /**
     * Robolectric's application, cast so the tests can call loadLocale.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private void storeLanguage(String language) {
        app.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE).edit().putString("Language", language).commit();
    }

    private static String language(Context context) {
        // Reads the first entry of the configuration's locale list.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void storedLanguageIsAppliedToApplicationAndActivities() {
        storeLanguage("fr");
        app.loadLocale();
        assertEquals("fr", language(app));

        storeLanguage("de");
        // A newly built activity applies the stored "de" itself, although loadLocale was last run
        // with "fr".
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("de", language(activity));
    }

    @Test
    public void emptyLanguageChangesNothing() {
        storeLanguage("fr");
        app.loadLocale();
        // An empty code is kept in the preferences, but loadLocale leaves the earlier "fr" in
        // place.
        storeLanguage("");
        app.loadLocale();
        assertEquals("fr", language(app));
        assertEquals("", app.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE).getString("Language", null));
    }

    @Test
    public void theMenuShowsItsNamesInTheStoredLanguage() throws Exception {
        storeLanguage("ur");
        startApp();
        View menu = shownMenu().getView();
        // The stored "ur" sets intLanguage to 2, and the tab and product names below are compared
        // with their Urdu text.
        assertEquals(2, activity.intLanguage);
        assertEquals("اسٹارٹرز", ((TextView) ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.tab_view)).getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("سموسہ", ((TextView) products(menu).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
