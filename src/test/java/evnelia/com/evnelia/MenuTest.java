/*
 * Tests the menu dialog: its menus, tabs, products, fee and review figures, and adding products
 * with options to the basket held in activity.orderItems. It also covers editing and deleting
 * basket lines, refusal while the store is closed, and a fresh start after the system recreates
 * the app. Setup starts the app and keeps the shown MenuDialog and its view. Helpers select tabs,
 * find option controls by their row's label, and open products through child dialogs, polling with
 * waitFor because options and prices load asynchronously. Tests that change server data restore it
 * in finally blocks, so later tests see the default menu.
 */
package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Review;
import com.selnenix.core.util.APIURL_V1;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.InfoDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.UpdateBasketDialog;
import evnelia.com.evnelia.util.Util;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends RunningApp {


    /**
     * The dialog shown at startup. Child dialogs such as the add-item and basket dialogs are
     * looked up under it.
     */
    private MenuDialog menuDialog;
    /**
     * Replaced when a test restarts the app, so later helpers read the new menu.
     */
    private View menu;

    @Before
    public void openMenu() throws Exception {
        startApp();
        menuDialog = shownMenu();
        menu = menuDialog.getView();
    }

    /**
     * Casts every child to TextView and collects their texts in child order.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads only the rows the RecyclerView currently holds as children, which are the products
     * laid out for the selected tab.
     */
    private List<String> productNames() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = products(menu);
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * The tab strip's first child holds the tab views. Clicking one by index selects that tab.
     */
    private void selectTab(int index) {
        ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.tab_view)).getChildAt(0)).getChildAt(index).performClick();
    }

    /** The radio button or check box in the option row named name. */
    private static View option(View root, String name) {
        // Searches depth-first for a group with exactly three children whose first child is a
        // TextView showing name, and returns the third child. The first match in child order wins,
        // and null means no such row yet.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (group.getChildCount() == 3 && group.getChildAt(0) instanceof TextView
                    && ((TextView) group.getChildAt(0)).getText().toString().equals(name)) {
                return group.getChildAt(2);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = option(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Options arrive asynchronously, so the click waits until the row exists.
     */
    private static void pickWhenShown(View root, String name) throws Exception {
        waitFor(() -> option(root, name) != null);
        option(root, name).performClick();
    }

    /** Opens a product of the Karahi tab, picks options, sets the quantity and instructions, adds it. */
    private View addKarahi(String size, String naan, int quantity, String instructions) throws Exception {
        // Tab 1 is Karahi. Its first product, Chicken Karahi, is opened.
        selectTab(1);
        products(menu).getChildAt(0).findViewById(R.id.ln_container).performClick();
        Fragment addItem = shownChild(menuDialog, evnelia.com.evnelia.dialog.AddItemDialog.class);
        View view = addItem.getView();
        pickWhenShown(view, size);
        if (naan != null) {
            pickWhenShown(view, naan);
        }
        // Quantity starts at 1, so quantity minus 1 plus-clicks are needed. For 2 that is one
        // click; for 1 or less, none.
        for (int i = 1; i < quantity; i++) {
            view.findViewById(R.id.img_plus).performClick();
        }
        ((EditText) view.findViewById(R.id.edt_instruction)).setText(instructions);
        view.findViewById(R.id.btn_add_to_cart).performClick();
        return view;
    }

    private static List<String> optionNames(OrderItem item) {
        List<String> names = new ArrayList<>();
        for (OrderItemOption option : item.getOrderItemOptions()) {
            // Lines without an option are skipped, so only picked option names are compared.
            if (option.getOption() != null) {
                names.add(option.getOption().getName1());
            }
        }
        return names;
    }

    @Test
    public void menuShowsItsMenusTabsAndEachTabsProducts() {
        Spinner menus = menu.findViewById(R.id.spin_menu);
        assertEquals(2, menus.getAdapter().getCount());
        assertEquals("Lunch Deals", menus.getAdapter().getItem(1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ln_menus).getVisibility());
        assertEquals(java.util.Arrays.asList("Starters", "Karahi"),
                texts((ViewGroup) ((ViewGroup) menu.findViewById(R.id.tab_view)).getChildAt(0)));
        assertEquals(java.util.Arrays.asList("Samosa", "Pakora"), productNames());
        assertEquals("£2.00", ((TextView) menu.findViewById(R.id.tv_delivery_fee)).getText().toString());
        assertEquals("£10.00", ((TextView) menu.findViewById(R.id.tv_min_order)).getText().toString());
        // Reviews are fetched directly. The badge counts only ENABLED ones, and requiring some not
        // to be enabled proves the filter applies.
        Review[] reviews = new RestTemplate().getForObject(APIURL_V1.REST_REVIEW_WS_URL + "?branchId=1", Review[].class);
        long enabled = java.util.Arrays.stream(reviews).filter(review -> "ENABLED".equals(review.getStatus())).count();
        assertTrue(enabled < reviews.length);
        assertEquals("(" + enabled + ")", ((TextView) menu.findViewById(R.id.tv_count_reviews)).getText().toString());
        assertTrue(((RatingBar) menu.findViewById(R.id.rate_num_star)).getRating() > 4);

        selectTab(1);
        assertEquals(java.util.Arrays.asList("Chicken Karahi"), productNames());
    }

    @Test
    public void storeInfoShowsTheEnabledReviews() throws Exception {
        menu.findViewById(R.id.img_info).performClick();
        InfoDialog info = shownChild(menuDialog, InfoDialog.class);
        ListView reviews = info.getView().findViewById(R.id.list_reviews);
        waitFor(() -> reviews.getAdapter() != null);
        assertTrue(reviews.getAdapter().getCount() >= 2);
        View first = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("Great karahi", ((TextView) first.findViewById(R.id.tv_comment)).getText().toString());
        // The second review's row is hidden.
        assertEquals(View.GONE, reviews.getAdapter().getView(1, null, reviews).getVisibility());
        // The first row, bound again to a review without a name, shows no name.
        assertEquals("", ((TextView) reviews.getAdapter().getView(2, first, reviews).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aGroceryPortalOffersEachStoreWithItsCategories() throws Exception {
        // The company is turned into a grocery portal. The finally block restores RESTAURANT for
        // the other tests.
        backOffice("companies/100", "{\"companyType\": \"GROCERYPORTAL\"}");
        try {
            // The app is restarted so it loads the changed company.
            close();
            startApp();
            menu = shownMenu().getView();
            assertEquals(2, ((Spinner) menu.findViewById(R.id.spin_menu)).getAdapter().getCount());
            assertEquals(java.util.Arrays.asList("Samosa", "Pakora"), productNames());
        } finally {
            backOffice("companies/100", "{\"companyType\": \"RESTAURANT\"}");
        }
    }

    @Test
    public void productWithOptionSubOptionAndQuantityIsAddedAtItsPrice() throws Exception {
        addKarahi("Full", "Garlic Naan", 2, "extra spicy");
        waitFor(() -> activity.orderItems.size() == 1);

        OrderItem item = activity.orderItems.get(0);
        assertEquals("Chicken Karahi", item.getProduct().getName());
        assertEquals(2, item.getQuantity());
        assertEquals("extra spicy", item.getInstructions());
        assertEquals(java.util.Arrays.asList("Full", "Garlic Naan"), optionNames(item));
        // Two of Full with Garlic Naan give £29.00, so one costs £14.50.
        assertEquals(29.00, Util.getTotalPrice(activity.orderItems), 1e-9);
        assertEquals("£29.00", ((TextView) menu.findViewById(R.id.tv_basket)).getText().toString());
        // The basket count shows total quantity 2, not the single line.
        assertEquals("2", ((TextView) menu.findViewById(R.id.tv_amount_basket)).getText().toString());
    }

    @Test
    public void changingTheSizeDropsTheOldSizesSubOptions() throws Exception {
        selectTab(1);
        products(menu).getChildAt(0).findViewById(R.id.ln_container).performClick();
        View view = shownChild(menuDialog, evnelia.com.evnelia.dialog.AddItemDialog.class).getView();
        pickWhenShown(view, "Full");
        pickWhenShown(view, "Garlic Naan");
        // Half replaces Full, and Garlic Naan, a sub-option of Full, is dropped with it.
        option(view, "Half").performClick();
        view.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> activity.orderItems.size() == 1);
        assertEquals(java.util.Arrays.asList("Half"), optionNames(activity.orderItems.get(0)));
    }

    @Test
    public void addingWhileTheStoreIsClosedIsRefused() throws Exception {
        RestTemplate backOffice = new RestTemplate();
        // Closed has no opening times at all. Open covers all seven days from 00:00 to 24:00.
        String closed = "{\"openingTimes\": []}";
        String open = "{\"openingTimes\": [{\"days\": [1, 2, 3, 4, 5, 6, 7], \"from\": \"00:00\", \"to\": \"24:00\"}]}";
        org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
        headers.setContentType(org.springframework.http.MediaType.APPLICATION_JSON);
        String office = APIURL_V1.STOREFRONT_WS_URL + "/standin/services/";
        try {
            // Both records are set closed before the product is added. The finally block puts both
            // back open.
            backOffice.put(office + 1, new org.springframework.http.HttpEntity<>(closed, headers));
            backOffice.put(office + 2, new org.springframework.http.HttpEntity<>(closed, headers));
            addKarahi("Half", null, 1, "");
            waitFor(() -> activity.getString(R.string.shop_is_closed).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(activity.orderItems.isEmpty());
        } finally {
            backOffice.put(office + 1, new org.springframework.http.HttpEntity<>(open, headers));
            backOffice.put(office + 2, new org.springframework.http.HttpEntity<>(open, headers));
        }
    }

    /**
     * Opening the basket shows a BasketDialog as a child of the menu.
     */
    private BasketDialog openBasket() throws Exception {
        menu.findViewById(R.id.ln_basket).performClick();
        return shownChild(menuDialog, BasketDialog.class);
    }

    @Test
    public void basketShowsItsLinesAndTotalAndDeletesALine() throws Exception {
        addKarahi("Half", null, 1, "");
        waitFor(() -> activity.orderItems.size() == 1);
        addKarahi("Full", "Plain Naan", 1, "");
        waitFor(() -> activity.orderItems.size() == 2);

        BasketDialog basket = openBasket();
        ListView lines = basket.getView().findViewById(R.id.list_basket);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Total: £23.00", ((TextView) basket.getView().findViewById(R.id.tv_total)).getText().toString());

        lines.getAdapter().getView(0, null, lines).findViewById(R.id.ln_delete).performClick();
        assertEquals(1, activity.orderItems.size());
        assertEquals("Total: £13.50", ((TextView) basket.getView().findViewById(R.id.tv_total)).getText().toString());
        assertEquals("£13.50", ((TextView) menu.findViewById(R.id.tv_basket)).getText().toString());
    }

    @Test
    public void aLineIsUpdatedAndQuantityZeroRemovesIt() throws Exception {
        addKarahi("Half", null, 1, "");
        waitFor(() -> activity.orderItems.size() == 1);
        BasketDialog basket = openBasket();
        ListView lines = basket.getView().findViewById(R.id.list_basket);

        // Clicking a line opens an UpdateBasketDialog as a child of the basket.
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        View update = shownChild(basket, UpdateBasketDialog.class).getView();
        pickWhenShown(update, "Full");
        pickWhenShown(update, "Garlic Naan");
        update.findViewById(R.id.img_plus).performClick();
        // The update form shows the line price: 2 × £14.50 = £29.00, as in the add test.
        assertEquals("£29.00", ((TextView) update.findViewById(R.id.tv_price)).getText().toString());
        update.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> activity.orderItems.get(0).getQuantity() == 2);
        assertEquals(java.util.Arrays.asList("Full", "Garlic Naan"), optionNames(activity.orderItems.get(0)));
        assertEquals("Total: £29.00", ((TextView) basket.getView().findViewById(R.id.tv_total)).getText().toString());

        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        // Waits for the one update dialog to show its options with Garlic Naan, so the line's
        // current choices are loaded before editing.
        waitFor(() -> basket.getChildFragmentManager().getFragments().size() == 1
                && basket.getChildFragmentManager().getFragments().get(0).getView() != null
                && option(basket.getChildFragmentManager().getFragments().get(0).getView(), "Garlic Naan") != null);
        View second = basket.getChildFragmentManager().getFragments().get(0).getView();
        // Two minus clicks take quantity 2 to 0. Saving quantity 0 removes the line, and the total
        // becomes £0.00.
        second.findViewById(R.id.img_minus).performClick();
        second.findViewById(R.id.img_minus).performClick();
        second.findViewById(R.id.btn_add_to_cart).performClick();
        waitFor(() -> activity.orderItems.isEmpty());
        assertEquals("Total: £0.00", ((TextView) basket.getView().findViewById(R.id.tv_total)).getText().toString());
    }

    /** Opens the basket's first line for editing, its view built but no reply of the stand-in handled yet. */
    private BasketDialog editFirstLine() throws Exception {
        BasketDialog basket = openBasket();
        ListView lines = basket.getView().findViewById(R.id.list_basket);
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        // Creates the update dialog's view at once, without waiting for its option replies.
        basket.getChildFragmentManager().executePendingTransactions();
        return basket;
    }

    @Test
    public void aLineClosedBeforeItsOptionsLoadIsLeftAlone() throws Exception {
        addKarahi("Full", "Garlic Naan", 1, "");
        waitFor(() -> activity.orderItems.size() == 1);
        // The Full option can no longer be fetched.
        backOffice("options/2", "{\"id\": 200}");
        try {
            BasketDialog basket = editFirstLine();
            // Closes the update dialog before its options arrive, which leaves the basket with no
            // child fragments.
            basket.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.img_back).performClick();
            basket.getChildFragmentManager().executePendingTransactions();
            assertTrue(basket.getChildFragmentManager().getFragments().isEmpty());
            // Lets the pending reply arrive after the dialog has closed.
            Waits.settle();
        } finally {
            // Restores the option's id so later tests can fetch it again.
            backOffice("options/200", "{\"id\": 2}");
        }
    }

    @Test
    public void theAppStartsAfreshWhenTheSystemRestoresIt() throws Exception {
        addKarahi("Half", null, 1, "");
        waitFor(() -> activity.orderItems.size() == 1);
        editFirstLine();
        // After recreation the menu opens again on its first tab with Samosa and Pakora, although
        // the basket editor was open on the Karahi tab.
        recreate();
        menu = shownMenu().getView();
        assertEquals(java.util.Arrays.asList("Samosa", "Pakora"), productNames());
    }
}
