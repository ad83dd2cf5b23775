package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import com.norlarex.R;
import com.selnenix.core.util.APIURL_V1;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.MPesaPopupDialog;
import evnelia.com.evnelia.dialog.ReviewDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest extends RunningApp {



    /** Starts the app with the customer who has twelve orders logged in, or nobody. */
    private void start(boolean loggedIn) throws Exception {
        if (loggedIn) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("customer", "{\"id\":2,\"firstName\":\"Bilal\",\"lastName\":\"Ahmed\",\"email\":\"bilal@example.com\"}").commit();
        }
        startApp();
        waitFor(() -> activity.branch != null);
        openOrderHistory();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) fragment(tag);
    }

    private ListView orders() {
        return fragment("order_history").getView().findViewById(R.id.list_view);
    }

    private View openOrder(int position) throws Exception {
        waitFor(() -> orders().getAdapter().getCount() > position && orders().isEnabled());
        orders().performItemClick(orders().getAdapter().getView(position, null, orders()), position, position);
        waitFor(() -> fragment("order_history_detail") != null && fragment("order_history_detail").getView() != null);
        return fragment("order_history_detail").getView();
    }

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

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTenOrdersThenAllTwelveAfterScrollingToTheEnd() throws Exception {
        start(true);
        waitFor(() -> orders().getAdapter().getCount() == 10);
        orders().setSelection(9);
        waitFor(() -> orders().getAdapter().getCount() == 12);
        assertEquals("Salt n Pepper", text(orders().getAdapter().getView(11, null, orders()), R.id.tv_name));

        // All are loaded: the end of the list asks for nothing more and nothing stays loading.
        orders().setSelection(11);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(((SwipeRefreshLayout) fragment("order_history").getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(12, orders().getAdapter().getCount());
    }

    @Test
    public void loggedOutShowsTheLoginPromptThatOpensLogin() throws Exception {
        start(false);
        View history = fragment("order_history").getView();
        assertEquals(View.VISIBLE, history.findViewById(R.id.ln_not_login).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.list_view).getVisibility());

        history.findViewById(R.id.btn_login).performClick();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.edt_email) instanceof EditText);
    }

    @Test
    public void aRowOpensTheOrderWithItsItemsOptionsTotalsAndTaxes() throws Exception {
        start(true);
        View detail = openOrder(0);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("Chicken Karahi"));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("- Full", "+ Garlic Naan", "Instruction: extra spicy")));
        assertFalse(shown.toString(), shown.contains("Discount:"));
        assertTrue(shown.toString(), shown.contains("£14.50"));
        assertTrue(shown.toString(), shown.contains("£2.64"));
        assertEquals("12:30", text(detail, R.id.tv_hour_order));
        assertEquals("£16.50", text(detail, R.id.tv_total));
    }

    @Test
    public void aPendingOrderShowsAcceptedOnceTheRestaurantAcceptsIt() throws Exception {
        start(true);
        View detail = openOrder(1);
        assertEquals(activity.getString(R.string.pending), text(detail, R.id.tv_status));

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        new RestTemplate().put(APIURL_V1.STOREFRONT_WS_URL + "/standin/customerOrders/11",
                new HttpEntity<>("{\"orderConfirmationStatus\": \"ACCEPTED\"}", headers));
        ((SwipeRefreshLayout.OnRefreshListener) fragment("order_history_detail")).onRefresh();
        waitFor(() -> activity.getString(R.string.accepted).equals(text(detail, R.id.tv_status)));
    }

    @Test
    public void aReviewIsPostedAndTheReviewControlIsGone() throws Exception {
        start(true);
        View detail = openOrder(3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_review).getVisibility());
        detail.findViewById(R.id.btn_review).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ReviewDialog && f.getView() != null));
        View review = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReviewDialog).findFirst().get().getView();
        ((RatingBar) review.findViewById(R.id.rate_delivery_service)).setRating(4);
        ((RatingBar) review.findViewById(R.id.rate_food_quality)).setRating(5);
        ((RatingBar) review.findViewById(R.id.rate_value_for_money)).setRating(3);
        ((EditText) review.findViewById(R.id.edt_comment)).setText("Crisp samosas");
        review.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReviewDialog));
        assertTrue(new RestTemplate().getForObject(APIURL_V1.REST_REVIEW_WS_URL + "?branchId=1", String.class).contains("Crisp samosas"));

        dialog("order_history_detail").dismiss();
        assertEquals(View.GONE, openOrder(3).findViewById(R.id.btn_review).getVisibility());
    }

    @Test
    public void liveChatOpensForTheCustomerOfTheOrder() throws Exception {
        start(true);
        openOrder(0);
        fragment("order_history").getView().findViewById(R.id.fab).performClick();
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        android.app.Activity screen = Robolectric.buildActivity(ZopimChatActivity.class, chat).setup().get();
        String shown = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("Bilal Ahmed"));
    }

    @Test
    public void anMpesaOrderOpensItsPaymentPopup() throws Exception {
        start(true);
        openOrder(2);
        DialogFragment detail = dialog("order_history_detail");
        waitFor(() -> detail.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MPesaPopupDialog));
        assertFalse(detail.getChildFragmentManager().getFragments().isEmpty());
    }
}
