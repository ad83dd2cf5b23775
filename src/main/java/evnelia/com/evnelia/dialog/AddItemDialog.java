/*
 * Shows one product in a dialog, lets the user pick its options and quantity, and adds the
 * configured item to the basket held by MainActivity. onCreateView binds the layout, shows the
 * basket count and subtotal, then renders the product and builds one block of rows per option
 * group. Picking an option that has its own groups fetches that option from the server and draws
 * its nested groups under the parent group. Every click updates shared selection state (a
 * per-group slot array, a flat list of multi and nested picks, and prompt strings), then relabels
 * the add button from a fresh total. Add to cart is blocked while any prompt is pending; otherwise
 * it checks the branch against the basket and its opening state before building and storing the
 * order item.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.api.v1.OptionService;
import com.selnenix.core.service.api.v1.ServiceService;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * Fixed header and footer views use this class as their click listener and are told apart by
 * identity in onClick. Rows built at run time get their own anonymous listeners instead, and all
 * of them write into the shared fields below.
 */
public class AddItemDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView from getActivity(), so the host must be a MainActivity. Its basket,
     * company, language, branch and menu fields are read and written directly throughout.
     */
    private MainActivity activity;
    private Menu menu;
    private Category category;
    private Product product;

    private FrameLayout frTitle;
    private ImageView imgBack, imgBasket, imgProduct;
    private LinearLayout lnBasket, lnQuantity, lnContainer, lnContainer2;
    private TextView tvBasket, tvAmountBasket, tvName, tvDesciptions, tvPrice, tvQuantity;
    private ImageView imgMinus, imgPlus;
    private EditText edtInstructions;
    private Button btnAddToCart;

    private int groupPosition, childPosition;
    /**
     * Starts at 1, and the minus handler only decrements above 1, so it stays at least 1.
     * totalPrice multiplies the product price and every option price by it.
     */
    private int quantity = 1;
    /**
     * The item that addBasket fills and hands to the activity. totalPrice builds its own temporary
     * OrderItem, so repeated price updates do not touch this one.
     */
    private OrderItem orderItem = new OrderItem();
    private Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
    /**
     * Flat list of picks that are not stored in per-group slots: ticked options of top-level
     * checkbox groups and every pick made in nested groups. Nested entries carry their parent
     * option, which is how unticking or replacing a parent finds and drops them.
     */
    private Collection<OrderItemOption> arrOrderItemOptions2 = new LinkedList<>();
    /**
     * Set to true once any top-level checkbox-style group is built. From then on the radio
     * handlers also need arrOrderItemOptions2 to be non-empty before they treat the selection as
     * complete.
     */
    private boolean isArrOrderItemOptions2 = false;
    /**
     * Scratch entry that each option click rebuilds first and then stores into a slot or a list.
     * It is a field so that all listeners can share it, and only its value during the current
     * click matters.
     */
    private OrderItemOption orderItemOption = new OrderItemOption();
    /**
     * One slot per top-level option group, in the product's group order. A required single-choice
     * group holds its current pick, or null until one is made. A checkbox-style group holds a
     * placeholder whose option is null, which totalPrice and createOrderItemOptions skip. The
     * array is empty when the product has no groups and stays null when its group list is null.
     */
    private OrderItemOption[] arrOrderItemOptions;
    /**
     * Recomputed by the option handlers to sum up whether every group requirement is met. Add to
     * cart decides from the prompt strings in message and messageChild instead.
     */
    private boolean isChooseOption = false;
    /**
     * Per top-level group validation text, parallel to arrOrderItemOptions. An empty string means
     * the group is satisfied; otherwise it holds the please-choose, minimum or maximum prompt.
     * onClick shows the first non-empty entry and does not add the item.
     */
    private String[] message;
    /**
     * Shared by findOptionById and checkBranchOpen. Each call replaces it with a new
     * non-cancelable dialog and cancels it in onPostExecute, so the screen is blocked while a
     * request runs.
     */
    private ProgressDialog mProgressBar;
    private int positionOpition = -1;
    private Collection<Option> parentOptions, options;
    /**
     * Prompts for nested groups. Each is built from please_choose, a space, the group name and the
     * top-level group index appended as text. The appended index lets handlers clear all prompts
     * of one top-level group at once, and onClick cuts it off before showing the text.
     */
    private ArrayList<String> messageChild = new ArrayList<>();
    /**
     * Snapshot of messageChild, taken before loops that remove from messageChild so that the loop
     * runs over a list that is not being changed.
     */
    ArrayList<String> messageChildCopy = new ArrayList<>();
    /**
     * One vertical container per top-level group, placed in lnContainer right after that group's
     * rows. The nested groups fetched for a picked option are drawn into, and cleared from, the
     * container with the same index.
     */
    private LinearLayout[] linears;

    /**
     * Base product price. It is set only when the product is shown with a price, so zero-priced
     * products with groups leave it at 0.
     */
    private double price = 0;
    /**
     * Per top-level radio group, the price of the picked option whose price text is not 0.00.
     * getlinearChild sizes and zeroes it.
     */
    private double[] price2;
    /**
     * numChoose counts the ticked boxes of each top-level checkbox group and is tested against
     * that group's minChoice and maxChoice. numChooseChild is resized and zeroed for each nested
     * group.
     */
    private int[] numChoose, numChooseChild;
    /**
     * Prices collected as options are ticked and removed as they are unticked: price3 holds
     * top-level checkboxes, price4 nested checkboxes and price5 nested radios. Removal is by
     * value, so removing 2.0 takes out the first equal entry, whichever option added it.
     */
    private Collection<Double> price3 = new LinkedList<Double>();
    private Collection<Double> price4 = new LinkedList<Double>();
    private Collection<Double> price5 = new LinkedList<Double>();

    /**
     * Id of the option whose nested groups were fetched and drawn most recently, or -1 before any.
     * Unticking a top-level checkbox clears the nested container and its prompts only when that
     * checkbox is this option.
     */
    private int parentOptionIdCheckBox = -1;

    public AddItemDialog() {
    }

    /**
     * Lint's ValidFragment check is suppressed because this constructor passes state directly
     * instead of through arguments. The values live only in fields, so a fragment that the
     * framework recreates through the empty constructor has null menu and product, and the view
     * code dereferences both.
     */
    @SuppressLint("ValidFragment")
    public AddItemDialog(Menu menu, int groupPosition, int childPosition, Category category, Product product) {
        this.menu = menu;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.category = category;
        this.product = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to take effect before the dialog is created, which is why it is called in
        // onCreate; it applies the app's DialogStyle theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // fade animation is applied only when a dialog window exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new LinkedList<Option>();
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_add_item, container, false);
        // The order matters: init needs activity, and setBasket and getItem write into views that
        // init looks up. Calling either of them before init would fail on null view fields.
        init(view);
        setBasket();
        getItem();
        return view;
    }

    /**
     * Totals the activity's basket the same way totalPrice prices one item: product price times
     * quantity, plus each option's price times quantity, and the product price again for an option
     * entry that has no option. One item at 5.00 with quantity 2 and one 1.50 option gives 10.00 +
     * 3.00 = 13.00. The count is the sum of quantities, so lines with quantities 2 and 1 show 3.
     */
    private void setBasket() {
        int count = 0;
        double subTotal = 0.0d;
        for (int i = 0; i < activity.orderItems.size(); i++) {
            OrderItem item = (OrderItem) activity.orderItems.toArray()[i];
            subTotal += item.getProduct().getPrice().floatValue() * item.getQuantity();
            for (int j = 0; j < item.getOrderItemOptions().size(); j++) {
                OrderItemOption itemOption = (OrderItemOption) item.getOrderItemOptions().toArray()[j];
                if (itemOption.getOption() != null) {
                    subTotal += itemOption.getOption().getPrice().doubleValue() * ((double) item.getQuantity());
                } else {
                    subTotal += item.getProduct().getPrice().doubleValue() * ((double) item.getQuantity());
                }
            }
        }
        for(OrderItem orderItem : activity.orderItems){
            count = count + orderItem.getQuantity();
        }
        tvAmountBasket.setText("" + count);
        if ("BRAND ALPHA".equals("BRAND BRAVO")) {
            tvAmountBasket.setText("" + Util.toPersianNumber(String.valueOf(count)));
        }
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity, activity.company, subTotal));
    }

    /**
     * Fills the static product section, then chooses how options are shown from the price and the
     * option group list, and finally sets the add button label. For language,
     * activity.languageCountry is matched against the menu's second and third languages, and any
     * other value falls back to the first-language fields.
     */
    private void getItem() {
        // The image view is hidden when the URL is null or empty. Otherwise Picasso loads the
        // image scaled to fill and center-cropped, and shows no_image while loading and on
        // failure.
        if (product.getProductPhotoUrl() != null) {
            String photo = product.getProductPhotoUrl();
            if (!photo.isEmpty() && photo.length() > 0) {
                imgProduct.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(photo)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(imgProduct);
            } else {
                imgProduct.setVisibility(View.GONE);
            }
        } else {
            imgProduct.setVisibility(View.GONE);
        }

        if (activity.languageCountry.equals(menu.getLanguage2())) {
            tvName.setText("" + product.getName2());
            // A null or empty description hides the view instead of leaving a blank line; the same
            // rule applies in each language branch.
            if (product.getDescription2() != null && !product.getDescription2().equals("")) {
                tvDesciptions.setText("" + product.getDescription2());
            } else {
                tvDesciptions.setVisibility(View.GONE);
            }
        } else if (activity.languageCountry.equals(menu.getLanguage3())) {
            tvName.setText("" + product.getName3());
            if (product.getDescription3() != null && !product.getDescription3().equals("")) {
                tvDesciptions.setText("" + product.getDescription3());
            } else {
                tvDesciptions.setVisibility(View.GONE);
            }
        } else {
            tvName.setText("" + product.getName1());
            if (product.getDescription() != null && !product.getDescription().equals("")) {
                tvDesciptions.setText("" + product.getDescription());
            } else {
                tvDesciptions.setVisibility(View.GONE);
            }
        }
        tvQuantity.setText("" + quantity);
        if ("BRAND ALPHA".equals("BRAND BRAVO")) {
            tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
        }
        // Three cases are handled. A product whose price text is 0.00 and that has groups hides
        // its own price, so its total comes from options alone. A priced product without groups
        // gets a single synthetic option carrying the product price. A priced product with groups
        // shows its price and builds the group rows as well.
        if (product.getOptionGroups() != null) {
            // The test is on the price's string form, so only a value whose text is exactly 0.00
            // counts as free here. A value printed as 0 takes the priced branch and is shown and
            // stored in price.
            if (String.valueOf(product.getPrice()).equals("0.00") && product.getOptionGroups().size() > 0) {
                tvPrice.setVisibility(View.GONE);
                lnContainer.setVisibility(View.VISIBLE);
                getlinearChild(product);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, product.getPrice().doubleValue()));
                price = product.getPrice().doubleValue();
                if (product.getOptionGroups().size() < 1) {
                    isChooseOption = true;
                    lnContainer.setVisibility(View.GONE);
                    lnContainer2.setVisibility(View.GONE);
                    // The empty slot array lets totalPrice and createOrderItemOptions loop zero
                    // times. message is not built on this path, so onClick finds no prompt and
                    // goes straight to the store checks.
                    orderItemOption = new OrderItemOption();
                    Option option = new Option();
                    option.setPrice(product.getPrice());
                    orderItemOption.setOption(option);
                    arrOrderItemOptions = new OrderItemOption[0];
                } else {
                    lnContainer.setVisibility(View.VISIBLE);
                    lnContainer2.setVisibility(View.GONE);
                    getlinearChild(product);
                }
            }
        } else {
            // With no group list at all, arrOrderItemOptions, message, price2 and linears stay
            // null. totalPrice, onClick and the quantity handlers test those they use for null
            // before reading them.
            if (String.valueOf(product.getPrice()).equals("0.00")) {
                tvPrice.setVisibility(View.GONE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, product.getPrice().doubleValue()));
            }
        }
        // Runs last so that the button shows the starting total: product price times the initial
        // quantity of 1, with no options picked yet.
        setPriceTotal();
    }

    /**
     * Draws the nested option groups of a fetched option into linears[finalI], the container under
     * top-level group finalI. Each nested group gets a header, a prompt in messageChild and one
     * row per option with a radio or a checkbox. Picks go into arrOrderItemOptions2 tagged with
     * parentOption. Their parentOptionGroup is the top-level group passed in, so the sort in
     * totalPrice keeps them next to the group they hang under.
     */
    private void getlinearChild2(final Option parentOption, final OptionGroup parentOptionGroup, final int finalI) {
        // Clearing first means a later fetch for the same group replaces the earlier nested rows
        // instead of stacking them below.
        linears[finalI].removeAllViews();
        numChooseChild = new int[parentOption.getOptionGroups().size()];
        for (int i = 0; i < parentOption.getOptionGroups().size(); i++) {
            final OptionGroup optionGroup = (OptionGroup) parentOption.getOptionGroups().toArray()[i];
            // This local list shadows the options field, and the click handlers below close over
            // it, so each handler sees only its own nested group's options.
            final Collection<Option> options = optionGroup.getOptions();

            LinearLayout.LayoutParams parentLinear = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(parentLinear);

            LinearLayout.LayoutParams paramTextName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(activity);
            tv.setLayoutParams(paramTextName);
            // Nested headers use padding 30 and text size 16, against 10 and 20 for top-level
            // headers, so they read as part of the group above.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                tv.setText(getResources().getString(R.string.choose) + " " + optionGroup.getName2());
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                tv.setText(getResources().getString(R.string.choose) + " " + optionGroup.getName3());
            } else {
                tv.setText(getResources().getString(R.string.choose) + " " + optionGroup.getName1());
            }
            tv.setTextSize(16);
            tv.setPadding(30, 10, 10, 10);
            tv.setTextColor(activity.getResources().getColor(R.color.nameOption));
            tv.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));

            ll.addView(tv);
            linears[finalI].addView(ll);

            messageChildCopy = new ArrayList<>(messageChild);
            // While the first nested group is being built, prompts left from an earlier load under
            // the same top-level index are dropped. Only the newly loaded option's groups then
            // stay pending.
            for (int k = 0; k < parentOptionGroup.getOptions().size(); k++) {
                if (((OptionGroup) parentOption.getOptionGroups().toArray()[0]).getId().toString().equals(optionGroup.getId().toString())) {
                    for (int j = 0; j < messageChildCopy.size(); j++) {
                        String value = messageChildCopy.get(j);
                        // Only the final character is compared, so the match is on the last
                        // decimal digit of the top-level index appended below.
                        if (value.substring(value.length() - 1, value.length()).equals(String.valueOf(finalI))) {
                            messageChild.remove(value);
                        }
                    }
                }
            }

            // The prompt carries the top-level index as a suffix. For example, a group named Sauce
            // under top-level group 2 gives the please_choose text followed by " Sauce2". The
            // contains check stops a second build of the same group from adding a duplicate.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + optionGroup.getName2() + finalI)) {
                    messageChild.add(getResources().getString(R.string.please_choose) + " " + optionGroup.getName2() + finalI);
                }
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + optionGroup.getName3() + finalI)) {
                    messageChild.add(getResources().getString(R.string.please_choose) + " " + optionGroup.getName3() + finalI);
                }
            } else {
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + optionGroup.getName1() + finalI)) {
                    messageChild.add(getResources().getString(R.string.please_choose) + " " + optionGroup.getName1() + finalI);
                }
            }

            numChooseChild[i] = 0;

            // Each nested group has its own radio and checkbox lists, so the id matching in the
            // handlers compares only buttons of the same nested group, whose ids are their row
            // positions 0, 1, 2 and so on.
            final Collection<RadioButton> radios = new LinkedList<>();
            final Collection<CheckBox> checks = new LinkedList<>();

            for (int j = 0; j < options.size(); j++) {
                final Option option = (Option) options.toArray()[j];

                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linear.setMargins(30, 10, 10, 10);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(linear);
                // Row and radio share id j, so a click on either one can be matched against the
                // radio ids.
                layout.setId(j);

                int lineHeight = Util.dpAsPixels(activity, 1);
                LinearLayout.LayoutParams paramTextView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
                LinearLayout.LayoutParams paramTextView2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f);
                LinearLayout.LayoutParams paramRadio = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
                paramTextView2.setMargins(10, 0, 0, 0);
                paramLine.setMargins(10, 0, 10, 0);

                TextView tvOption = new TextView(activity);
                tvOption.setLayoutParams(paramTextView);
                if (activity.languageCountry.equals(menu.getLanguage2())) {
                    tvOption.setText("" + option.getName2());
                } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                    tvOption.setText("" + option.getName3());
                } else {
                    tvOption.setText("" + option.getName1());
                }
                tvOption.setTextSize(14);
                tvOption.setTextColor(activity.getResources().getColor(R.color.black));
                tvOption.setPadding(0, 0, 0, 5);
                // On a device whose default locale names its language in Arabic, the option name
                // is aligned to the end of its cell.
                if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                    tvOption.setGravity(Gravity.END);
                }

                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(paramTextView2);
                // A 0.00 price leaves the price cell empty rather than showing a zero amount.
                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, option.getPrice().doubleValue()));
                }
                tvPrice.setTextSize(14);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                tvPrice.setGravity(Gravity.END);

                // Only a group with maxChoice 1 and a non-zero minChoice is drawn with radios.
                // Every other group, including an optional single choice with minChoice 0, gets
                // checkboxes.
                if (optionGroup.getMaxChoice() == 1 && optionGroup.getMinChoice() != 0) {
                    final RadioButton radio = new AppCompatRadioButton(activity);
                    radio.setLayoutParams(paramRadio);
                    radio.setId(j);
                    radios.add(radio);
                    layout.addView(tvOption);
                    layout.addView(tvPrice);
                    layout.addView(radio);
                    radio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new OrderItemOption is built on every click. Once it is added it
                            // carries the parent option, so unticking that parent in getlinearChild
                            // removes it as well.
                            int id = v.getId();
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            // The loop visits every radio of this nested group. The one whose id
                            // matches the clicked view is checked, and its option is added with
                            // its parent option. Each other radio is unchecked, and entries for
                            // this group's other options are removed from arrOrderItemOptions2, so
                            // only one pick per nested radio group stays in the list.
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radioButton = (RadioButton) radios.toArray()[i];
                                if (radioButton.getId() == id) {
                                    radioButton.setChecked(true);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        price5.add(option.getPrice().doubleValue());
                                        double total = price;
                                        for (double p : price2) {
                                            total += p;
                                        }
                                        for (double p : price3) {
                                            total += p;
                                        }
                                        for (double p : price4) {
                                            total += p;
                                        }
                                        for (double p : price5) {
                                            total += p;
                                        }
                                    }
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        orderItemOption.setParentOption(parentOption);
                                        arrOrderItemOptions2.add(orderItemOption);
                                    }
                                    // Picking clears this nested group's prompt. The same language
                                    // choice that built the string is used here, so the two
                                    // strings match exactly.
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName2() + finalI);
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName3() + finalI);
                                    } else {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName1() + finalI);
                                    }
                                } else {
                                    radioButton.setChecked(false);
                                    price5.remove(option.getPrice().doubleValue());
                                    List<OrderItemOption> copy = new ArrayList<>(arrOrderItemOptions2);
                                    for (Option op : options) {
                                        if (!op.getId().toString().equals(option.getId().toString())) {
                                            for (OrderItemOption orderItemOpt : copy) {
                                                if (orderItemOpt.getOption().getId().toString().equals(op.getId().toString())) {
                                                    arrOrderItemOptions2.remove(orderItemOpt);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            setPriceTotal();
                        }
                    });
                    // Repeats the radio handler so that a tap anywhere on the row makes the same
                    // pick; a change to one body needs the same change in the other.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radioButton = (RadioButton) radios.toArray()[i];
                                if (radioButton.getId() == id) {
                                    radioButton.setChecked(true);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        price5.add(option.getPrice().doubleValue());
                                        double total = price;
                                        for (double p : price2) {
                                            total += p;
                                        }
                                        for (double p : price3) {
                                            total += p;
                                        }
                                        for (double p : price4) {
                                            total += p;
                                        }
                                        for (double p : price5) {
                                            total += p;
                                        }
                                    }
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        orderItemOption.setParentOption(parentOption);
                                        arrOrderItemOptions2.add(orderItemOption);
                                    }
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName2() + finalI);
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName3() + finalI);
                                    } else {
                                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName1() + finalI);
                                    }
                                } else {
                                    radioButton.setChecked(false);
                                    price5.remove(option.getPrice().doubleValue());
                                    List<OrderItemOption> copy = new ArrayList<>(arrOrderItemOptions2);
                                    for (Option op : options) {
                                        if (!op.getId().toString().equals(option.getId().toString())) {
                                            for (OrderItemOption orderItemOpt : copy) {
                                                if (orderItemOpt.getOption().getId().toString().equals(op.getId().toString())) {
                                                    arrOrderItemOptions2.remove(orderItemOpt);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            setPriceTotal();
                        }
                    });
                } else {
                    final CheckBox check = new AppCompatCheckBox(activity);
                    check.setLayoutParams(paramRadio);
                    checks.add(check);
                    layout.addView(tvOption);
                    layout.addView(tvPrice);
                    layout.addView(check);
                    // Checkbox-style nested groups drop their prompt as soon as a row is built, so
                    // they never hold back add to cart, whatever their minChoice.
                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName2() + finalI);
                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName3() + finalI);
                    } else {
                        messageChild.remove(getResources().getString(R.string.please_choose) + " " + optionGroup.getName1() + finalI);
                    }
                    // Removal passes a freshly built entry, so whether the earlier entry leaves
                    // arrOrderItemOptions2 depends on how OrderItemOption defines equality. The
                    // add side uses the same test through contains.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            int id = v.getId();
                            if (check.isChecked()) {
                                check.setChecked(false);
                                arrOrderItemOptions2.remove(orderItemOption);
                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.remove(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                    for (double p : price4) {
                                        total += p;
                                    }
                                }
                            } else {
                                check.setChecked(true);
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    orderItemOption.setParentOption(parentOption);
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.add(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                    for (double p : price4) {
                                        total += p;
                                    }
                                }
                            }
                            setPriceTotal();
                        }
                    });
                    // The checkbox has already toggled when this runs, so isChecked() is the new
                    // state. The row listener above reads the old state and flips the box itself.
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            // On tick the entry gets its parent option, so that unticking or
                            // replacing that parent can find it. The untick side passes a new
                            // entry to remove, as the row handler does.
                            if (check.isChecked()) {
                                check.setChecked(true);
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    orderItemOption.setParentOption(parentOption);
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.add(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                    for (double p : price4) {
                                        total += p;
                                    }
                                }
                            } else {
                                check.setChecked(false);
                                arrOrderItemOptions2.remove(orderItemOption);
                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.remove(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                    for (double p : price4) {
                                        total += p;
                                    }
                                }
                            }
                            setPriceTotal();
                        }
                    });
                }
                // A divider whose height comes from Util.dpAsPixels(activity, 1) follows every
                // option row.
                View line = new View(activity);
                line.setLayoutParams(paramLine);
                line.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));
                linears[finalI].addView(layout);
                linears[finalI].addView(line);
                if ("BRAND ALPHA".equals("BRAND CHARLIE")) {
                    Util.overrideFonts(activity, linears[finalI]);
                }
                if ("BRAND ALPHA".equals("BRAND DELTA")) {
                    Util.overrideFontsBodoni(activity, linears[finalI]);
                }
                if ("BRAND ALPHA".equals("BRAND ECHO")) {
                    Util.overrideFontsBaskerville(activity, linears[finalI]);
                }
            }
        }
    }

    /**
     * Builds the product's top-level option groups into lnContainer and sizes the shared per-group
     * arrays, which every handler indexes by group position. For each group it writes a header, a
     * starting prompt, one row per option with a radio or a checkbox, and the empty nested
     * container linears[i]. Handlers capture the position as finalI or finalI2, so each one
     * updates the slot, prompt, count and container of its own group.
     */
    private void getlinearChild(final Product product) {
        // All five arrays are sized to the group count before any row is built, because the
        // handlers created in this loop index into them.
        arrOrderItemOptions = new OrderItemOption[product.getOptionGroups().size()];
        message = new String[product.getOptionGroups().size()];
        numChoose = new int[product.getOptionGroups().size()];
        price2 = new double[product.getOptionGroups().size()];
        linears = new LinearLayout[product.getOptionGroups().size()];
        for (int i = 0; i < product.getOptionGroups().size(); i++) {
            price2[i] = 0;
            // Groups are read by position through toArray(), so slot i is the i-th group in the
            // collection's iteration order. The radio handlers look the same group up again by
            // that index.
            final OptionGroup parentOptionGroup = (OptionGroup) product.getOptionGroups().toArray()[i];
            parentOptions = parentOptionGroup.getOptions();

            LinearLayout.LayoutParams layoutLinears = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linears[i] = new LinearLayout(activity);
            linears[i].setOrientation(LinearLayout.VERTICAL);
            linears[i].setLayoutParams(layoutLinears);

            LinearLayout.LayoutParams parentLinear = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout ll = new LinearLayout(activity);
            ll.setLayoutParams(parentLinear);

            LinearLayout.LayoutParams paramTextName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(activity);
            tv.setLayoutParams(paramTextName);
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                tv.setText(getResources().getString(R.string.choose) + " " + parentOptionGroup.getName2());
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                tv.setText(getResources().getString(R.string.choose) + " " + parentOptionGroup.getName3());
            } else {
                tv.setText(getResources().getString(R.string.choose) + " " + parentOptionGroup.getName1());
            }
            tv.setTextSize(20);
            tv.setPadding(10, 10, 10, 10);
            tv.setTextColor(activity.getResources().getColor(R.color.nameOption));
            ll.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));

            // Every group starts with a please-choose message. A pick clears it, and checkbox
            // groups with minChoice 0 clear it at once.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                message[i] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                message[i] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
            } else {
                message[i] = getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
            }
            numChoose[i] = 0;

            ll.addView(tv);
            lnContainer.addView(ll);

            final Collection<RadioButton> radios = new LinkedList<>();
            final Collection<CheckBox> checks = new LinkedList<>();

            for (int j = 0; j < parentOptions.size(); j++) {
                final Option option = (Option) parentOptions.toArray()[j];

                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linear.setMargins(10, 10, 10, 10);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(linear);
                layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                layout.setId(j);

                int lineHeight = Util.dpAsPixels(activity, 1);
                LinearLayout.LayoutParams paramTextView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
                LinearLayout.LayoutParams paramTextView2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f);
                LinearLayout.LayoutParams paramRadio = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
                paramTextView2.setMargins(10, 0, 10, 0);
                paramLine.setMargins(10, 0, 10, 0);

                TextView tvOption = new TextView(activity);
                tvOption.setLayoutParams(paramTextView);
                tvOption.setPadding(0, 0, 0, 5);
                if (activity.languageCountry.equals(menu.getLanguage2())) {
                    tvOption.setText("" + option.getName2());
                } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                    tvOption.setText("" + option.getName3());
                } else {
                    tvOption.setText("" + option.getName1());
                }
                tvOption.setTextSize(16);
                tvOption.setTextColor(activity.getResources().getColor(R.color.black));

                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(paramTextView2);
                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, option.getPrice().doubleValue()));
                }
                tvPrice.setTextSize(16);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                tvPrice.setGravity(Gravity.END);

                // A group with maxChoice 1 and a non-zero minChoice becomes a required radio group
                // whose slot stays null until a pick. Any other group becomes a checkbox group
                // with a placeholder slot and counted ticks.
                if (parentOptionGroup.getMaxChoice() == 1 && parentOptionGroup.getMinChoice() != 0) {
                    final RadioButton radio = new AppCompatRadioButton(activity);
                    radio.setLayoutParams(paramRadio);
                    radio.setId(j);
                    radios.add(radio);
                    layout.addView(tvOption);
                    layout.addView(tvPrice);
                    layout.addView(radio);
                    final int finalJ = j;

                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[i] = "";
                        arrOrderItemOptions[i] = new OrderItemOption();
                    }

                    final Option parentOption = option;
                    final int finalI = i;
                    // The radio and its row share id j, so this handler and
                    // the row handler below both find the button by comparing v.getId() with each
                    // radio's id. The ids are only the position within this group, so matching is
                    // done only against this group's radios list.
                    radio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("ID = " + finalJ);
                            int id = v.getId();
                            // Checks the clicked radio and unchecks the rest of this group. For
                            // the picked radio it records the price in price2 and replaces the
                            // group's slot with a new entry.
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radioButton = (RadioButton) radios.toArray()[i];
                                if (radioButton.getId() == id) {
                                    radioButton.setChecked(true);
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        price2[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double p : price2) {
                                            total += p;
                                        }
                                        for (double p : price3) {
                                            total += p;
                                        }
                                        for (double p : price4) {
                                            total += p;
                                        }
                                        for (double p : price5) {
                                            total += p;
                                        }
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    // The previous slot value is passed to Util.removeChildOptions
                                    // together with arrOrderItemOptions2 before the slot is
                                    // overwritten, so that call still sees the pick being
                                    // replaced.
                                    Util.removeChildOptions(arrOrderItemOptions2, arrOrderItemOptions[finalI]);
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    // A slot is null only while a required single-choice group has
                                    // no pick, because checkbox groups get a placeholder.
                                    // isChooseOption stays true only when every slot is filled.
                                    for (OrderItemOption item : arrOrderItemOptions) {
                                        if (item == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }
                                    // When any checkbox group exists (isArrOrderItemOptions2),
                                    // at least one pick must also be held in
                                    // arrOrderItemOptions2.
                                    if (arrOrderItemOptions2.size() < 1 && isArrOrderItemOptions2) {
                                        isChooseOption = false;
                                    }
                                } else {
                                    radioButton.setChecked(false);
                                }
                            }
                            // After any radio pick, nested prompts tagged with this group's index
                            // are cleared because the nested groups of the previous pick no longer
                            // apply. A new fetch adds fresh prompts if the new option has groups
                            // of its own.
                            OptionGroup group = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                            parentOptions = group.getOptions();
                            messageChildCopy = new ArrayList<>(messageChild);
                            for (int k = 0; k < messageChildCopy.size(); k++) {
                                String value = messageChildCopy.get(k);
                                if (value.substring(value.length() - 1, value.length()).equals(String.valueOf(finalI))) {
                                    messageChild.remove(value);
                                }
                            }
                            setPriceTotal();
                            // An option flagged as having groups is fetched again by id to get
                            // those groups, and isRadio true clears this group's container first.
                            // An option without groups just clears the container, so nested rows
                            // from a previous pick disappear.
                            if (parentOption.getHasOptionGroups()) {
                                findOptionById(parentOption.getId(), parentOptionGroup, finalI, true);
                            } else {
                                linears[finalI].removeAllViews();
                            }
                        }
                    });
                    // Mirrors the radio handler so that a tap anywhere on the row selects the
                    // option; a change to one body needs the same change in the other.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            for (int i = 0; i < radios.size(); i++) {
                                RadioButton radioButton = (RadioButton) radios.toArray()[i];
                                if (radioButton.getId() == id) {
                                    radioButton.setChecked(true);
                                    if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                        price2[finalI] = parentOption.getPrice().doubleValue();
                                        double total = price;
                                        for (double p : price2) {
                                            total += p;
                                        }
                                        for (double p : price3) {
                                            total += p;
                                        }
                                        for (double p : price4) {
                                            total += p;
                                        }
                                        for (double p : price5) {
                                            total += p;
                                        }
                                    }
                                    orderItemOption = new OrderItemOption();
                                    orderItemOption.setOption(parentOption);
                                    orderItemOption.setParentOptionGroup(parentOptionGroup);
                                    Util.removeChildOptions(arrOrderItemOptions2, arrOrderItemOptions[finalI]);
                                    arrOrderItemOptions[finalI] = orderItemOption;
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    for (OrderItemOption item : arrOrderItemOptions) {
                                        if (item == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }
                                    if (arrOrderItemOptions2.size() < 1 && isArrOrderItemOptions2) {
                                        isChooseOption = false;
                                    }
                                } else {
                                    radioButton.setChecked(false);
                                }
                            }
                            OptionGroup group = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                            parentOptions = group.getOptions();
                            messageChildCopy = new ArrayList<>(messageChild);
                            for (int k = 0; k < messageChildCopy.size(); k++) {
                                String value = messageChildCopy.get(k);
                                if (value.substring(value.length() - 1, value.length()).equals(String.valueOf(finalI))) {
                                    messageChild.remove(value);
                                }
                            }
                            setPriceTotal();
                            if (parentOption.getHasOptionGroups()) {
                                findOptionById(parentOption.getId(), parentOptionGroup, finalI, true);
                            } else {
                                linears[finalI].removeAllViews();
                            }
                        }
                    });
                } else {
                    // The group's limits are captured as finals so that each tick and untick can
                    // test the running count numChoose[finalI2] against them.
                    final int maxChoose = parentOptionGroup.getMaxChoice();
                    final int minChoose = parentOptionGroup.getMinChoice();
                    // The placeholder slot keeps the group from counting as missing in the null
                    // checks. Its null option keeps it out of the totals and the saved options.
                    arrOrderItemOptions[i] = new OrderItemOption();

                    isArrOrderItemOptions2 = true;
                    final Option parentOption = option;
                    final CheckBox check = new AppCompatCheckBox(activity);
                    check.setLayoutParams(paramRadio);
                    checks.add(check);
                    layout.addView(tvOption);
                    layout.addView(tvPrice);
                    layout.addView(check);
                    if (parentOptionGroup.getMinChoice() == 0) {
                        message[i] = "";
                        arrOrderItemOptions[i] = new OrderItemOption();
                    }
                    final int finalI2 = i;
                    // Worked example for a group with minChoice 2 and maxChoice 3. The first tick
                    // sets numChoose to 1 and the prompt to the min_choose text with 2. The second
                    // tick leaves the prompt empty. A fourth tick gives 4 and the max_choose text
                    // with 3, and unticking back to 3 clears it again.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            if (!check.isChecked()) {
                                check.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                    for (double p : price4) {
                                        total += p;
                                    }
                                }
                                // The prompt is cleared first and reset below only when the new
                                // count is out of range, so a count within the limits leaves the
                                // group satisfied.
                                isChooseOption = true;
                                message[finalI2] = "";

                                numChoose[finalI2] = numChoose[finalI2] + 1;
                                if (numChoose[finalI2] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName1();
                                    }
                                } else if (numChoose[finalI2] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                                // Top-level checkbox entries carry no parent option. The nested
                                // entries under this option are found instead by their parent
                                // option's id when this box is unticked.
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                for (OrderItemOption item : arrOrderItemOptions) {
                                    if (item == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                // isRadio false keeps the container's current rows until the fetch
                                // returns. getlinearChild2 then clears and rebuilds it, so only
                                // the most recently ticked option with groups is shown under this
                                // group.
                                if (parentOption.getHasOptionGroups()) {
                                    findOptionById(parentOption.getId(), parentOptionGroup, finalI2, false);
                                }
                            } else {
                                check.setChecked(false);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.remove(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                    for (double p : price4) {
                                        total += p;
                                    }
                                }
                                // Nested rows and prompts are removed only when the unticked
                                // option is the one whose nested groups are on screen. Unticking
                                // another option of the group leaves them as they are.
                                if (parentOptionIdCheckBox == parentOption.getId()) {
                                    linears[finalI2].removeAllViews();
                                    messageChildCopy = new ArrayList<>(messageChild);
                                    for (int i = 0; i < messageChildCopy.size(); i++) {
                                        String value = messageChildCopy.get(i);
                                        if (value.substring(value.length() - 1, value.length()).equals(String.valueOf(finalI2))) {
                                            messageChild.remove(value);
                                        }
                                    }
                                }
                                numChoose[finalI2] = numChoose[finalI2] - 1;
                                arrOrderItemOptions2.remove(orderItemOption);
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                // Iterates a copy so that entries can be removed from
                                // arrOrderItemOptions2 during the scan. Every entry whose parent
                                // option id equals the unticked option's id is dropped, which
                                // takes that option's nested picks out of the order.
                                Collection<OrderItemOption> arrOrderItemOptions2Copy = new LinkedList<>();
                                arrOrderItemOptions2Copy.addAll(arrOrderItemOptions2);
                                for (int i = 0; i < arrOrderItemOptions2Copy.size(); i++) {
                                    OrderItemOption value = (OrderItemOption) arrOrderItemOptions2Copy.toArray()[i];
                                    if (value.getOption() != null && value.getParentOption() != null && value.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                                        arrOrderItemOptions2.remove(value);
                                    }
                                }
                                // The prompt is recomputed from the new count. Zero gives
                                // please_choose for a required group and nothing for an optional
                                // one, and a count within minChoice and maxChoice clears it.
                                // Otherwise the min or max text is shown. For minChoice 1 and
                                // maxChoice 2, unticking from 1 to 0 brings back please_choose.
                                if (numChoose[finalI2] == 0) {
                                    if (minChoose != 0) {
                                        if (activity.languageCountry.equals(menu.getLanguage2())) {
                                            message[finalI2] = getResources().getString(R.string.please_choose)
                                                    + " " + parentOptionGroup.getName2();
                                        } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                            message[finalI2] = getResources().getString(R.string.please_choose)
                                                    + " " + parentOptionGroup.getName3();
                                        } else {
                                            message[finalI2] = getResources().getString(R.string.please_choose)
                                                    + " " + parentOptionGroup.getName1();
                                        }
                                    } else {
                                        message[finalI2] = "";
                                    }
                                } else if (numChoose[finalI2] <= maxChoose && numChoose[finalI2] >= minChoose) {
                                    message[finalI2] = "";
                                } else if (numChoose[finalI2] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName1();
                                    }
                                } else if (numChoose[finalI2] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                            }
                            setPriceTotal();
                        }
                    });
                    // The checkbox toggles itself before its own click listener runs, so
                    // isChecked() here already gives the new state and setChecked only repeats it.
                    // The row listener above reads the old state and flips the box itself. That
                    // is why the two listeners test opposite conditions for the same action.
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(parentOption);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            // Apart from the state test, the steps match the row handler: count,
                            // prompt, entry in arrOrderItemOptions2, fetching nested groups on
                            // tick, and removing nested entries on untick.
                            if (check.isChecked()) {
                                check.setChecked(true);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.add(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                }
                                isChooseOption = true;
                                message[finalI2] = "";

                                numChoose[finalI2] = numChoose[finalI2] + 1;
                                if (numChoose[finalI2] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName1();
                                    }
                                } else if (numChoose[finalI2] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    arrOrderItemOptions2.add(orderItemOption);
                                }
                                for (OrderItemOption item : arrOrderItemOptions) {
                                    if (item == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                if (parentOption.getHasOptionGroups()) {
                                    findOptionById(parentOption.getId(), parentOptionGroup, finalI2, false);
                                }
                            } else {
                                check.setChecked(false);
                                if (!String.valueOf(parentOption.getPrice()).equals("0.00")) {
                                    price3.remove(parentOption.getPrice().doubleValue());
                                    double total = price;
                                    for (double p : price2) {
                                        total += p;
                                    }
                                    for (double p : price3) {
                                        total += p;
                                    }
                                }
                                if (parentOptionIdCheckBox == parentOption.getId()) {
                                    linears[finalI2].removeAllViews();
                                    messageChildCopy = new ArrayList<>(messageChild);
                                    for (int i = 0; i < messageChildCopy.size(); i++) {
                                        String value = messageChildCopy.get(i);
                                        if (value.substring(value.length() - 1, value.length()).equals(String.valueOf(finalI2))) {
                                            messageChild.remove(value);
                                        }
                                    }
                                }
                                numChoose[finalI2] = numChoose[finalI2] - 1;
                                arrOrderItemOptions2.remove(orderItemOption);
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                Collection<OrderItemOption> arrOrderItemOptions2Copy = new LinkedList<>();
                                arrOrderItemOptions2Copy.addAll(arrOrderItemOptions2);
                                for (int i = 0; i < arrOrderItemOptions2Copy.size(); i++) {
                                    OrderItemOption value = (OrderItemOption) arrOrderItemOptions2Copy.toArray()[i];
                                    if (value.getOption() != null && value.getParentOption() != null && value.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                                        arrOrderItemOptions2.remove(value);
                                    }
                                }
                                if (numChoose[finalI2] == 0) {
                                    if (minChoose != 0) {
                                        if (activity.languageCountry.equals(menu.getLanguage2())) {
                                            message[finalI2] = getResources().getString(R.string.please_choose)
                                                    + " " + parentOptionGroup.getName2();
                                        } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                            message[finalI2] = getResources().getString(R.string.please_choose)
                                                    + " " + parentOptionGroup.getName3();
                                        } else {
                                            message[finalI2] = getResources().getString(R.string.please_choose)
                                                    + " " + parentOptionGroup.getName1();
                                        }
                                    } else {
                                        message[finalI2] = "";
                                    }
                                } else if (numChoose[finalI2] <= maxChoose && numChoose[finalI2] >= minChoose) {
                                    message[finalI2] = "";
                                } else if (numChoose[finalI2] < minChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.min_choose) + " "
                                                + minChoose + " " + parentOptionGroup.getName1();
                                    }
                                } else if (numChoose[finalI2] > maxChoose) {
                                    isChooseOption = false;
                                    if (activity.languageCountry.equals(menu.getLanguage2())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName2();
                                    } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI2] = getResources().getString(R.string.max_choose) + " "
                                                + maxChoose + " " + parentOptionGroup.getName1();
                                    }
                                }
                            }
                            setPriceTotal();
                        }
                    });
                }
                // Row and divider go to the end of lnContainer; then linears[i] is detached and
                // appended again so that it sits after the group's latest row. For a group with
                // three options the final order is header, row 0, line, row 1, line, row 2, line,
                // nested container. ViewGroup.addView throws for a child that already has a
                // parent, which is why the container is removed first.
                View line = new View(activity);
                line.setLayoutParams(paramLine);
                line.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));
                lnContainer.addView(layout);
                lnContainer.addView(line);
                if (linears[i].getParent() != null) {
                    ((ViewGroup) linears[i].getParent()).removeView(linears[i]);
                }
                lnContainer.addView(linears[i]);
                if ("BRAND ALPHA".equals("BRAND CHARLIE")) {
                    Util.overrideFonts(activity, lnContainer);
                }
                if ("BRAND ALPHA".equals("BRAND DELTA")) {
                    Util.overrideFontsBodoni(activity, lnContainer);
                }
                if ("BRAND ALPHA".equals("BRAND ECHO")) {
                    Util.overrideFontsBaskerville(activity, lnContainer);
                }
            }
        }
    }

    /**
     * Fetches the full option by id on a background thread through OptionService with a new
     * RestTemplate, blocking the screen with a progress dialog until the reply. On success with
     * nested groups it records the option as the one on display and draws its groups under
     * top-level group finalI. When doInBackground returns null after any exception, an error toast
     * is shown.
     */
    private void findOptionById(final int id, final OptionGroup parentOptionGroup, final int finalI, final boolean isRadio) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        OptionService optionService = new OptionService();
        optionService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Option> task = new AsyncTask<Void, Void, Option>() {
            @Override
            protected Option doInBackground(Void... params) {
                try {
                    return optionService.findOptionByID(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Runs on the main thread, so views can be changed here. isRadio only decides whether
            // the container is also cleared when the fetched option has no groups, because
            // getlinearChild2 clears it anyway when it draws.
            protected void onPostExecute(Option option) {
                if (option != null) {
                    if (isRadio) {
                        linears[finalI].removeAllViews();
                    }
                    mProgressBar.cancel();
                    if (option != null
                            && option.getOptionGroups() != null
                            && option.getOptionGroups().size() > 0) {
                        // The id is recorded here, and only when the fetched option has groups,
                        // which is what lets the untick handlers know whose nested rows are on
                        // screen.
                        parentOptionIdCheckBox = option.getId();
                        options = new LinkedList<>();
                        // lnContainer2 is emptied, but the nested rows go into linears[finalI],
                        // not into it.
                        lnContainer2.removeAllViews();
                        getlinearChild2(option, parentOptionGroup, finalI);
                        positionOpition = finalI;
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Looks up every view used later and wires the fixed buttons to this fragment's onClick. It
     * must run after activity is set, since it reads colors from it, and before anything writes to
     * these views. The title uses product.getName(), while the body name follows the menu
     * language.
     */
    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        tv.setText("" + product.getName());
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBasket = (ImageView) view.findViewById(R.id.img_basket);
        imgProduct = (ImageView) view.findViewById(R.id.img_product);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvDesciptions = (TextView) view.findViewById(R.id.tv_description);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
        imgMinus = (ImageView) view.findViewById(R.id.img_minus);
        imgPlus = (ImageView) view.findViewById(R.id.img_plus);
        lnQuantity = (LinearLayout) view.findViewById(R.id.ln_quantity);
        edtInstructions = (EditText) view.findViewById(R.id.edt_instruction);
        lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        lnContainer2 = (LinearLayout) view.findViewById(R.id.ln_container2);
        btnAddToCart = (Button) view.findViewById(R.id.btn_add_to_cart);
        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The negated list contains the very literal it is compared against, so the test is false
        // and the chat button stays visible. A tap on it opens the chat activity.
        if (!("BRAND ALPHA".equals("BRAND FOXTROT") || "BRAND ALPHA".equals("BRAND GOLF") || "BRAND ALPHA".equals("BRAND HOTEL")
                || "BRAND ALPHA".equals("BRAND INDIA") || "BRAND ALPHA".equals("BRAND ALPHA") || "BRAND ALPHA".equals("BRAND JULIETT")
                || "BRAND ALPHA".equals("BRAND KILO") || "BRAND ALPHA".equals("BRAND LIMA") || "BRAND ALPHA".equals("BRAND MIKE"))) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        if ("BRAND ALPHA".equals("BRAND CHARLIE")) {
            Util.overrideFonts(activity, view);
        }
        if ("BRAND ALPHA".equals("BRAND DELTA")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("BRAND ALPHA".equals("BRAND ECHO")) {
            Util.overrideFontsBaskerville(activity, view);
        }
    }

    /**
     * Dispatches by comparing the clicked view with the fixed fields. Add to cart is checked in
     * order: first any top-level prompt, then any nested prompt, and only when none is pending the
     * store and opening checks that end in addBasket or in a dialog asking to clear the basket.
     */
    @Override
    public void onClick(View v) {
        boolean isServiceLater = false;
        if (v == imgBack) {
            dismiss();
        } else if (v == lnBasket) {
            // BasketDialog receives activity.orderItems and is shown through this fragment's child
            // fragment manager, so it appears above this dialog.
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        } else if (v == imgMinus) {
            // The minus button does nothing at quantity 1, so an item is never added with quantity
            // 0.
            if (quantity > 1) {
                quantity -= 1;
                tvQuantity.setText("" + quantity);
                if ("BRAND ALPHA".equals("BRAND BRAVO")) {
                    tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
                }
                double total = price;
                if (price2 != null) {
                    for (double p : price2) {
                        total += p;
                    }
                }
                for (double p : price4) {
                    total += p;
                }
                setPriceTotal();
            }
        } else if (v == imgPlus) {
            // No upper limit is applied to the quantity.
            quantity += 1;
            tvQuantity.setText("" + quantity);
            if ("BRAND ALPHA".equals("BRAND BRAVO")) {
                tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
            }
            double total = price;
            if (price2 != null) {
                for (double p : price2) {
                    total += p;
                }
            }
            for (double p : price4) {
                total += p;
            }
            // setPriceTotal recomputes from the current quantity, so quantity 3 with a 4.00
            // product and one 1.00 option shows 12.00 + 3.00 = 15.00.
            setPriceTotal();
        } else if (v == btnAddToCart) {
            String mMessage = "";
            String messageChoose = "";
            // message is null for products without groups, hence the check. Its first non-empty
            // entry wins over any nested prompt.
            if (message != null) {
                for (String s : message) {
                    if (!s.equals("")) {
                        mMessage = s;
                        break;
                    }
                }
            }
            if (messageChild != null) {
                for (String s : messageChild) {
                    if (!s.equals("")) {
                        // The last character is the top-level index added in getlinearChild2. It is cut off so
                        // the toast shows only the prompt text. Exactly one character is removed,
                        // which matches the single-character test used when prompts are cleared.
                        messageChoose = s.substring(0, s.length() - 1);
                        break;
                    }
                }
            }
            if (!mMessage.equals("")) {
                Toast.makeText(activity, mMessage, Toast.LENGTH_LONG).show();
            } else if (!messageChoose.equals("")) {
                Toast.makeText(activity, messageChoose, Toast.LENGTH_LONG).show();
            } else {
                // For a grocery-portal company the basket is tied to the activity's current
                // branch, and otherwise to the menu's branch. The item can go ahead when no branch
                // is recorded yet (-1), when the branch matches, or when the basket is empty. A
                // different branch with a non-empty basket asks whether to clear the basket first.
                if (activity.company.getCompanyType().equals("GROCERYPORTAL")) {
                    if (activity.branchId == -1
                            || activity.branchId == activity.branch.getId()
                            || activity.orderItems.size() == 0) {
                        checkBranchOpen(activity.branch);
                    } else {
                        showDialogChangeStore();
                    }
                } else {
                    if (activity.branchId == -1
                            || activity.branchId == menu.getBranchId()
                            || activity.orderItems.size() == 0) {
                        // Any active service of the branch with pre-ordering lets the item be
                        // added at once, without asking the server whether the branch is open now.
                        for (Service service : activity.branch.getServices()) {
                            if (service.isActive() && service.getHasPreOrdering()) {
                                isServiceLater = true;
                            }
                        }
                        if ("BRAND ALPHA".equals("BRAND NOVEMBER") || isServiceLater) {
                            addBasket();
                        } else {
                            checkBranchOpen(activity.branch);
                        }
                    } else {
                        showDialogChangeStore();
                    }
                }
            }
        }
    }

    /**
     * Decides from the fetched services whether the branch accepts the item. An active service
     * serving now is enough, and so is an active pre-ordering service that is serving now or has
     * pre-order settings. Both flags lead to addBasket, so the only outcome that differs is having
     * neither, which shows the shop-closed toast. An empty collection takes that closed path.
     */
    private void setOpenStatuses(Collection<Service> services) {
        boolean isAlwaysOpened = false;
        boolean isSomeTimeOpend = false;
        for (Service service : services) {
            if (service.isActive()) {
                if (service.isServingNow()) isAlwaysOpened = true;
                if (service.getHasPreOrdering() && (service.getHasPreOrderSettings() || service.isServingNow())) {
                    isSomeTimeOpend = true;
                }
            }
        }
        if (isAlwaysOpened) {
            addBasket();
        } else if (isSomeTimeOpend) {
            addBasket();
        } else {
            Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks ServiceService on a background thread for the branch's services, passing its id and
     * time zone with the fixed arguments 0, 10 and null, then hands the result to setOpenStatuses.
     * Any exception yields null and an error toast, so nothing is added when the request fails.
     */
    private void checkBranchOpen(final Branch branch) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        ServiceService serviceService = new ServiceService();
        serviceService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Collection<Service>> task = new AsyncTask<Void, Void, Collection<Service>>() {
            @Override
            protected Collection<Service> doInBackground(Void... params) {
                try {
                    return serviceService.findServices(0, 10, branch.getId(), null, branch.getTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onPostExecute(Collection<Service> services) {
                if (services != null) {
                    mProgressBar.cancel();
                    setOpenStatuses(services);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Relabels the add button from totalPrice(). A non-zero total is appended in the company's
     * currency format. A zero total, such as a free product with nothing picked yet, leaves the
     * plain label.
     */
    private void setPriceTotal() {
        if (totalPrice() != 0.0d) {
            btnAddToCart.setText(activity.getResources().getString(R.string.add_to_cart)
                    + " (" + Util.convertStringCurrencyFomatter(activity, activity.company, totalPrice()) + ")");
        } else {
            btnAddToCart.setText(activity.getResources().getString(R.string.add_to_cart));
        }
    }

    /**
     * Prices the current selection by building a throwaway OrderItem, so the orderItem field is
     * not changed. It gathers the filled slots and arrOrderItemOptions2, sorts them by parent
     * group id, and adds product price times quantity plus each option price times quantity. A
     * 0.00 product with a 3.50 radio pick and a 1.00 ticked box at quantity 2 gives 0 + 7.00 +
     * 2.00 = 9.00.
     */
    private double totalPrice() {
        OrderItem orderItem = new OrderItem();
        orderItem.setOrderItemId(generateRandomString());
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions(edtInstructions.getText().toString());
        orderItem.setQuantity(quantity);
        Collection<OrderItemOption> listOrderItemOptions = new LinkedList<OrderItemOption>();
        if (arrOrderItemOptions != null) {
            for (int i = 0; i < arrOrderItemOptions.length; i++) {
                // Placeholder slots of checkbox groups have no option, and the slots of unpicked
                // radio groups are null, so only real picks are priced.
                if (arrOrderItemOptions[i] != null && arrOrderItemOptions[i].getOption() != null) {
                    listOrderItemOptions.add(arrOrderItemOptions[i]);
                }
            }
        }
        listOrderItemOptions.addAll(arrOrderItemOptions2);
        // A pairwise exchange sort: for each position i, every later entry is compared and swapped
        // in when its group id is smaller, which leaves the parentOptionGroup ids ascending. The
        // comparison needs a parentOptionGroup on every entry, and the handlers set one before
        // storing. The cast to LinkedList holds because the list is created as one above.
        for (int i = 0; i < listOrderItemOptions.size(); i++) {
            int i2 = i + 1;
            while (i2 <= listOrderItemOptions.size() - 1) {
                OrderItemOption first = (OrderItemOption) listOrderItemOptions.toArray()[i];
                OrderItemOption second = (OrderItemOption) listOrderItemOptions.toArray()[i2];
                if (first.getParentOptionGroup().getId() > second.getParentOptionGroup().getId()) {
                    Collections.swap((LinkedList) listOrderItemOptions, i, i2);
                }
                i2++;
            }
        }
        orderItem.setOrderItemOptions(listOrderItemOptions);
        double total = 0.0d + (orderItem.getProduct().getPrice().doubleValue() * ((double) orderItem.getQuantity()));
        for (int i3 = 0; i3 < orderItem.getOrderItemOptions().size(); i3++) {
            OrderItemOption itemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[i3];
            if (itemOption.getOption() != null) {
                total += itemOption.getOption().getPrice().doubleValue() * ((double) orderItem.getQuantity());
            } else {
                total += orderItem.getProduct().getPrice().doubleValue() * ((double) orderItem.getQuantity());
            }
        }
        return total;
    }

    /**
     * Records the current branch and menu on the activity so that later items are checked against
     * them. It then fills the orderItem field with a random id, the instructions, the quantity and
     * the sorted options, and passes it to activity.addBasket. Finally it notifies the instance
     * from AddItemListener.getIntance() and closes the dialog.
     */
    private void addBasket() {
        activity.branchId = activity.branch.getId();
        activity.menuId = menu.getId();
        orderItem.setOrderItemId(generateRandomString());
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions(edtInstructions.getText().toString());
        orderItem.setQuantity(quantity);
        orderItem.setOrderItemOptions(createOrderItemOptions(orderItem));
        // Each entry whose price text is not 0.00 overwrites purchaseSubTotal, so the value kept
        // is that of the last such entry in group-id order. With no options, or only 0.00 options,
        // this loop does not set it.
        for (int i = 0; i < orderItem.getOrderItemOptions().size(); i++) {
            OrderItemOption itemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[i];
            if (itemOption.getOption() != null) {
                if (!String.valueOf(itemOption.getOption().getPrice()).equals("0.00")
                        && itemOption.getOption().getPrice() != null) {
                    orderItem.setPurchaseSubTotal(java.math.BigDecimal.valueOf(itemOption.getOption().getPrice().doubleValue()));
                }
            } else {
                if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00")
                        && orderItem.getProduct().getPrice() != null) {
                    orderItem.setPurchaseSubTotal(java.math.BigDecimal.valueOf(orderItem.getProduct().getPrice().doubleValue()));
                }
            }
        }
        activity.addBasket(orderItem);
        Toast.makeText(activity, activity.getResources().getString(R.string.add_complete), Toast.LENGTH_LONG).show();
        AddItemListener.getIntance().setBasket();
        dismiss();
    }

    private void showDialogChangeStore() {
        // Asks before mixing stores. OK empties the whole basket through activity.clearAllBasket()
        // and then runs the open check, which adds the item if the branch is open. Cancel only
        // closes the alert and leaves this dialog and the basket as they are. setCancelable(false)
        // means one of the two buttons must be pressed.
        final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity);
        alertDialog.setMessage(getResources().getString(R.string.change_store))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        activity.clearAllBasket();
                        checkBranchOpen(activity.branch);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Builds an 8-character id from lowercase letters and digits, 36 choices per character, using
     * java.util.Random. That gives about 2.8 × 10^12 combinations, and the result is not checked
     * against existing ids.
     */
    private String generateRandomString() {
        final String DATA_TO_RANDOMIZE = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random randomGenerator = new Random();
        StringBuilder randStr = new StringBuilder(8);
        for (int i = 0; i < 8; i++)
            randStr.append(DATA_TO_RANDOMIZE.charAt(randomGenerator.nextInt(DATA_TO_RANDOMIZE.length())));
        return randStr.toString();
    }

    /**
     * Collects the same entries as totalPrice in the same group-id order and keeps the result in
     * the orderItemOptions field. It stamps each entry with quantity 1 and a purchaseSubTotal
     * equal to the product price, not the option price, so for a 6.00 product with two picks both
     * entries get 6.00. The entries are the same objects held in the slots and in
     * arrOrderItemOptions2, so they carry these values afterwards as well.
     */
    private Collection<OrderItemOption> createOrderItemOptions(OrderItem orderItem) {
        Collection<OrderItemOption> listOptions = new LinkedList<>();

        Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
        if (arrOrderItemOptions != null) {
            for (int i = 0; i < arrOrderItemOptions.length; i++) {
                if (arrOrderItemOptions[i] != null && arrOrderItemOptions[i].getOption() != null) {
                    orderItemOptions.add(arrOrderItemOptions[i]);
                }
            }
        }
        for (OrderItemOption orderItemOption : arrOrderItemOptions2) {
            orderItemOptions.add(orderItemOption);
        }
        for (int i = 0; i < orderItemOptions.size(); i++) {
            int i2 = i + 1;
            while (i2 <= orderItemOptions.size() - 1) {
                OrderItemOption first = (OrderItemOption) orderItemOptions.toArray()[i];
                OrderItemOption second = (OrderItemOption) orderItemOptions.toArray()[i2];
                if (first.getParentOptionGroup().getId() > second.getParentOptionGroup().getId()) {
                    Collections.swap((LinkedList) orderItemOptions, i, i2);
                }
                i2++;
            }
        }
        this.orderItemOptions = orderItemOptions;
        for (int i = 0; i < orderItemOptions.size(); i++) {
            OrderItemOption itemOption = (OrderItemOption) orderItemOptions.toArray()[i];
            itemOption.setQuantity(1);
            itemOption.setPurchaseSubTotal(java.math.BigDecimal.valueOf(orderItem.getProduct().getPrice().doubleValue()));
            listOptions.add(itemOption);
        }
        return listOptions;
    }
}
