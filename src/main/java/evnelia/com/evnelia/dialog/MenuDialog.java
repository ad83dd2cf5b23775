/*
 * Shows one branch's store screen as a full-screen dialog: header details, discount banners,
 * delivery fee and minimum order, a basket summary and a tabbed grid of products. onCreateView
 * finds the views and fills the discount, store and basket sections from data already held. After
 * a short timer it starts an AsyncTask that loads the branch's menus, and the result decides
 * between a single menu, a spinner of menus or a spinner of stores. Each spinner choice rebuilds
 * the category tabs, each tab click builds a fresh product grid, and each product click fetches
 * that product before opening AddItemDialog. Shared state lives in the host MainActivity (company,
 * language, basket items, customer location) and in a static list of live instances.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.Service;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.ProductService;
import com.selnenix.core.service.api.v1.DeliveryZoneService;
import com.selnenix.core.util.DateUtil;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.adapter.MenuAdapter;
import evnelia.com.evnelia.object.ScrollableTabView;
import evnelia.com.evnelia.util.Util;

/**
 * The lint check is silenced because the class takes its data through non-default constructors.
 * The branch, count and rating passed that way live only in fields, not in the fragment's
 * arguments Bundle. An instance created through the no-arg constructor therefore has a null
 * branch, and init fails on branch.getName().
 */
@SuppressLint("ValidFragment")
public class MenuDialog extends DialogFragment implements View.OnClickListener {




