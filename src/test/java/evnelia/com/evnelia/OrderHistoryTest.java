/*
 * Robolectric tests of the Order history screen, driven through its views as a customer would use
 * it. Each test stores a customer under the "customer" preference (or none), starts MainActivity
 * through RunningApp and opens Order history. It then uses waitFor, which idles the main looper
 * until a condition holds, to wait for rows, detail dialogs and child dialogs to appear. The
 * backend is reached over real HTTP and its data outlives each test, so a test that changes a
 * record with backOffice puts it back in a finally block, reading the old value first with field
 * where needed. Helpers look fragments and views up again on every call, because the lambdas given
 * to waitFor run many times while the screen changes.
 */
package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norlarex.R;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.util.APIURL_V1;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.MPesaPopupDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.ReviewDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest extends RunningApp {



    /**
     * Customer id 2, the one whose orders fill the list in most tests: the tests expect ten rows
     * on the first page and twelve once the list has been scrolled to its end.
     */
    private static final String BILAL = "{\"id\":2,\"firstName\":\"Bilal\",\"lastName\":\"Ahmed\",\"email\":\"bilal@example.com\"}";

    /** Starts the app with the customer who has twelve orders logged in, or nobody. */
    private void start(boolean loggedIn) throws Exception {
        // Passing null stores nothing, so the app starts with no customer.
        start(loggedIn ? BILAL : null);
    }

    /** Starts the app with this customer logged in (null: nobody) and opens Order history. */
    private void start(String customer) throws Exception {
        // Robolectric gives each test fresh preferences, so the logged-out case needs no removal
        // of the key.
        if (customer != null) {
            // commit() writes synchronously, so the value is stored before startApp builds the
            // activity.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("customer", customer).commit();
        }
        startApp();
        // Order history is opened only after the activity holds a branch, so the screen is not
        // opened before that load has finished.
        waitFor(() -> activity.branch != null);
        openOrderHistory();
    }

    /**
     * Null when no fragment has this tag; a ClassCastException when the tagged fragment is not a
     * DialogFragment.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) fragment(tag);
    }

    /**
     * Looked up again on each call, so the polling lambdas always see the current view of the
     * history fragment.
     */
    private ListView orders() {
        return fragment("order_history").getView().findViewById(R.id.list_view);
    }

    private View openOrder(int position) throws Exception {
        // Waits until the row exists and the list is enabled, so the click below reaches a row
        // that is shown.
        waitFor(() -> orders().getAdapter().getCount() > position && orders().isEnabled());
        // The row view is built fresh by the adapter (null convertView), and the position doubles
        // as the item id passed to the click listener.
        orders().performItemClick(orders().getAdapter().getView(position, null, orders()), position, position);
        // The detail dialog's view exists only once its fragment transaction has run on the
        // looper, so its presence alone is not enough.
        waitFor(() -> fragment("order_history_detail") != null && fragment("order_history_detail").getView() != null);
        return fragment("order_history_detail").getView();
    }

    /**
     * Depth-first list of the trimmed text of every visible TextView, buttons and edit fields
     * included. A view that is not VISIBLE cuts off its whole subtree, so a hidden row such as a
     * GONE discount line never appears in the result.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Unlike texts, this ignores visibility; it throws when the id is missing
     * (NullPointerException) or is not a TextView (ClassCastException).
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Its refreshing flag is what the tests read as the list still loading.
     */
    private SwipeRefreshLayout spinner() {
        return fragment("order_history").getView().findViewById(R.id.swipeRefreshLayout);
    }

    /** The order's field as the backend keeps it, to be put back after a test changed it. */
    private static String field(int order, String name) {
        // Builds a one-field JSON body that backOffice can PUT back. get(name) gives the field's
        // JSON text, e.g. field(8, "orderItems") yields {"orderItems": [...]}. A field the order
        // lacks gives null, which string concatenation turns into {"orderItems": null}.
        return "{\"" + name + "\": " + JsonParser.parseString(new RestTemplate().getForObject(
                APIURL_V1.REST_CUSTOMERORDER_WS_URL + "/" + order, String.class)).getAsJsonObject().get(name) + "}";
    }

    /** Lets the app run for a second and a half. */
    private static void pause() throws Exception {
        // Wall-clock wait; the looper keeps idling inside waitFor, and 1.5 s stays well under its
        // 10 s timeout.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void listShowsTenOrdersThenAllTwelveAfterScrollingToTheEnd() throws Exception {
        // First page plus the next page: ten rows, then twelve after scrolling to the last row.
        start(true);
        waitFor(() -> orders().getAdapter().getCount() == 10);
        // Selecting row 9, the last of ten, scrolls to the end of the list, which is what makes
        // the screen ask for the next page.
        orders().setSelection(9);
        waitFor(() -> orders().getAdapter().getCount() == 12);
        // Row 11, the twelfth and last, must come from the second page.
        assertEquals("Salt n Pepper", text(orders().getAdapter().getView(11, null, orders()), R.id.tv_name));

        // All are loaded: the end of the list asks for nothing more and nothing stays loading.
        orders().setSelection(11);
        // Same 1.5 s wait as pause(), giving a third page request time to start if the screen
        // wrongly made one.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // A stuck spinner here would mean a request that never finished; the unchanged count of 12
        // shows no rows were added or repeated.
        assertFalse(((SwipeRefreshLayout) fragment("order_history").getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(12, orders().getAdapter().getCount());
    }

    @Test
    public void loggedOutShowsTheLoginPromptThatOpensLogin() throws Exception {
        // With no stored customer, the history screen shows its login prompt in place of the list.
        start(false);
        View history = fragment("order_history").getView();
        assertEquals(View.VISIBLE, history.findViewById(R.id.ln_not_login).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.list_view).getVisibility());

        // The login button opens an AlertDialog; finding its email field proves it is the login
        // form. The instanceof check is false, not an error, when the field is absent.
        history.findViewById(R.id.btn_login).performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.edt_email) instanceof EditText);
    }

    @Test
    public void aRowOpensTheOrderWithItsItemsOptionsTotalsAndTaxes() throws Exception {
        start(true);
        // Row 0 is opened; the asserted strings are the details the seed holds for that order.
        View detail = openOrder(0);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("Chicken Karahi"));
        // Option lines are prefixed: "- " for the chosen size, "+ " for an extra, and the
        // instruction has its own label.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("- Full", "+ Garlic Naan", "Instruction: extra spicy")));
        // The order has no discount, so its discount row is hidden and texts() does not collect
        // it.
        assertFalse(shown.toString(), shown.contains("Discount:"));
        assertTrue(shown.toString(), shown.contains("£14.50"));
        assertTrue(shown.toString(), shown.contains("£2.64"));
        assertEquals("12:30", text(detail, R.id.tv_hour_order));
        // The total is read from its own view, apart from the amounts listed above it.
        assertEquals("£16.50", text(detail, R.id.tv_total));
    }

    @Test
    public void aPendingOrderShowsAcceptedOnceTheRestaurantAcceptsIt() throws Exception {
        start(true);
        // Row 1 is order 11, the order the PUT below changes; it starts as pending.
        View detail = openOrder(1);
        assertEquals(activity.getString(R.string.pending), text(detail, R.id.tv_status));

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        new RestTemplate().put(APIURL_V1.STOREFRONT_WS_URL + "/standin/customerOrders/11",
                new HttpEntity<>("{\"orderConfirmationStatus\": \"ACCEPTED\"}", headers));
        ((SwipeRefreshLayout.OnRefreshListener) fragment("order_history_detail")).onRefresh();
        // Passes once the refreshed status replaces the pending text.
        waitFor(() -> activity.getString(R.string.accepted).equals(text(detail, R.id.tv_status)));
    }

    @Test
    public void aReviewIsPostedAndTheReviewControlIsGone() throws Exception {
        start(true);
        // Row 3 has no review yet, so its review button is shown.
        View detail = openOrder(3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_review).getVisibility());
        detail.findViewById(R.id.btn_review).performClick();
        // The review dialog is added to the activity's fragment manager, not to the detail's
        // children, and its view appears only after its transaction runs.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReviewDialog && f.getView() != null));
        View review = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReviewDialog).findFirst().get().getView();
        ((RatingBar) review.findViewById(R.id.rate_delivery_service)).setRating(4);
        ((RatingBar) review.findViewById(R.id.rate_food_quality)).setRating(5);
        ((RatingBar) review.findViewById(R.id.rate_value_for_money)).setRating(3);
        ((EditText) review.findViewById(R.id.edt_comment)).setText("Crisp samosas");
        review.findViewById(R.id.btn_submit).performClick();
        // The dialog removes itself once the post has succeeded; the backend's reviews for branch
        // 1 must then hold the comment.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReviewDialog));
        assertTrue(new RestTemplate().getForObject(APIURL_V1.REST_REVIEW_WS_URL + "?branchId=1", String.class).contains("Crisp samosas"));

        // Closing and reopening row 3 makes the detail load the order again, now with its review,
        // so the button must be GONE.
        dialog("order_history_detail").dismiss();
        assertEquals(View.GONE, openOrder(3).findViewById(R.id.btn_review).getVisibility());
    }

    @Test
    public void liveChatOpensForTheCustomerOfTheOrder() throws Exception {
        start(true);
        openOrder(0);
        // The chat button belongs to the history fragment; the intent it starts is taken from the
        // activity's shadow.
        fragment("order_history").getView().findViewById(R.id.fab).performClick();
        // Null if no activity was started, which fails the next line with a NullPointerException.
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // The chat activity is built from that intent so that the customer details it carries show
        // up in its first content view.
        android.app.Activity screen = Robolectric.buildActivity(ZopimChatActivity.class, chat).setup().get();
        String shown = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("Bilal Ahmed"));
    }

    @Test
    public void anMpesaOrderOpensItsPaymentPopup() throws Exception {
        start(true);
        // Row 2 is paid by M-Pesa; opening its detail shows the payment popup as a child fragment
        // of the detail dialog without any click.
        openOrder(2);
        DialogFragment detail = dialog("order_history_detail");
        waitFor(() -> detail.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MPesaPopupDialog));
        assertFalse(detail.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void exactlyTenOrdersStopLoadingAtTheEmptyPageAfterThem() throws Exception {
        // Moving orders 1 and 2 to customer 4 leaves customer 2 with exactly ten orders: one full
        // page, then an empty one.
        backOffice("customerOrders/1", "{\"customerId\": 4}");
        backOffice("customerOrders/2", "{\"customerId\": 4}");
        try {
            start(true);
            waitFor(() -> orders().getAdapter().getCount() == 10);
            // Scrolling to row 9 asks for page two, which comes back empty; the list must stay at
            // ten rows and the spinner must stop.
            orders().setSelection(9);
            pause();
            assertFalse(spinner().isRefreshing());
            assertEquals(10, orders().getAdapter().getCount());
        } finally {
            // Restored even when an assertion fails, so later tests see twelve orders again.
            backOffice("customerOrders/1", "{\"customerId\": 2}");
            backOffice("customerOrders/2", "{\"customerId\": 2}");
        }
    }

    @Test
    public void noOrdersShowTheEmptyStateUntilARefreshFindsOne() throws Exception {
        // Customer id 3 has no orders, so the empty-state view shows and no loading is left
        // running.
        start("{\"id\":3,\"firstName\":\"Sana\",\"lastName\":\"Malik\",\"email\":\"sana@example.com\"}");
        View history = fragment("order_history").getView();
        waitFor(() -> history.findViewById(R.id.ln_no_order).getVisibility() == View.VISIBLE);
        assertFalse(spinner().isRefreshing());

        // Giving order 1 to customer 3 means the refresh below finds exactly one order.
        backOffice("customerOrders/1", "{\"customerId\": 3}");
        try {
            ((SwipeRefreshLayout.OnRefreshListener) fragment("order_history")).onRefresh();
            waitFor(() -> orders().getAdapter().getCount() == 1 && !spinner().isRefreshing());
            assertEquals(View.VISIBLE, orders().getVisibility());
            assertEquals(View.GONE, history.findViewById(R.id.ln_no_order).getVisibility());
        } finally {
            backOffice("customerOrders/1", "{\"customerId\": 2}");
        }
    }

    @Test
    public void aPageAskedForAgainAfterAFailedBranchListsEachOrderOnce() throws Exception {
        // Order 1 is pointed at branch 9, which the backend does not hold, so loading the second
        // page fails on that branch and shows the error toast.
        backOffice("customerOrders/1", "{\"branchId\": 9}");
        try {
            start(true);
            waitFor(() -> orders().getAdapter().getCount() == 10);
            orders().setSelection(9);
            waitFor(() -> ShadowToast.showedToast("Reponse Error"));
        } finally {
            // Restored before scrolling again, so the second request for the page succeeds.
            backOffice("customerOrders/1", "{\"branchId\": 1}");
        }
        // Back up the list and down to its end again.
        orders().setSelection(0);
        pause();
        orders().setSelection(orders().getAdapter().getCount() - 1);
        waitFor(() -> orders().getAdapter().getCount() == 12 && !spinner().isRefreshing());
        // Twelve distinct ids prove the rows from the failed attempt were not kept alongside the
        // retried ones.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            ids.add(((CustomerOrder) orders().getAdapter().getItem(i)).getId());
        }
        assertEquals(12, ids.size());
    }

    @Test
    public void closingTheListWhileItsBranchesLoadKeepsTheAppRunning() throws Exception {
        // Both orders of the second page point at branch 9, so its load makes two branch requests
        // that fail.
        backOffice("customerOrders/1", "{\"branchId\": 9}");
        backOffice("customerOrders/2", "{\"branchId\": 9}");
        try {
            start(true);
            waitFor(() -> orders().getAdapter().getCount() == 10);
            orders().setSelection(9);
            // The first failed branch takes the waiting dialog away, and the customer closes the
            // list while the second is still asked for.
            long end = System.currentTimeMillis() + 10000;
            // Runs one main-looper task at a time, unlike waitFor's 10 ms idles, so the test stops
            // right after the first failure and before the second has been answered.
            while (!ShadowToast.showedToast("Reponse Error") && System.currentTimeMillis() < end) {
                Thread.sleep(1);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue(ShadowToast.showedToast("Reponse Error"));
            // executePendingTransactions removes the fragment at once rather than on a later
            // looper pass.
            dialog("order_history").dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
            // Gives the second branch answer time to arrive after the fragment is gone; the test
            // passes if nothing throws on the way.
            pause();
            assertNull(fragment("order_history"));
        } finally {
            backOffice("customerOrders/1", "{\"branchId\": 1}");
            backOffice("customerOrders/2", "{\"branchId\": 1}");
        }
    }

    @Test
    public void aClosedPendingOrderStopsAskingForItsStatus() throws Exception {
        // Order 11 is set back to pending first, because the accepted-status test leaves it
        // accepted and tests may run in any order.
        backOffice("customerOrders/11", "{\"orderConfirmationStatus\": \"PENDING\"}");
        start(true);
        openOrder(1);
        dialog("order_history_detail").dismiss();
        waitFor(() -> fragment("order_history_detail") == null);
        // Passes once no thread has a stack frame in the detail dialog's class or its nested
        // classes; startsWith also matches names such as OrderHistoryDetailDialog$1.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(call -> call.getClassName().startsWith(OrderHistoryDetailDialog.class.getName()))));
    }

    @Test
    public void anOptionEntryWithoutItsOptionShowsTheOrder() throws Exception {
        // The seeded items of order 8 are saved so the finally block can put them back.
        String seeded = field(8, "orderItems");
        // The first option entry has only a quantity and no option; the detail must still show the
        // order's product.
        backOffice("customerOrders/8", "{\"orderItems\": [{\"product\": {\"id\": 3, \"categoryId\": 2, \"name\": \"Chicken Karahi\", \"name1\": \"Chicken Karahi\", \"price\": 9.5},"
                + " \"quantity\": 1, \"orderItemOptions\": [{\"quantity\": 1}, {\"option\": {\"id\": 4, \"name1\": \"Garlic Naan\", \"price\": 1.0},"
                + " \"parentOption\": {\"id\": 2, \"name1\": \"Full\", \"price\": 4.0}, \"quantity\": 1}]}]}");
        try {
            start(true);
            // Order 8 is the fifth row, position 4.
            List<String> shown = texts(openOrder(4));
            assertTrue(shown.toString(), shown.contains("Chicken Karahi"));
        } finally {
            backOffice("customerOrders/8", seeded);
        }
    }

    /** Gives order 8 (the fifth row) this one product and reorders it from its detail. */
    private void reorder(String product) throws Exception {
        // Order 8 gets just this product with no options, then its detail's reorder button is
        // clicked.
        backOffice("customerOrders/8", "{\"orderItems\": [{\"product\": " + product + ", \"quantity\": 1, \"instructions\": \"\", \"orderItemOptions\": []}]}");
        start(true);
        openOrder(4).findViewById(R.id.btn_reorder).performClick();
    }

    @Test
    public void reorderingTheSecondProductOfItsCategoryFindsNoPriceChange() throws Exception {
        String seeded = field(8, "orderItems");
        try {
            reorder("{\"id\": 2, \"categoryId\": 1, \"name\": \"Pakora\", \"name1\": \"Pakora\", \"price\": 3.00}");
            // Waits up to 10 s for the basket dialog as a child of the detail; the toast check
            // then shows no price change was reported.
            shownChild(dialog("order_history_detail"), BasketDialog.class);
            assertFalse(ShadowToast.showedToast(activity.getString(R.string.price_changed)));
        } finally {
            backOffice("customerOrders/8", seeded);
        }
    }

    @Test
    public void reorderingWhatTheFirstMenuDoesNotListGivesTheScreenBack() throws Exception {
        String seeded = field(8, "orderItems");
        try {
            // Product 4, in category 3, is not on the first menu, so the reorder finds nothing to
            // add.
            reorder("{\"id\": 4, \"categoryId\": 3, \"name\": \"Lunch Biryani\", \"name1\": \"Lunch Biryani\", \"price\": 6.0}");
            // The latest dialog is the waiting dialog that the reorder click opened; null here
            // would fail the next line.
            android.app.Dialog waiting = ShadowDialog.getLatestDialog();
            // Passes once that waiting dialog is closed, which gives the screen back to the
            // customer.
            waitFor(() -> !waiting.isShowing());
        } finally {
            backOffice("customerOrders/8", seeded);
        }
    }
}
