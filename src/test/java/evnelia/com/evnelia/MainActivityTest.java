/*
 * Tests the main activity after startup: loading the company and branch, picking a delivery area
 * that sets the menu's fee and minimum order, and logging in through a dialog, with the customer
 * kept for later activities. It also covers the legal pages' web addresses and the support-call
 * dial intent. Setup starts the app and waits for the branch, which the tests read. Helpers find
 * fragments by tag and poll with waitFor until their lists fill, because replies arrive
 * asynchronously.
 */
package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evnelia.com.evnelia.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends RunningApp {



    @Before
    public void start() throws Exception {
        startApp();
        // The branch is loaded asynchronously, and the first test and the support call read it.
        waitFor(() -> activity.branch != null);
    }

    @Test
    public void loadsTheCompanyAndItsBranchFromTheBackend() {
        assertEquals(100, (int) activity.company.getId());
        assertEquals("CITYAREA", activity.company.getDeliveryZoneType());
        assertEquals(1, (int) activity.branch.getId());
        assertEquals("Salt n Pepper", ((TextView) activity.findViewById(R.id.tv_branch)).getText().toString());
        // No customer is stored in this setup, so the app starts logged out.
        assertFalse(activity.isLogin);
    }

    /**
     * Waits until the fragment with this tag exists, has a view, and its list holds at least one
     * item.
     */
    private ListView picker(String tag) throws Exception {
        waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null
                && ((ListView) fragment(tag).getView().findViewById(R.id.list_view)).getAdapter().getCount() > 0);
        return fragment(tag).getView().findViewById(R.id.list_view);
    }

    private String menuText(int id) {
        return ((TextView) fragment("menu").getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theDeliveryAreaPickedOnTheMainScreenSetsTheMenusZone() throws Exception {
        // The menu dialog is shown at start. It is dismissed so the main screen's delivery-area
        // button can be clicked.
        shownMenu().dismiss();
        activity.findViewById(R.id.btn_delivery_area).performClick();
        // Picking a city opens the area picker, so the two are waited for in that order.
        pick(picker("select_city"), "Lahore");
        pick(picker("select_area"), "DHA");
        shownMenu();
        // The fee text updates asynchronously. £3.00 and £15.00 differ from the £2.00 and £10.00
        // that MenuTest sees with no area picked.
        waitFor(() -> menuText(R.id.tv_delivery_fee).equals("£3.00"));
        assertEquals("£15.00", menuText(R.id.tv_min_order));
        assertEquals("DHA", activity.area.getArea());
    }

    /**
     * Fills the latest dialog, presses its positive button, and waits for any toast, which both
     * the success and failure paths show.
     */
    private void logIn(String email, String password) throws Exception {
        activity.findViewById(R.id.btn_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void logsInWithTheRightPasswordAndKeepsTheCustomer() throws Exception {
        logIn("ayesha@example.com", "pepper123");
        assertTrue(activity.isLogin);
        assertEquals("Khan", activity.customer.getLastName());
        // The customer is kept as JSON under "customer" in the default preferences, the same key
        // DeliveryAddressTest writes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", "").contains("ayesha@example.com"));

        // A second activity reads the stored customer and starts logged in as customer 1.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(next.isLogin);
        assertEquals(1, (int) next.customer.getId());
    }

    @Test
    public void wrongPasswordShowsAnError() throws Exception {
        logIn("ayesha@example.com", "salt");
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isLogin);
        assertNull(activity.customer);
    }

    /**
     * Clicks the button, idles the main looper so the fragment transaction runs, and returns the
     * address last loaded into the web view of the newest fragment.
     */
    private String pageOf(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
        return shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void eachLegalPageLoadsItsAddress() {
        // The first page has a fixed address. The other four carry the loaded company's id 100 as
        // companyId.
        assertEquals("http://www.shop-five.example/privacypolicy", pageOf(R.id.btn_privacy_policy));
        assertEquals("https://orders.vendor-one.example/termsandconditions?companyId=100", pageOf(R.id.btn_terms_conditions));
        assertEquals("https://orders.vendor-one.example/privacypolicy?companyId=100", pageOf(R.id.btn_privacy_terms));
        assertEquals("https://orders.vendor-one.example/cookiepolicy?companyId=100", pageOf(R.id.btn_cookies_policy));
        assertEquals("https://orders.vendor-one.example/eula?companyId=100", pageOf(R.id.btn_eula));
    }

    @Test
    public void supportCallDialsTheBranch() {
        // The dial intent carries the branch's phone number as a tel: URI.
        activity.checkPerCallSuport(activity.branch);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0421234567", dial.getDataString());
    }
}