    private ImageView imgBack, imgBasket, imgInfo, imgLogo, imgDelivery, imgCollection, imgCard, imgCash;
    private TextView tvBasket, tvMenu;
    private LinearLayout lnBasket, lnOff, lnMenus;
    private LinearLayout lnDeliveryFee, lnMinOrder, lnReviews, lnRecyclerView;
    private FrameLayout frTitle;
    private TextView tvAddress, tvName, tvIsOpen, tvDeliveryFee, tvMinOrder, tvPostCode;
    private TextView tvCountReviews, tvAmountBasket;
    private RatingBar ratingBar;
    private MainActivity activity;
    private ProgressDialog mProgressBar;
    private RecyclerView mRecyclerView;
    private MenuAdapter adapter;
    private ScrollableTabView mTabView;
    /**
     * groupList holds the tab titles in display order, and productMap maps each title to its
     * products. mTabListener resolves a tab position through both, so the two must always be
     * rebuilt together, as createGroupList does.
     */
    private List<String> groupList;
    private Map<String, Collection<Product>> productMap;
    /**
     * Products of the currently selected tab; each tab click replaces it with the collection
     * stored in productMap.
     */
    private Collection<Product> products = new LinkedList<>();
    /**
     * Every live dialog: added in onCreate and removed in onDestroy and onDetach. Because the list
     * is static, it is shared by all instances across the process.
     */
    private static List<MenuDialog> instances = new ArrayList<>();
    /**
     * Review count and average stars, set only by the three-argument constructor. When either is
     * null, setStoreDetail hides the reviews row, and onClick passes the same values on to
     * InfoDialog.
     */
    private Integer count;
    private Double numberStar;
    private Branch branch;
    private View viewPaymentMethod;
    private View vMenus;
    /**
     * Rounded-corner transform (10 dp radius, zero-width border, not oval) that Picasso applies to
     * the branch logo in setStoreDetail.
     */
    private Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.BLACK)
            .borderWidthDp(0).cornerRadiusDp(10).oval(false).build();
    /**
     * Menu whose categories are currently shown as tabs. It is passed to every MenuAdapter built
     * by mTabListener and to AddItemDialog in getProductMenu.
     */
    private Menu menu;

    private Spinner spinMenus;
    /**
     * strMenus and menus are index-aligned: entry j of strMenus labels the j-th element of menus
     * in iteration order. eventSpinMenu relies on this to turn a spinner position back into a
     * Menu.
     */
    private String[] strMenus;
    private Collection<Menu> menus;


    public MenuDialog(Branch branch, Integer count, Double numberStar) {
        this.branch = branch;
        this.count = count;
        this.numberStar = numberStar;
    }

    /**
     * Used without review data, so count and numberStar stay null and the reviews row is hidden.
     */
    public MenuDialog(Branch branch) {
        this.branch = branch;
    }

    /**
     * Leaves every field null. onCreateView later calls init, which reads branch.getName().
     */
    public MenuDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // The instance is removed again in both onDestroy and onDetach. Removing an element that
        // is no longer in a List returns false and changes nothing, so the double removal is
        // harmless.
        instances.add(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);

    }


    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * Set style animation
         */
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity must be assigned before init and the fill methods run, since they all read
        // company, language, basket and location data from it.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_menu, container, false);

        init(view);

        // These three steps use only branch and activity data already in memory. Network work from
        // them starts only inside findDeliveryZones, called at the end of setStoreDetail.
        checkOrderDiscount();
        setStoreDetail();

        setBasket();

        // Defers the menu request by 300 ms; the 1000 ms interval exceeds the total, so only
        // onFinish does anything. By then onCreateView has returned, and createGroupList, reached
        // from the request's result, needs getView() to be non-null for its layout-direction
        // check.
        new CountDownTimer(300, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                getMenu();
            }

        }.start();

        return view;
    }

    /**
     * Shows a non-cancellable progress dialog and fetches all menus for the branch off the main
     * thread with a fresh RestTemplate. On the main thread it picks the layout: for a
     * GROCERYPORTAL company every menu is treated as a store in the spinner; otherwise several
     * menus go to the spinner, and a single menu fills the tabs directly. Any exception becomes a
     * null result, which closes the dialog and shows an error toast; an empty list only closes the
     * dialog.
     */
    private void getMenu() {


        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Menu>>() {
            @Override
            protected Collection<Menu> doInBackground(Void... params) {

                try {


                    return menuService.findMenuByBranchId(branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(Collection<Menu> menus) {
                if (menus != null) {
                    if (menus.size() > 0) {
                        mProgressBar.cancel();
                        if (!activity.company.getCompanyType().equals("GROCERYPORTAL")) {
                            // With more than one menu, the selector row and its divider appear.
                            // The tabs are then built from whichever menu the spinner reports as
                            // selected.
                            if (menus.size() > 1) {
                                lnMenus.setVisibility(View.VISIBLE);
                                vMenus.setVisibility(View.VISIBLE);
                                createGroupListMoreMenu(menus);


                            } else {

                                lnMenus.setVisibility(View.GONE);
                                vMenus.setVisibility(View.GONE);
                                // Only one menu: the selector stays hidden, and that menu's
                                // categories become the tabs straight away.
                                createGroupList((Menu) menus.toArray()[0]);
                            }
                        }else {
                            createGroupListStores(menus);
                        }


                    } else {
                        mProgressBar.cancel();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }


            }
        }.execute();





    }

    /**
     * Builds the spinner labels in the language index held by activity.intLanguage: 2 and 3 pick
     * the second and third names, anything else picks the first. For example, with intLanguage 3
     * and two menus, strMenus holds their getName3() values in the collection's order. On the
     * plain multi-menu path, createGroupList sets intLanguage only after the spinner fires, so the
     * labels follow the value left by earlier calls.
     */
    private void createGroupListMoreMenu(Collection<Menu> collection) {

       this.menus = collection;


       strMenus = new String[collection.size()];

       for (int j = 0; j < collection.size(); j++) {
           Menu menu = (Menu) collection.toArray()[j];

           if (activity.intLanguage==2){
               strMenus[j] = menu.getName2();
           }else if (activity.intLanguage==3){
               strMenus[j] = menu.getName3();

           }else {
               strMenus[j] = menu.getName1();

           }
       }


        setSpinMenu();


    }


    /**
     * Installs a CustomSpinnerAdapter over strMenus together with the selection listener. A
     * Spinner reports its initial selection (position 0) to the listener once laid out, and that
     * is how the first menu's tabs appear without a user choice.
     */
    private void setSpinMenu() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity,
                android.R.layout.simple_spinner_item,
                strMenus);
        CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(activity, strMenus);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinMenus.setAdapter(customAdapter);
        spinMenus.setOnItemSelectedListener(new eventSpinMenu());

    }


    /**
     * Rebuilds the tab titles and the title-to-products map from the given menu's categories,
     * keeping category order because LinkedHashMap preserves insertion order. Each name is taken
     * in the language whose code equals activity.languageCountry: the menu's second language
     * first, then its third, else the first, and activity.intLanguage is set to 2, 3 or 1 to
     * match. Two categories with the same visible name give two tabs but one map entry, which
     * holds the later category's products.
     */
    private void createGroupList(Menu menu) {
        this.menu = menu;
        groupList = new ArrayList<>();

        Collection<Category> categories = menu.getCategories();
        groupList = new ArrayList<>();
        productMap = new LinkedHashMap<>();

        for (Category category : categories) {

            if (activity.languageCountry.equals(menu.getLanguage2())) {
                groupList.add(category.getName2());
                productMap.put(category.getName2(), category.getProducts());
                activity.intLanguage=2;

            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                groupList.add(category.getName3());
                productMap.put(category.getName3(), category.getProducts());
                activity.intLanguage=3;


            } else {
                groupList.add(category.getName1());
                productMap.put(category.getName1(), category.getProducts());
                activity.intLanguage=1;

            }



        }


        // The layout direction is read from the fragment's root view and passed to the tab strip
        // together with the titles; getView() must already exist at this point.
        boolean isRtl = ViewCompat.getLayoutDirection(getView()) == ViewCompat.LAYOUT_DIRECTION_RTL;

        mTabView.setTabTitles(groupList, isRtl);

        mTabView.setTabListener(mTabListener);
        // With at least one category, the first tab is selected. With none, the previous product
        // grid is removed so that products from the last menu do not stay on screen.
        if (mTabView.getTabCount() > 0) {
            mTabView.setSelectedIndex(0, true);

        }else {
            lnRecyclerView.removeAllViews();
        }


    }


    /**
     * Store-portal path, where each menu stands for a store. The first menu becomes current, and
     * activity.intLanguage is set to 2 or 3 whenever a menu's second or third language matches
     * activity.languageCountry; otherwise it is left unchanged. The menus are then handed to
     * createGroupListMoreMenu, which labels the spinner using that intLanguage.
     */
    private void createGroupListStores(Collection<Menu> menus) {

        this.menu = (Menu) menus.toArray()[0];
        groupList = new ArrayList<>();

        groupList = new ArrayList<>();
        Map<String, Collection<Category>> productMap = new LinkedHashMap<>();

        for (Menu menu : menus) {

            if (activity.languageCountry.equals(menu.getLanguage2())) {
                groupList.add(menu.getName2());
                productMap.put(menu.getName2(), menu.getCategories());
                activity.intLanguage=2;

            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                groupList.add(menu.getName3());
                productMap.put(menu.getName3(), menu.getCategories());
                activity.intLanguage=3;

            } else {
                groupList.add(menu.getName1());
                productMap.put(menu.getName1(), menu.getCategories());

            }


        }
        // The stores are offered through the menu spinner, which shows each store's categories
        // as tabs.
        lnMenus.setVisibility(View.VISIBLE);
        vMenus.setVisibility(View.VISIBLE);
        createGroupListMoreMenu(menus);
    }



    /**
     * Turns the branch's discount rules into banner lines inside lnOff. mergeOrderDiscountRules
     * first returns a code telling which pairs of rules carry the same discount and threshold.
     * Rules in a matching pair are described once, with the shared attribute left out; other rules
     * get the full text naming both order type and payment type. Only active, unarchived,
     * unexpired rules are kept, and consecutive identical lines are shown once. Nothing happens
     * without a branch or with an empty rule list.
     */
    private void checkOrderDiscount() {
        if (branch != null) {
            if (branch.getOrderDiscountRules() != null && branch.getOrderDiscountRules().size() > 0) {
                int result = mergeOrderDiscountRules(branch.getOrderDiscountRules());

                Collection<String> listText = new LinkedList<>();
                boolean deliveryDone = false;
                boolean collectionDone = false;
                boolean cashDone = false;
                boolean cardDone = false;
                for (OrderDiscountRule orderDiscountRule : branch.getOrderDiscountRules()) {
                    String text = "";
                    // chargeMode 1 formats the discount as a currency amount, and 2 as a
                    // percentage of the fraction stored in discount. Any other mode leaves text
                    // empty, so the rule is then dropped by the length check further down.
                    int chargeMode = orderDiscountRule.getChargeMode();
                    String paymentType = "";
                    String orderType = "";
                    // Any payment type other than CASH is labelled as card, and any order type
                    // other than DELIVERY as collection.
                    if (orderDiscountRule.getPaymentType().equals("CASH")) {
                        paymentType = getResources().getString(R.string.cash);
                    } else {
                        paymentType = getResources().getString(R.string.card);
                    }
                    if (orderDiscountRule.getOrderType().equals("DELIVERY")) {
                        orderType = getResources().getString(R.string.storeinfo_delivery);
                    } else {
                        orderType = getResources().getString(R.string.storeinfo_collection);
                    }

                    if (result == 0) {
                        if (chargeMode == 1) {
                            // Offs
                            text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                    " " + getResources().getString(R.string.off_when_spend) + " " +
                                    Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                    + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;

                        } else if (chargeMode == 2) {
                            // off %
                            text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                    getResources().getString(R.string.off_when_spend) + " "
                                    + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                    + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;
                        }
                    } else if (result == 1) {
                        // Code 1: the two delivery rules match. The first delivery rule yields one
                        // line of discount, threshold and order type with no payment type, and
                        // deliveryDone silences the second. Collection rules keep their full text.
                        // For example, delivery-with-cash and delivery-with-card both at 2 off
                        // over 15 produce a single delivery line.
                        if (orderDiscountRule.getOrderType().equals("DELIVERY")) {
                            if (!deliveryDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;

                                } else if (chargeMode == 2) {
                                    // Percent example: a stored discount of 0.15 gives
                                    // Math.round(15.0) = 15, so the line starts with "15% "
                                    // followed by the spend text and the formatted threshold.
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;
                                }
                                deliveryDone = true;
                            }
                        } else {
                            if (chargeMode == 1) {
                                // Offs
                                text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                        " " + getResources().getString(R.string.off_when_spend) + " " +
                                        Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                // off %
                                text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                        getResources().getString(R.string.off_when_spend) + " "
                                        + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;
                            }
                        }
                    } else if (result == 2) {
                        // Code 2: the same pattern applied to the matching collection pair, while
                        // delivery rules keep their full text with payment type.
                        if (orderDiscountRule.getOrderType().equals("COLLECTION")) {
                            if (!collectionDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;
                                }
                                collectionDone = true;
                            }
                        } else {
                            if (chargeMode == 1) {
                                // Offs
                                text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                        " " + getResources().getString(R.string.off_when_spend) + " " +
                                        Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                // off %
                                text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                        getResources().getString(R.string.off_when_spend) + " "
                                        + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;
                            }
                        }
                    } else if (result == 3) {
                        // Code 3: each pair matches inside itself but differs from the other,
                        // giving at most one delivery line and one collection line. Two separate
                        // ifs let each rule fall into its own order type; a rule of neither type
                        // produces no line.
                        if (orderDiscountRule.getOrderType().equals("DELIVERY")) {
                            if (!deliveryDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;
                                }
                                deliveryDone = true;
                            }
                        }
                        if (orderDiscountRule.getOrderType().equals("COLLECTION")) {
                            if (!collectionDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + orderType;
                                }
                                collectionDone = true;
                            }
                        }
                    } else if (result == 4) {
                        // Code 4: all four rules share discount and threshold. Only the first rule
                        // reached gives a line, naming neither order type nor payment type, and
                        // setting both flags suppresses every later rule.
                        if (!deliveryDone && !collectionDone) {
                            if (chargeMode == 1) {
                                // Offs
                                text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                        " " + getResources().getString(R.string.off_when_spend) + " " +
                                        Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue());

                            } else if (chargeMode == 2) {
                                // off %
                                text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                        getResources().getString(R.string.off_when_spend) + " "
                                        + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue());
                            }
                            deliveryDone = true;
                            collectionDone = true;
                        }
                    } else if (result == 5) {
                        // Code 5: no cash or card pair merged, so every rule gets its full text.
                        if (chargeMode == 1) {
                            // Offs
                            text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                    " " + getResources().getString(R.string.off_when_spend) + " " +
                                    Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                    + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;

                        } else if (chargeMode == 2) {
                            // off %
                            text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                    getResources().getString(R.string.off_when_spend) + " "
                                    + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                    + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;
                        }
                    } else if (result == 6) {
                        // Code 6: the cash pair matches. The first cash rule gives a line naming
                        // only the payment type, later cash rules are skipped, and non-cash rules
                        // keep the full text.
                        if (orderDiscountRule.getPaymentType().equals("CASH")) {
                            if (!cashDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;
                                }
                                cashDone = true;
                            }
                        } else {
                            if (chargeMode == 1) {
                                // Offs
                                text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                        " " + getResources().getString(R.string.off_when_spend) + " " +
                                        Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                // off %
                                text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                        getResources().getString(R.string.off_when_spend) + " "
                                        + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;
                            }
                        }
                    } else if (result == 7) {
                        // Code 7 mirrors code 6 for the card pair: non-card rules keep the full
                        // text, and the first card rule gives a line naming only the payment type.
                        if (!orderDiscountRule.getPaymentType().equals("CARD")) {
                            if (chargeMode == 1) {
                                // Offs
                                text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                        " " + getResources().getString(R.string.off_when_spend) + " " +
                                        Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;

                            } else if (chargeMode == 2) {
                                // off %
                                text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                        getResources().getString(R.string.off_when_spend) + " "
                                        + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                        + " " + orderType + " " + getResources().getString(R.string.and) + " " + paymentType;
                            }
                        } else {
                            if (!cardDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;
                                }
                                cardDone = true;
                            }
                        }
                    } else if (result == 8) {
                        // Code 8: the cash pair and the card pair each match but differ from each
                        // other, so at most one cash line and one card line are produced.
                        if (orderDiscountRule.getPaymentType().equals("CASH")) {
                            if (!cashDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;
                                }
                                cashDone = true;
                            }
                        }
                        if (orderDiscountRule.getPaymentType().equals("CARD")) {
                            if (!cardDone) {
                                if (chargeMode == 1) {
                                    text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                            " " + getResources().getString(R.string.off_when_spend) + " " +
                                            Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;

                                } else if (chargeMode == 2) {
                                    text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                            getResources().getString(R.string.off_when_spend) + " "
                                            + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue())
                                            + " " + paymentType;
                                }
                                cardDone = true;
                            }
                        }
                    } else if (result == 9) {
                        // Code 9: all cash and card rules share discount and threshold, so only
                        // the first rule reached gives a bare discount-and-threshold line.
                        if (!cashDone && !cardDone) {
                            if (chargeMode == 1) {
                                // Offs
                                text = Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getDiscount().doubleValue()) +
                                        " " + getResources().getString(R.string.off_when_spend) + " " +
                                        Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue());

                            } else if (chargeMode == 2) {
                                // off %
                                text = Math.round(orderDiscountRule.getDiscount().floatValue() * 100) + "% " +
                                        getResources().getString(R.string.off_when_spend) + " "
                                        + Util.convertStringCurrencyFomatter(activity, activity.company, orderDiscountRule.getSubTotal().doubleValue());
                            }
                            cashDone = true;
                            cardDone = true;
                        }
                    }

                    // The rule must be active and not archived, and its expiry date (yyyy-MM-dd)
                    // must be today or later in the branch's time zone. Both dates are parsed with
                    // the same day-only format, so a rule expiring today still shows, and a rule
                    // without an expiry date is compared with today and passes. useOnceOnly rules
                    // get the first_time text appended.
                    if (text.length() > 0) {
                        if (orderDiscountRule.getActive()) {
                            if (!orderDiscountRule.getArchive()) {

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                Date expiryDate = new Date();
                                Date currentDate = new Date();
                                try {
                                    expiryDate = dateFormat.parse(orderDiscountRule.getExpiryDate() != null ? orderDiscountRule.getExpiryDate() : DateUtil.getCurrentDate(branch.getTimeZone()));
                                    currentDate = dateFormat.parse(DateUtil.getCurrentDate(branch.getTimeZone()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (expiryDate.compareTo(currentDate) >= 0) {
                                    if (!orderDiscountRule.isUseOnceOnly()) {
                                        listText.add(text);
                                    } else {
                                        listText.add(text + " " + getResources().getString(R.string.first_time));
                                    }

                                }

                            }

                        }

                    }
                }

                // Adds one centred, white, 14 sp TextView per text, except that a text equal to
                // the one just before it is skipped. Only neighbours are compared, so for the
                // texts A, A, B, A the lines shown are A, B, A.
                for (int i = 0; i < listText.size(); i++) {
                    lnOff.setPadding(0, 10, 0, 10);

                    if (i > 0) {
                        if (!listText.toArray()[i].equals(listText.toArray()[i - 1])) {
                            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView itemToken = new TextView(activity);
                            itemToken.setLayoutParams(lparam);
                            itemToken.setTextSize(14);
                            itemToken.setGravity(Gravity.CENTER);
                            itemToken.setTextColor(activity.getResources().getColor(R.color.white));
                            itemToken.setText(listText.toArray()[i].toString());
                            lnOff.addView(itemToken);
                        }
                    } else {
                        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView itemToken = new TextView(activity);
                        itemToken.setLayoutParams(lparam);
                        itemToken.setTextSize(14);
                        itemToken.setGravity(Gravity.CENTER);

                        itemToken.setTextColor(activity.getResources().getColor(R.color.white));
                        itemToken.setText(listText.toArray()[i].toString());
                        lnOff.addView(itemToken);
                    }


                }
            }
        }

    }

    /**
     * Returns a code for checkOrderDiscount, checking order types first. Exactly two DELIVERY
     * rules with equal discount and subtotal give 1. Exactly two equal COLLECTION rules give 2; if
     * delivery also matched, the result is 4 when the first delivery and first collection rules
     * agree, else 3. Lists of any other size never match, so three delivery rules give no merge.
     */
    private int mergeOrderDiscountRules(Collection<OrderDiscountRule> orderDiscountRules) {
        Collection<OrderDiscountRule> listDevelieryRuleToCompaire = new LinkedList<>();
        Collection<OrderDiscountRule> listCollectionRuleToCompaire = new LinkedList<>();
        for (OrderDiscountRule orderDiscountRule : orderDiscountRules) {
            if (orderDiscountRule.getOrderType().equals("DELIVERY")) {
                listDevelieryRuleToCompaire.add(orderDiscountRule);
            }
            if (orderDiscountRule.getOrderType().equals("COLLECTION")) {
                listCollectionRuleToCompaire.add(orderDiscountRule);
            }
        }

        int result = 0;

        // Compare Order Type
        if (listDevelieryRuleToCompaire.size() == 2) {
            OrderDiscountRule rule1 = (OrderDiscountRule) listDevelieryRuleToCompaire.toArray()[0];
            OrderDiscountRule rule2 = (OrderDiscountRule) listDevelieryRuleToCompaire.toArray()[1];
            // Amounts are compared through doubleValue with ==, so two values with the same
            // numeric value, such as 2.0 and 2.00, count as equal.
            if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() &&
                    rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                result = 1;
            }
        }
        if (listCollectionRuleToCompaire.size() == 2) {
            OrderDiscountRule rule1 = (OrderDiscountRule) listCollectionRuleToCompaire.toArray()[0];
            OrderDiscountRule rule2 = (OrderDiscountRule) listCollectionRuleToCompaire.toArray()[1];
            if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() &&
                    rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                if (result == 0) {
                    result = 2;
                } else if (result == 1) {
                    if (listDevelieryRuleToCompaire.size() == 2) {
                        OrderDiscountRule ruleDeelivery1 = (OrderDiscountRule) listDevelieryRuleToCompaire.toArray()[0];
                        OrderDiscountRule ruleCollection1 = (OrderDiscountRule) listCollectionRuleToCompaire.toArray()[0];
                        if (ruleDeelivery1.getDiscount().doubleValue() == ruleCollection1.getDiscount().doubleValue() &&
                                ruleDeelivery1.getSubTotal().doubleValue() == ruleCollection1.getSubTotal().doubleValue()) {
                            result = 4;
                        } else {
                            result = 3;
                        }
                    } else {
                        result = 3;
                    }
                }

            }
        }

        // Reached only when no order-type pair matched. Cash and card rules are then compared in
        // the same way, producing 0 to 4, and the offset turns this into codes 5 to 9. Example:
        // rules delivery/cash, delivery/card, collection/cash and collection/card, where only the
        // two cash rules agree, give 0 from the first stage and then 1 + 5 = 6.
        if (result == 0) {
            //Compare Payment Type

            Collection<OrderDiscountRule> listCashRuleToCompaire = new LinkedList<>();
            Collection<OrderDiscountRule> listCardRuleToCompaire = new LinkedList<>();
            for (OrderDiscountRule orderDiscountRule : orderDiscountRules) {
                if (orderDiscountRule.getPaymentType().equals("CASH")) {
                    listCashRuleToCompaire.add(orderDiscountRule);
                }
                if (orderDiscountRule.getPaymentType().equals("CARD")) {
                    listCardRuleToCompaire.add(orderDiscountRule);
                }
            }

            int result2 = 0;

            if (listCashRuleToCompaire.size() == 2) {
                OrderDiscountRule rule1 = (OrderDiscountRule) listCashRuleToCompaire.toArray()[0];
                OrderDiscountRule rule2 = (OrderDiscountRule) listCashRuleToCompaire.toArray()[1];
                if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() &&
                        rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                    result2 = 1;
                }
            }
            if (listCardRuleToCompaire.size() == 2) {
                OrderDiscountRule rule1 = (OrderDiscountRule) listCardRuleToCompaire.toArray()[0];
                OrderDiscountRule rule2 = (OrderDiscountRule) listCardRuleToCompaire.toArray()[1];
                if (rule1.getDiscount().doubleValue() == rule2.getDiscount().doubleValue() &&
                        rule1.getSubTotal().doubleValue() == rule2.getSubTotal().doubleValue()) {
                    if (result2 == 0) {
                        result2 = 2;
                    } else if (result2 == 1) {
                        if (listCashRuleToCompaire.size() == 2) {
                            OrderDiscountRule ruleCash1 = (OrderDiscountRule) listCashRuleToCompaire.toArray()[0];
                            OrderDiscountRule ruleCard1 = (OrderDiscountRule) listCardRuleToCompaire.toArray()[0];
                            if (ruleCash1.getDiscount().doubleValue() == ruleCard1.getDiscount().doubleValue() &&
                                    ruleCash1.getSubTotal().doubleValue() == ruleCard1.getSubTotal().doubleValue()) {
                                result2 = 4;
                            } else {
                                result2 = 3;
                            }
                        } else {
                            result2 = 3;
                        }
                    }

                }
            }

            // Payment type results are numbered after the order type ones
            result = result2 + 5;

        }

        return result;

    }


    /**
     * Derives the badge from active services only. The store is open if any active service is
     * serving now; otherwise it is pre-order if any has pre-ordering together with either
     * pre-order settings or current service; otherwise it is closed. Open wins over pre-order, and
     * an empty collection reads as closed.
     */
    private void getOpenStatuses(Collection<Service> services) {
        boolean open = false;
        boolean preOrder = false;

        for (Service service : services) {
            if (service.isActive()) {
                if (service.isServingNow()) {
                    open = true;
                }
                if (service.getHasPreOrdering() && (service.getHasPreOrderSettings() || service.isServingNow()) ) {
                    preOrder = true;
                }
            }
        }

        if (open) {
            tvIsOpen.setText(activity.getResources().getString(R.string.store_open));
            tvIsOpen.setBackgroundResource(R.drawable.border_tv_open);
        } else if (preOrder) {
            tvIsOpen.setText(activity.getResources().getString(R.string.pre_order));
            tvIsOpen.setBackgroundResource(R.drawable.border_tv_pre_order);

        } else {
            tvIsOpen.setText(activity.getResources().getString(R.string.store_close));
            tvIsOpen.setBackgroundResource(R.drawable.border_tv_close);

        }


    }


    /**
     * Fills the header from branch and company data: the open-status badge, order and payment
     * icons, cuisine list or address, logo, rating, delivery-fee row visibility and postcode
     * label. It finally starts findDeliveryZones for the known zone types. branch and
     * activity.company must be non-null when the name and the delivery zone type are read.
     */
    private void setStoreDetail() {
        if (branch != null && branch.getServices() != null) {
            getOpenStatuses(branch.getServices());
        }
        if ("BRAND ALPHA".equals("BRAND BRAVO")) {
            tvIsOpen.setVisibility(View.GONE);
        }

        if (branch != null && branch.getPaymentMethods() != null) {
            Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();
            // Collects the distinct order types and payment types across all payment methods. An
            // icon is hidden when its type never occurs, and the whole payment row is hidden only
            // when both lists are empty, that is, with no payment methods at all.
            ArrayList<String> listOrderType = new ArrayList<>();
            ArrayList<String> listPaymentType = new ArrayList<>();
            for (int i = 0; i < paymentMethods.size(); i++) {
                PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
                String orderType = paymentMethod.getOrderType();
                String paymentType = paymentMethod.getPaymentType();


                if (!listOrderType.contains(orderType)) {
                    listOrderType.add(orderType);
                }
                if (!listPaymentType.contains(paymentType)) {
                    listPaymentType.add(paymentType);
                }
            }

            if (!listOrderType.contains("DELIVERY")) {
                imgDelivery.setVisibility(View.GONE);
            }
            if (!listOrderType.contains("COLLECTION")) {
                imgCollection.setVisibility(View.GONE);
            }
            if (!listPaymentType.contains("CARD") || "BRAND ALPHA".equals("BRAND CHARLIE")) {
                imgCard.setVisibility(View.GONE);
            }
            if (!listPaymentType.contains("CASH")) {
                imgCash.setVisibility(View.GONE);
            }
            if (listOrderType.size() == 0 && listPaymentType.size() == 0) {
                viewPaymentMethod.setVisibility(View.GONE);
            }
        }


        //Cuisine Type

        StringBuffer sb = new StringBuffer();

        if (activity.company != null && branch != null &&branch.getCuisineTypes() != null && activity.company.getCompanyType().equals("PORTAL")) {
            Collection<CuisineType> cuisineTypes = branch.getCuisineTypes();
            for (int i = 0; i < cuisineTypes.size(); i++) {
                CuisineType cuisineType = (CuisineType) cuisineTypes.toArray()[i];
                sb.append(cuisineType.getName());
                if (i != cuisineTypes.size() - 1) {
                    sb.append(", ");
                }
            }
        } else {
            if (branch != null && branch.getAddressLine2() != null && !branch.getAddressLine2().equals("")) {
                sb.append(branch.getAddressLine1() + ", " + branch.getAddressLine2() +", "+branch.getPostCode());
            } else if(branch != null && branch.getAddressLine1() != null && !branch.getAddressLine1().equals("")){
                sb.append(branch.getAddressLine1() + ", " +branch.getPostCode());
            }
        }

        if ("BRAND ALPHA".equals("BRAND BRAVO")) {
            transformation = new RoundedTransformationBuilder().borderColor(Color.BLACK)
                    .borderWidthDp(0).cornerRadiusDp(0).oval(false).build();
        }

        // RESTAURANT companies never show the logo. Otherwise a non-empty logo URL is loaded by
        // Picasso, fitted to the view and rounded, with no_image shown while loading and on error.
        // An empty URL hides the view, and a null URL leaves the layout's default visibility.
        if (activity.company != null && activity.company.getCompanyType() != null &&activity.company.getCompanyType().equals("RESTAURANT")) {
            imgLogo.setVisibility(View.GONE);
        }else if (branch != null && branch.getLocationWebLogoUrl() != null) {
            String url = branch.getLocationWebLogoUrl();
            if (!url.isEmpty() && url.length() > 0) {
                imgLogo.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(url)
                        .fit()
                        .transform(transformation)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(imgLogo);
            } else {
                imgLogo.setVisibility(View.GONE);
            }

        }



        tvName.setText(String.valueOf(branch.getName()));
        tvAddress.setText(sb);
        if (sb.toString().equals("") || "BRAND ALPHA".equals("BRAND DELTA")) {
            tvAddress.setVisibility(View.INVISIBLE);

        }


        // Rating
        if (count != null && numberStar != null) {
            ratingBar.setRating(numberStar.floatValue());
            tvCountReviews.setText("(" + count + ")");
        } else {
            lnReviews.setVisibility(View.GONE);
        }

        // If every service is COLLECTION, or there are no services, the delivery-fee row becomes
        // invisible but keeps its space, and the minimum-order row is removed. findDeliveryZones
        // may later make the minimum-order row visible again when it finds a zone.
        if (branch.getServices() != null) {
            boolean collectionOnly = true;
            Iterator<Service> iterator = branch.getServices().iterator();
            while (iterator.hasNext()) {
                Service service = iterator.next();
                if (!service.getOrderType().equals("COLLECTION")) {
                    collectionOnly = false;
                    break;
                }
            }
            if (collectionOnly) {
                lnDeliveryFee.setVisibility(View.INVISIBLE);
                lnMinOrder.setVisibility(View.GONE);
            }
        }


        // The zone type picks both the postcode label and the query. ZIPCODE2 shows only the
        // outward part of the branch postcode; CITYAREA hides the label; ZIPCODE and the polygon
        // and radius types show the full postcode. Any other type leaves the layout's label and
        // fetches nothing, so the fee and minimum keep their laid-out values.
        if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {

            tvPostCode.setText(getOutCodeFromPostCode(branch.getPostCode()));


            findDeliveryZones();

        } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
            tvPostCode.setVisibility(View.GONE);
            findDeliveryZones();


        } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {


            tvPostCode.setText(branch.getPostCode());

            findDeliveryZones();


        } else if (activity.company.getDeliveryZoneType().equals("CITYPOLYGON") || activity.company.getDeliveryZoneType().equals("POLYGON")|| activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES")|| activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {

            tvPostCode.setText(branch.getPostCode());

            findDeliveryZones();
        }


    }

    /**
     * Queries delivery zones for this branch in the background. The customer's location from the
     * host activity goes into the parameter slot that matches the zone type: picked coordinates
     * for polygon and radius types, activity.postCode for ZIPCODE2 and ZIPCODE (in different
     * positions), and city and area names for CITYAREA. Unlisted types and any exception give
     * null.
     */
    private void findDeliveryZones() {


        DeliveryZoneService deliveryZoneService = new DeliveryZoneService();
        deliveryZoneService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<DeliveryZone>>() {
            @Override
            protected Collection<DeliveryZone> doInBackground(Void... params) {

                try {

                    if (activity.company.getDeliveryZoneType().equals("CITYPOLYGON") || activity.company.getDeliveryZoneType().equals("POLYGON")|| activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES")|| activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                        // latLngPicker must be set for these types; its latitude and longitude are
                        // sent as decimal strings.
                        return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), null, String.valueOf(activity.latLngPicker.latitude),String.valueOf(activity.latLngPicker. longitude), null, null, null, null, null, null, null, null, null);

                    }else if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
                        return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), null, null, null, null, null, null, null, null, null, null, null, activity.postCode);

                    } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
                        // City and area are optional: a missing one is sent as null, and the query
                        // still runs.
                        return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), null, null, null, activity.city != null ? activity.city.getCity() : null, null, null, null, activity.area != null ? activity.area.getArea() : null, null, null, null, null);

                    } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
                        return deliveryZoneService.findDeliveryZones(null, null, null, branch.getId(), activity.postCode, null, null, null, null, null, null, null, null, null, null, null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Collection<DeliveryZone> deliveryZones) {
                DeliveryZone deliveryZone = null;
                if (deliveryZones != null) {
                    if (deliveryZones.size() > 0) {
                        // For radius types the zone with the smallest radius wins, keeping the
                        // first one on ties; radii 5, 2, 2 pick the second zone. Other types take
                        // the first zone returned. An empty or null result falls back to the first
                        // of the branch's own zones, and with none of those nothing is shown.
                        if (activity.company.getDeliveryZoneType().equals("RADIUS_KILOMETRES")|| activity.company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                            deliveryZone = (DeliveryZone) deliveryZones.toArray()[0];
                            double min= deliveryZone.getRadius();
                            for (DeliveryZone deliveryZone1:deliveryZones){

                                if (deliveryZone1.getRadius()<min){
                                    min= deliveryZone1.getRadius();
                                    deliveryZone= deliveryZone1;
                                }
                            }
                        } else {
                            deliveryZone = (DeliveryZone) deliveryZones.toArray()[0];

                        }
                    } else if (branch.getDeliveryZones() != null && branch.getDeliveryZones().size() > 0) {
                        deliveryZone = (DeliveryZone) branch.getDeliveryZones().toArray()[0];
                    }
                } else if (branch.getDeliveryZones() != null && branch.getDeliveryZones().size() > 0) {
                    deliveryZone = (DeliveryZone) branch.getDeliveryZones().toArray()[0];

                }

                if (deliveryZone != null) {
                    // A fee of exactly 0 is shown as the literal FREE, and anything else is
                    // formatted as currency. The minimum-order row is then made visible, undoing
                    // the hide that setStoreDetail applies to collection-only branches.
                    double df = deliveryZone.getDeliveryFee().doubleValue();
                    String deliveryCharge = "";
                    if (df == 0) {
                        deliveryCharge = "FREE";
                    } else {
                        deliveryCharge = Util.convertStringCurrencyFomatter(activity, activity.company, df);

                    }

                    tvDeliveryFee.setText(deliveryCharge);
                    double min = deliveryZone.getMinimumDelivery().doubleValue();
                    String minAmount = Util.convertStringCurrencyFomatter(activity, activity.company, min);
                    tvMinOrder.setText(minAmount);
                    lnMinOrder.setVisibility(View.VISIBLE);
                }



            }
        }.execute();
    }



    private DeliveryZone getDeliveryZone(Branch branch, String postCode) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone deliveryZone1 : branch.getDeliveryZones()) {
            if (deliveryZone1.getZipCode().toLowerCase().equals(postCode.toLowerCase())) {
                deliveryZone = deliveryZone1;
            }

        }
        return deliveryZone;
    }

    private DeliveryZone getDeliveryZone(Branch branch, String city, String area) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone deliveryZone1 : branch.getDeliveryZones()) {
            if (deliveryZone1.getArea().toLowerCase().equals(area.toLowerCase())) {
                if (deliveryZone1.getCity().toLowerCase().equals(city.toLowerCase())) {
                    deliveryZone = deliveryZone1;
                }

            }
        }
        return deliveryZone;
    }

    private String getMinDeliveryAmount(String firstPartPostCode, Collection<DeliveryZone> deliveryZones) {
        double min = 0;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String firstPartZipCode = deliveryZone.getFirstPartZipCode();
            if (firstPartZipCode.toLowerCase().equals(firstPartPostCode.toLowerCase())) {
                min = deliveryZone.getMinimumDelivery().doubleValue();
                break;
            }
        }
        return Util.convertStringCurrencyFomatter(activity, activity.company, min);
    }

    private String getDeliveryCharge(String firstPartPostCode, String secondPartPostCode, Collection<DeliveryZone> deliveryZones) {
        boolean gotIt = false;
        double deliverCharge = 0;
        for (DeliveryZone deliveryZone : deliveryZones) {
            String firstPartZipCode = deliveryZone.getFirstPartZipCode();
            String secondPartZipCode = deliveryZone.getSecondPartZipCode();

            if (firstPartZipCode.toLowerCase().equals(firstPartPostCode.toLowerCase())) {
                if (secondPartZipCode.toLowerCase().equals(secondPartPostCode.toString())) {
                    deliverCharge = deliveryZone.getDeliveryFee().doubleValue();
                    gotIt = true;
                    break;
                }
            }
        }

        if (!gotIt) {
            for (DeliveryZone deliveryZone2 : deliveryZones) {
                if (deliveryZone2.getFirstPartZipCode().toLowerCase().equals(firstPartPostCode.toLowerCase())) {
                    deliverCharge = deliveryZone2.getDeliveryFee().doubleValue();
                    break;
                }
            }
        }

        String deliveryFee = "";
        if (deliverCharge == 0) {
            deliveryFee = "FREE";
        } else {
            deliveryFee = Util.convertStringCurrencyFomatter(activity, activity.company, deliverCharge);

        }
        return deliveryFee;
    }

    /**
     * Drops the last three characters, taken as the inward code, and removes spaces: "AB1 2CD"
     * becomes "AB1 " and then "AB1", and "AB12 3CD" becomes "AB12". Null or empty input gives an
     * empty string. A non-empty string shorter than three characters makes substring throw.
     */
    private String getOutCodeFromPostCode(String str) {
        String result = "";
        if (str != null && !str.equals("")) {
            result = str.substring(0, str.length() - 3).replace(" ", "");

        }
        return result;
    }

    private String getSecondPartCodeFromPostCode(String str) {
        String result = "";
        if (str != null && !str.equals("")) {
            str = str.replace(" ", "");
            result = str.substring(3, 4).replace(" ", "");
        }
        return result;
    }


    /**
     * Recomputes the basket total and item count from activity.orderItems and writes them to the
     * basket bar. Each item adds its product price times its quantity, plus each option's price
     * times the same quantity; option entries with no option are skipped. Example: price 5.00,
     * quantity 2 and one option at 0.50 give 10.00 + 1.00 = 11.00.
     */
    public void setBasket() {

        double total = 0;
        for (int i = 0; i < activity.orderItems.size(); i++) {

            OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
            double productPrice = orderItem.getProduct().getPrice().doubleValue();
            total += productPrice * orderItem.getQuantity();


            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];

                if (orderItemOption.getOption() != null) {
                    double price = orderItemOption.getOption().getPrice().doubleValue();

                    total += price * orderItem.getQuantity();

                }
            }

        }




        // The badge shows the sum of quantities, not the number of lines: two lines with
        // quantities 2 and 3 show 5. An empty basket shows 0 and a formatted total of zero.
        int totalQuantity =0;

        for (OrderItem orderItem : activity.orderItems

                ) {
            totalQuantity += orderItem.getQuantity();


        }


        tvAmountBasket.setText("" + totalQuantity);


        if ("BRAND ALPHA".equals("BRAND ECHO")) {
            tvAmountBasket.setText("" + Util.toPersianNumber(String.valueOf(totalQuantity)));

        }

        tvBasket.setText(Util.convertStringCurrencyFomatter(activity, activity.company, total));

    }


    /**
     * Looks up every view in dialog_menu and routes clicks on the back button, basket bar, info
     * button and menu row to onClick. activity and branch must be set beforehand, because the
     * header colour comes from activity resources and the title from branch.getName().
     */
    private void init(View view) {



        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(String.valueOf(branch.getName()));
        imgLogo = (ImageView) view.findViewById(R.id.img_picture);
        imgDelivery = (ImageView) view.findViewById(R.id.img_delivery);
        imgCollection = (ImageView) view.findViewById(R.id.img_collection);
        imgCard = (ImageView) view.findViewById(R.id.img_card);
        imgCash = (ImageView) view.findViewById(R.id.img_cash);
        viewPaymentMethod = view.findViewById(R.id.view_paymentMethod);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvDeliveryFee = (TextView) view.findViewById(R.id.tv_delivery_fee);
        tvMinOrder = (TextView) view.findViewById(R.id.tv_min_order);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvIsOpen = (TextView) view.findViewById(R.id.tv_is_open);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBasket = (ImageView) view.findViewById(R.id.img_basket);
        imgInfo = (ImageView) view.findViewById(R.id.img_info);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnOff = (LinearLayout) view.findViewById(R.id.ln_off);
        lnDeliveryFee = (LinearLayout) view.findViewById(R.id.ln_delivery_fee);
        lnMinOrder = (LinearLayout) view.findViewById(R.id.ln_min_order);
        lnReviews = (LinearLayout) view.findViewById(R.id.ln_reviews);
        ratingBar = (RatingBar) view.findViewById(R.id.rate_num_star);
        tvCountReviews = (TextView) view.findViewById(R.id.tv_count_reviews);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        mTabView = (ScrollableTabView) view.findViewById(R.id.tab_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        lnRecyclerView = (LinearLayout) view.findViewById(R.id.ln_recyclerView);
        lnMenus = (LinearLayout) view.findViewById(R.id.ln_menus);
        tvMenu = (TextView) view.findViewById(R.id.tv_menu);
        spinMenus= (Spinner) view.findViewById(R.id.spin_menu);
        vMenus= view.findViewById(R.id.view_menus);

        lnMenus.setOnClickListener(this);

        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgInfo.setOnClickListener(this);

        if ("BRAND ALPHA".equals("BRAND FOXTROT")) {
            Util.overrideFonts(activity, view);
        }
        if ("BRAND ALPHA".equals("BRAND GOLF")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("BRAND ALPHA".equals("BRAND HOTEL")) {
            Util.overrideFontsBaskerville(activity, view);
        }


    }




    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();

        } else if (v == lnBasket) {
            BasketDialog basketDialog = new BasketDialog(activity.orderItems);
            basketDialog.show(getChildFragmentManager(), "");

        } else if (v == imgInfo) {
            InfoDialog infoDialog = new InfoDialog(branch, count, numberStar);
            infoDialog.show(getChildFragmentManager(), "");
            // Disabling the info button for 2.5 s after opening InfoDialog stops rapid repeated
            // taps from stacking several info dialogs.
            imgInfo.setEnabled(false);
            imgInfo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgInfo.setEnabled(true);
                }
            }, 2500);

        }else if (v==lnMenus){
            // Tapping the menu row opens the spinner's dropdown, as if the spinner itself had been
            // tapped.
            spinMenus.performClick();
        }
    }


    /**
     * Returns the live static list itself, so callers see instances as they are added and removed.
     */
    public static List<MenuDialog> getInstances() {
        return instances;
    }

    /**
     * Position i indexes both strMenus and menus; both follow one iteration of the same
     * collection, so they stay aligned. Choosing a menu writes its label to tvMenu and rebuilds
     * the category tabs from it.
     */
    public class eventSpinMenu implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            tvMenu.setText("");
            tvMenu.setText(strMenus[i]);
            createGroupList((Menu) menus.toArray()[i]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }


    /**
     * A product tap in the grid passes only the product id to getProductMenu, which loads the
     * product and opens AddItemDialog.
     */
    private MenuAdapter.RecyclerViewClickListener clickListener = new MenuAdapter.RecyclerViewClickListener() {
        @Override
        public void onProductClick(Product product) {
            getProductMenu(product.getId());
        }
    };

    /**
     * Shows the products of the tab at position: its title from groupList is looked up in
     * productMap, and a new MenuAdapter is built over that collection. Any existing grid in
     * lnRecyclerView is then replaced by a new two-column RecyclerView with 10 dp spacing around
     * items. Because each click builds a new view, scroll position does not carry over between
     * tabs.
     */
    private ScrollableTabView.TabListener mTabListener = new ScrollableTabView.TabListener() {
        @Override
        public void onClick(int position) {
            products = new LinkedList<>();
            products = productMap.get(groupList.get(position));
            adapter = new MenuAdapter(activity, products, activity.company, menu, activity, clickListener);


            lnRecyclerView.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RecyclerView rv = new RecyclerView(activity);
            rv.setLayoutManager(new GridLayoutManager(activity, 2));
            rv.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setLayoutParams(params);
            rv.setAdapter(adapter);
            lnRecyclerView.addView(rv);

        }
    };


    /**
     * Gives grid cells equal gaps. With includeEdge, spanCount 2 and spacing 30 px, column 0 gets
     * left 30 and right 15, and column 1 gets left 15 and right 30, so the outer edges and the
     * middle gap are all 30; only the first row gets a top gap and every row a bottom gap. Without
     * includeEdge the same columns get 0/15 and 15/0, and every row after the first gets a top
     * gap.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }


    }

    /**
     * Converts dp to pixels for the current display density and rounds the result; 10 dp on a
     * screen with density 3.0 becomes 30 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Blocks the screen with a non-cancellable progress dialog and loads the product by id in the
     * background. On success it opens AddItemDialog for the current menu with the loaded product.
     * It reuses the mProgressBar field that getMenu also assigns, and a failed load (null) shows
     * an error toast.
     */
    private void getProductMenu(int productId) {


        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();
        final ProductService productService = new ProductService();
        productService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Product>() {
            @Override
            protected Product doInBackground(Void... params) {

                try {

                    return productService.findProductByProductId(productId);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Product product) {

                // A result that arrives after the fragment is removed is dropped, and no
                // AddItemDialog is shown.
                if (!isAdded()) {
                    mProgressBar.cancel();
                    return;
                } else {

                    if (product != null) {
                        mProgressBar.cancel();
                        AddItemDialog addItemDialog = new AddItemDialog(menu, 0, 0, null,product);
                        addItemDialog.show(getChildFragmentManager(), "");

                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }








}
