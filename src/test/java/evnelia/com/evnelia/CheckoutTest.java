/*
 * Drives the whole app under Robolectric, from basket to placed order. checkOut stores a customer
 * JSON in the default shared preferences, starts the app, adds eight of the first product and
 * opens the checkout. Each test then works the checkout, the summary or the toasts; where an order
 * is placed, it is read back through REST_CUSTOMERORDER_WS_URL. Tests that change backend settings
 * with backOffice restore them in a finally block, because later tests rely on the defaults.
 */
package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlarex.R;
import com.onesignal.OneSignal;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.util.APIURL_V1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.MenuDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends RunningApp {


    /**
     * Customer id 1, whose orders lastOrder(1) reads back; the delivery tests expect an address to
     * load for this customer.
     */
    private static final String AYESHA = "{\"id\":1,\"firstName\":\"Ayesha\",\"lastName\":\"Khan\",\"email\":\"ayesha@example.com\",\"phone\":\"03001234567\"}";

    /** Logs the customer in, puts eight samosas (£20.00) in her basket and opens the checkout from it. */
    private void checkOut(String customer) throws Exception {
        // commit writes synchronously, so the customer is stored before the app starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("customer", customer).commit();
        startApp();
        MenuDialog menu = shownMenu();
        products(menu.getView()).getChildAt(0).findViewById(R.id.ln_container).performClick();
        View addItem = shownChild(menu, AddItemDialog.class).getView();
        // The quantity starts at one, so seven taps on plus make eight.
        for (int i = 1; i < 8; i++) {
            addItem.findViewById(R.id.img_plus).performClick();
        }
        addItem.findViewById(R.id.btn_add_to_cart).performClick();
        // One basket line with quantity eight, not eight lines.
        waitFor(() -> activity.orderItems.size() == 1);
        menu.getView().findViewById(R.id.ln_basket).performClick();
        shownChild(menu, BasketDialog.class).getView().findViewById(R.id.btn_checkout).performClick();
        // choose() taps payment rows by index, so the rows must exist; waiting only for the
        // fragment is not enough.
        waitFor(() -> fragment("checkout") != null && fragment("checkout").getView() != null
                && ((ViewGroup) checkout().findViewById(R.id.ln_payment_method)).getChildCount() > 0);
    }



    private View checkout() {
        return fragment("checkout").getView();
    }

    private void waitForAddress() throws Exception {
        waitFor(() -> !((TextView) checkout().findViewById(R.id.tv_address)).getText().toString().isEmpty());
    }

    /** Continues to the order summary and gives its amounts. */
    private View summary() throws Exception {
        // Each call taps continue on the current checkout, so it is used once per checkout.
        checkout().findViewById(R.id.btn_continue).performClick();
        waitFor(() -> fragment("order_summary") != null && fragment("order_summary").getView() != null);
        return fragment("order_summary").getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The customer's newest order as the backend keeps it. */
    private static JsonObject lastOrder(int customerId) {
        // limit=1 asks for only the newest order; get(0) throws if the customer has none.
        JsonArray orders = JsonParser.parseString(new RestTemplate().getForObject(
                APIURL_V1.REST_CUSTOMERORDER_WS_URL + "?customerId=" + customerId + "&limit=1", String.class)).getAsJsonArray();
        return orders.get(0).getAsJsonObject();
    }

    private void choose(int list, int row) {
        ((ViewGroup) checkout().findViewById(list)).getChildAt(row).performClick();
    }

    @Test
    public void aDeliveryOrderPaidCashIsPlacedAndEmptiesTheBasket() throws Exception {
        checkOut(AYESHA);
        waitForAddress();
        View summary = summary();
        // £22.00 is the £20.00 basket plus the £2.00 delivery charge checked below.
        assertEquals("£22.00", text(summary, R.id.tv_total));
        summary.findViewById(R.id.btn_place_order).performClick();
        waitFor(() -> fragment("order_history_detail") != null && fragment("order_history_detail").getView() != null);

        // Placing the order must empty the in-memory basket.
        assertTrue(activity.orderItems.isEmpty());
        JsonObject order = lastOrder(1);
        assertEquals("DELIVERY", order.get("orderType").getAsString());
        assertEquals("CASH", order.get("paymentType").getAsString());
        JsonObject item = order.getAsJsonArray("orderItems").get(0).getAsJsonObject();
        assertEquals("Samosa", item.getAsJsonObject("product").get("name").getAsString());
        assertEquals(8, item.get("quantity").getAsInt());
        assertTrue(order.getAsJsonObject("customerOrderAddress").toString().contains("Main Boulevard"));
        assertTrue(order.getAsJsonObject("customerOrderAddress").toString().contains("Lahore"));
        assertEquals(2.00, order.get("deliveryCharge").getAsDouble(), 1e-9);
        assertEquals(3.52, order.getAsJsonArray("customerOrderTaxes").get(0).getAsJsonObject().get("taxAmount").getAsDouble(), 1e-9);
        assertEquals(22.00, order.get("subTotal").getAsDouble(), 1e-9);
        ListView history = openOrderHistory();
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        // The first history row must show the same total as the summary did.
        assertEquals("£22.00", text(history.getAdapter().getView(0, null, history), R.id.tv_price));
    }

    @Test
    public void aCollectionOrderIsPlacedForAPreOrderSlot() throws Exception {
        // Pre-ordering is switched on for service 2 only for this test; finally switches it back
        // off.
        backOffice("services/2", "{\"hasPreOrdering\": true, \"hasPreOrderSettings\": true}");
        try {
            checkOut(AYESHA);
            // Row 1 of the order-type list is collection, as the stored order type checked below
            // confirms.
            choose(R.id.ln_order_type, 1);
            waitFor(() -> checkout().findViewById(R.id.ln_order_later).getVisibility() == View.VISIBLE);
            checkout().findViewById(R.id.ln_order_later).performClick();
            for (int step = 0; step < 2; step++) {
                int shown = step;
                // The picker shows two screens in one dialog. On the second pass the back button
                // becoming visible shows that it has moved on, so the first row is not picked from
                // the old list again.
                waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null
                        && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getAdapter().getCount() > 0
                        && (shown == 0 || ShadowDialog.getLatestDialog().findViewById(R.id.img_back).getVisibility() == View.VISIBLE));
                android.app.Dialog picker = ShadowDialog.getLatestDialog();
                ListView list = picker.findViewById(R.id.list_view);
                list.getAdapter().getView(0, null, list).performClick();
                picker.findViewById(R.id.btn_next).performClick();
            }
            // A colon in the label shows that a time slot has been filled in.
            waitFor(() -> text(checkout(), R.id.tv_order_late).contains(":"));
            String slot = text(checkout(), R.id.tv_order_late);

            summary().findViewById(R.id.btn_place_order).performClick();
            waitFor(() -> fragment("order_history_detail") != null);
            JsonObject order = lastOrder(1);
            assertEquals("COLLECTION", order.get("orderType").getAsString());
            assertTrue(order.get("preOrdered").getAsBoolean());
            // The stored orderTime, with line breaks turned into spaces, must appear inside the
            // label shown at checkout; the message prints both if it fails.
            assertTrue(slot + " / " + order.get("orderTime"), slot.contains(order.get("orderTime").getAsString().replace("\n", " ")));
        } finally {
            backOffice("services/2", "{\"hasPreOrdering\": false, \"hasPreOrderSettings\": false}");
        }
    }

    @Test
    public void aMatchingPromoCodeLowersTheTotal() throws Exception {
        checkOut(AYESHA);
        waitForAddress();
        ((EditText) checkout().findViewById(R.id.edt_promotional_code)).setText(" save 10 ");
        View summary = summary();
        assertEquals("£2.00", text(summary, R.id.tv_discount));
        assertEquals("£20.00", text(summary, R.id.tv_total));
    }

    @Test
    public void mPesaIsPutOnTheOrderAsItsCode() throws Exception {
        checkOut(AYESHA);
        waitForAddress();
        // Row 2 of the payment methods must reach the summary as the code MPESA.
        choose(R.id.ln_payment_method, 2);
        assertEquals("MPESA", text(summary(), R.id.tv_payment_method));
    }

    @Test
    public void anOpenOrderTypeCanBeCheckedOutAfterAClosedOne() throws Exception {
        checkOut(AYESHA);
        // Delivery closes while the checkout is open.
        backOffice("services/1", "{\"openingTimes\": []}");
        try {
            // With delivery's hours emptied, tapping delivery must show the closed panel.
            // Switching to collection must bring back the order-now panel and carry collection
            // through to the summary.
            choose(R.id.ln_order_type, 0);
            waitFor(() -> checkout().findViewById(R.id.ln_closed).getVisibility() == View.VISIBLE);
            choose(R.id.ln_order_type, 1);
            waitFor(() -> checkout().findViewById(R.id.ln_order_now).getVisibility() == View.VISIBLE);
            assertEquals("COLLECTION", text(summary(), R.id.tv_order_type));
        } finally {
            // Makes delivery open again every day, around the clock.
            backOffice("services/1", "{\"openingTimes\": [{\"days\": [1, 2, 3, 4, 5, 6, 7], \"from\": \"00:00\", \"to\": \"24:00\"}]}");
        }
    }

    @Test
    public void aDeliveryWithNoAddressIsRefused() throws Exception {
        // Customer id 2 has no saved address, so continuing is refused with a toast, and the
        // new-address screen opens instead of the summary.
        checkOut("{\"id\":2,\"firstName\":\"Bilal\",\"lastName\":\"Ahmed\",\"email\":\"bilal@example.com\",\"phone\":\"03007654321\"}");
        checkout().findViewById(R.id.btn_continue).performClick();
        waitFor(() -> activity.getString(R.string.please_add_address_first).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> fragment("new_address") != null);
        assertNull(fragment("order_summary"));
    }

    @Test
    public void anOrderBelowTheZonesMinimumIsRefusedWithTheMinimum() throws Exception {
        // A £25.00 minimum is above the £20.00 basket, so continuing must fail with a toast naming
        // the minimum; finally puts it back to 10.0.
        backOffice("deliveryZones/1", "{\"minimumDelivery\": 25.0}");
        try {
            checkOut(AYESHA);
            waitForAddress();
            checkout().findViewById(R.id.btn_continue).performClick();
            waitFor(() -> (activity.getString(R.string.value_minimum_is) + " £25.00").equals(ShadowToast.getTextOfLatestToast()));
            assertNull(fragment("order_summary"));
        } finally {
            backOffice("deliveryZones/1", "{\"minimumDelivery\": 10.0}");
        }
    }

    @Test
    public void aPostcodeZoneIsFoundPastAZoneWithoutPostcodeParts() throws Exception {
        String street = "{\"fieldName\": \"House No\", \"fieldValue\": \"7\"}, {\"fieldName\": \"Street\", \"fieldValue\": \"Main Boulevard\"}, ";
        // The company switches to postcode zones, and address 1 gets a postcode in place of its
        // city and area. The £22.00 total shows that the £2.00 delivery charge still applies, so a
        // zone matched.
        backOffice("companies/100", "{\"deliveryZoneType\": \"ZIPCODE2\"}");
        backOffice("addresses/1", "{\"addressFields\": [" + street + "{\"fieldName\": \"postCode\", \"fieldValue\": \"SW1A 1AA\"}]}");
        // Zone 1 takes the outcode SW1A; zone 2 has no postcode parts.
        backOffice("deliveryZones/1", "{\"firstPartZipCode\": \"SW1A\", \"secondPartZipCode\": \"\"}");
        try {
            checkOut(AYESHA);
            waitForAddress();
            assertEquals("£22.00", text(summary(), R.id.tv_total));
        } finally {
            // Restores city-and-area zoning, the address's city and area fields and the zone's
            // null postcode parts.
            backOffice("companies/100", "{\"deliveryZoneType\": \"CITYAREA\"}");
            backOffice("addresses/1", "{\"addressFields\": [" + street
                    + "{\"fieldName\": \"city\", \"fieldValue\": \"Lahore\"}, {\"fieldName\": \"Area\", \"fieldValue\": \"Gulberg\"}]}");
            backOffice("deliveryZones/1", "{\"firstPartZipCode\": null, \"secondPartZipCode\": null}");
        }
    }

    /** Sana as the backend's login returns her. */
    private static Customer sana() throws Exception {
        // Logs in afresh each time, so the returned customer carries the credentials the backend
        // holds at that moment.
        CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        return customerService.login("sana@example.com", "pepper789");
    }

    /** How often this device's player id is kept with the customer. */
    private static long registrations(Customer customer) {
        String player = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // A customer with no credentials counts zero; otherwise only entries whose player id
        // matches this device's are counted.
        return customer.getOneSignalCredentials() == null ? 0
                : customer.getOneSignalCredentials().stream().filter(credentials -> credentials.getPlayerID().equals(player)).count();
    }

    @Test
    public void theDeviceIsRegisteredForPushOnceForTheLoggedInCustomer() throws Exception {
        checkOut(new Gson().toJson(sana()));
        // The first checkout is polled until the backend shows exactly one registration for this
        // device.
        waitFor(() -> registrations(sana()) == 1);
        close();
        checkOut(new Gson().toJson(sana()));
        // The second round starts the app again with a fresh login. After Waits.settle lets
        // pending work finish, the count must still be one, so registering again added no
        // duplicate.
        Waits.settle();
        assertEquals(1, registrations(sana()));
    }
}
