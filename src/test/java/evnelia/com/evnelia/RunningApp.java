package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Tests that run the main screen: it starts the app and closes it after each test, once the
 * test's work has finished, so the dialogs it opened leave their static lists.
 */
public abstract class RunningApp {

    private ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() throws Exception {
        Waits.settle();
        controller.pause().stop().destroy();
    }

    /** The fragment the app shows under this tag, or null. */
    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The parent's child fragment of this type, once it shows its view. */
    protected static <T extends Fragment> T shownChild(Fragment parent, Class<T> type) throws Exception {
        waitFor(() -> parent.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(parent.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Clicks the city or area picker's row of this name. */
    protected static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_city_area_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.ln_container).performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
