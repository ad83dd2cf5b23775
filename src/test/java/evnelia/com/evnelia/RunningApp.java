package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.util.APIURL_V1;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.object.ScrollableTabView;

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
        if (controller != null) {
            Waits.settle();
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app again from the state the system saved for it. */
    protected void recreate() {
        controller.recreate();
        activity = controller.get();
    }

    /** Changes a record of the backend stand-in's data, as the restaurant's back office does. */
    protected static void backOffice(String record, String change) {
        org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
        headers.setContentType(org.springframework.http.MediaType.APPLICATION_JSON);
        new RestTemplate().put(APIURL_V1.STOREFRONT_WS_URL + "/standin/" + record, new org.springframework.http.HttpEntity<>(change, headers));
    }

    /** The fragment the app shows under this tag, or null. */
    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The menu the app shows, once its tabs are loaded. */
    protected MenuDialog shownMenu() throws Exception {
        waitFor(() -> fragment("menu") != null && fragment("menu").getView() != null
                && ((ScrollableTabView) fragment("menu").getView().findViewById(R.id.tab_view)).getTabCount() > 0);
        return (MenuDialog) fragment("menu");
    }

    /** Opens Order history from the main screen and gives its list of orders once it is shown. */
    protected ListView openOrderHistory() throws Exception {
        activity.findViewById(R.id.btn_order_history).performClick();
        waitFor(() -> fragment("order_history") != null && fragment("order_history").getView() != null);
        return fragment("order_history").getView().findViewById(R.id.list_view);
    }

    /** The products the menu shows for its selected tab, laid out so their cards exist. */
    protected static RecyclerView products(View menu) {
        RecyclerView rv = (RecyclerView) ((LinearLayout) menu.findViewById(R.id.ln_recyclerView)).getChildAt(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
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
