/*
 * Lets the user edit one line already in the basket (quantity, instructions and option choices),
 * then writes it back through the host activity or removes it. onCreateView runs init, which loads
 * the line's saved quantity, instructions and price. It then runs setBasket for the basket summary
 * and getItem, which shows the product and builds the option rows through getlinearChild. Saved
 * options are pre-checked, and picking an option that has its own groups fetches it with
 * findOptionById, whose callback draws those groups with getlinearChild2. Choices live in
 * arrOrderItemOptions, arrOrderItemOptions2 and the price lists, prompts in message and
 * messageChild, and the update button checks these before addBasket saves.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * Fragment dialog that is its own click listener for back, basket summary, minus, plus and update.
 * Option rows get anonymous listeners that change the shared selection fields, so every handler
 * has to keep arrOrderItemOptions, arrOrderItemOptions2, message and messageChild in step with
 * what is checked on screen.
 */
public class UpdateBasketDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreateView. The dialog reads its basket list, its language index (2
     * and 3 pick the second and third name fields, any other value the first), its company for
     * currency formatting and its branch for the open check. The cast throws if the dialog is
     * shown over another activity type.
     */
    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private ImageView imgProduct;
    private TextView tvName;
    private TextView tvDesciptions;
    private TextView tvQuantity;
    private TextView tvBasket;
    private TextView tvAmountBasket;
    private TextView tvPrice;
    private EditText edtInstructions;
    private Button btnAddToCart;
    private ImageView imgBasket;
    private ImageView imgMinus;
    private ImageView imgPlus;
    private LinearLayout lnBasket;
    private LinearLayout lnQuantity;
    private LinearLayout lnContainer;
    private LinearLayout lnContainer2;
    /**
     * Shared wait dialog. Each option fetch started by a click and each branch check creates a new
     * one here, and the callbacks cancel whatever this field holds when they finish. Fetches
     * started while pre-checking saved options create none, so their callbacks find either null or
     * an earlier dialog.
     */
    private ProgressDialog mProgressBar;

    private Product product;

    /**
     * The basket line being edited. init and getItem read its product, quantity and instructions,
     * and both option builders match its saved options by id to pre-check rows. addBasket writes
     * the new values into this same object before passing it to the activity.
     */
    private OrderItem orderItem;
    /**
     * Index of this line in activity.orderItems. addBasket hands it to updateBasket, and a
     * quantity of 0 uses it to pick the element to remove, so it must still point at this line
     * when the button is pressed.
     */
    private int position;
    /**
     * Starts at 1, but init replaces it with the saved quantity. The minus button can lower it to
     * 0, which makes the update button remove the line instead of saving it. It is also the
     * multiplier in each saved option's subtotal.
     */
    private int quantity = 1;
    /**
     * Holds the last list built by createOrderItemOptions, which replaces it on each save.
     */
    private Collection<OrderItemOption> orderItemOptions = new LinkedList<>();
    /**
     * Choices that are not a top-level single choice: ticks in multi-choice top-level groups and
     * every choice in a child group. setPriceTotal and createOrderItemOptions merge it with the
     * filled slots of arrOrderItemOptions. contains and remove are called with freshly built
     * objects, so they match stored entries only when OrderItemOption.equals compares contents.
     */
    private Collection<OrderItemOption> arrOrderItemOptions2 = new LinkedList<>();
    /**
     * Receives every choice added to arrOrderItemOptions2. Radio clicks in a child group search it
     * to find sibling choices to drop from arrOrderItemOptions2. Those removals leave this list
     * unchanged, so earlier picks can still be found here.
     */
    private Collection<OrderItemOption> arrOrderItemOptionsChild = new LinkedList<>();
    private boolean isArrOrderItemOptions2 = false;
    /**
     * Scratch holder rebuilt on every selection event and preload match. The code fills it with
     * the option and its group, then stores it into the slot array or the collections. Listeners
     * reassign this field, so its value only means something inside the handler that set it.
     */
    private OrderItemOption orderItemOption = new OrderItemOption();
    /**
     * One slot per top-level group, in the order of product.getOptionGroups(). A single-choice
     * group stores its chosen option here, while checkbox groups hold an empty OrderItemOption
     * with no option. null marks a single-choice group with nothing picked yet. getItem sets a
     * zero-length array when the group list is empty, and the field stays null when the product
     * has no group list.
     */
    private OrderItemOption[] arrOrderItemOptions;
    /**
     * Validation text per top-level group, indexed like arrOrderItemOptions. An empty string means
     * the group is satisfied; otherwise it holds a please-choose, minimum or maximum prompt. The
     * update button shows the first non-empty entry and saves nothing.
     */
    private String[] message;
    /**
     * Number of ticked checkboxes per top-level group. The checkbox handlers raise and lower it
     * and compare it with the group's minimum and maximum to set message.
     */
    private int[] numChoose;
    /**
     * Reallocated with one zero entry per child group each time getlinearChild2 runs.
     */
    private int[] numChooseChild;
    private boolean isChooseOption = false;
    /**
     * Options of the top-level group being drawn. Click handlers reset it to the clicked group's
     * options.
     */
    private Collection<Option> parentOptions;
    /**
     * One vertical container per top-level group, kept after that group's option rows in
     * lnContainer. It receives the child groups of the option picked in that group, and it is
     * emptied when a single choice changes to an option without children.
     */
    private LinearLayout[] linears;
    private int positionOpition = -1;
    /**
     * Prompts for child groups that still need a choice. Each text ends with the index of its
     * top-level group, so removing every prompt whose last character equals that index clears one
     * whole group. Only the last character is compared, which keeps indices 0 to 9 apart. The
     * update button shows the first prompt with that character cut off.
     */
    private ArrayList<String> messageChild = new ArrayList<>();
    /**
     * Snapshot of messageChild taken before prompts are removed, so each loop iterates a list that
     * is not being changed.
     */
    private ArrayList<String> messageChildCopy = new ArrayList<>();
    /**
     * Price of the chosen single-choice option per top-level group, starting at 0.00.
     */
    private double[] price2;
    /**
     * Base product price, taken in getItem when the product has a group list and does not take the
     * zero-price-with-groups branch; otherwise it stays 0.00.
     */
    private double price = 0.00;
    /**
     * Prices of ticked top-level checkboxes, one entry per tick. Unticking removes one equal
     * value.
     */
    private Collection<Double> price3 = new LinkedList<>();
    /**
     * Prices of child choices. Preloaded child picks add here, child checkbox clicks add and
     * remove, and a new top-level single choice replaces the list with an empty one.
     */
    private Collection<Double> price4 = new LinkedList<>();
    private Collection<Option> options;
    private boolean isShowProcess = false;

    /**
     * Id of the option whose child groups were drawn most recently, set in the findOptionById
     * callback; -1 until then. Unticking a top-level checkbox whose id equals it clears that
     * group's child container and prompts. Unticking any other option leaves the drawn children
     * alone.
     */
    private int parentOptionIdCheckBox = -1;

    /**
     * Public no-argument constructor that fragments need for re-creation. It sets no line or
     * position, and init reads orderItem, so the views are filled only by instances made with the
     * two-argument constructor.
     */
    public UpdateBasketDialog(){

    }
    /**
     * Lint flags fragments with non-default constructors because values passed there are not kept
     * when the system re-creates the fragment; the warning is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public UpdateBasketDialog(OrderItem orderItem, int position){
        this.orderItem = orderItem;
        this.position = position;
    }
    /**
     * Applies DialogStyle in onCreate, before the dialog and its window exist, which is when
     * setStyle takes effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * getDialog is null when the fragment is used as a plain embedded fragment, so the fade
     * animation is set only when it is shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    /**
     * Order matters here. activity must be cast before init uses its resources. init binds every
     * view and loads the saved quantity before setBasket and getItem write into those views.
     * options is reset so each new view starts empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        options = new LinkedList<>();
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_add_item, container, false);
        init(view);
        setBasket();
        getItem();
        return view;
    }

    /**
     * Fills the basket summary from activity.orderItems. For each line the total adds product
     * price × quantity plus each option's price × quantity, and the count adds the quantities.
     * Example: a line of 5.00 × 2 with a 1.50 option and a line of 3.00 × 1 give 10.00 + 3.00 +
     * 3.00 = 16.00 and a count of 3. The summary row itself is hidden.
     */
    private void setBasket(){
        lnBasket.setVisibility(View.GONE);
        double amountTotal = 0.00;
        int amount = 0;
        for (int j = 0; j < activity.orderItems.size(); j++) {
            OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[j];
            // The product price goes through floatValue, so it is summed with float precision
            // before widening to double.
            amountTotal = amountTotal + (orderItem.getProduct().getPrice().floatValue() * orderItem.getQuantity());
            for (int d = 0; d < orderItem.getOrderItemOptions().size(); d++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[d];
                // Entries without an Option add nothing to the total.
                if (orderItemOption.getOption() != null) {
                    amountTotal = (amountTotal) + (orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity());
                }
            }
        }
        for (OrderItem orderItem : activity.orderItems) {
            amount = amount + orderItem.getQuantity();
        }
        // Count shown with plain digits.
        tvAmountBasket.setText(amount + "");
        if ("SHOP 1".equals("SHOP 2")) {
            tvAmountBasket.setText("" + Util.toPersianNumber(String.valueOf(amount)));
        }
        // Total formatted with the activity's company setting.
        tvBasket.setText(Util.convertStringCurrencyFomatter(activity, activity.company, amountTotal));
    }

    /**
     * Shows the product photo and localized name and description, then decides how options are
     * presented. A group list with base price 0.00 means prices come from the choices. Otherwise
     * the base price is kept in price and any groups are drawn beneath it. A product with no group
     * list only shows or hides its price.
     */
    private void getItem() {
        product = orderItem.getProduct();
        if (product.getProductPhotoUrl() != null) {
            String uri = product.getProductPhotoUrl();
            // An empty URL hides the image instead of asking Picasso to load it. The placeholder
            // and error images cover loading and failed loads.
            if (!uri.isEmpty() && uri.length() > 0) {
                imgProduct.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(uri)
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
        // Language 2 and 3 use the second and third name and description fields, any other value
        // the first. A null or empty description hides the description view.
        if (activity.intLanguage == 2) {
            tvName.setText("" + product.getName2());
            if (product.getDescription2() != null && !product.getDescription2().equals("")) {
                tvDesciptions.setText("" + product.getDescription2());
            } else {
                tvDesciptions.setVisibility(View.GONE);
            }
        } else if (activity.intLanguage == 3) {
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
        // quantity was already loaded from the saved line in init.
        tvQuantity.setText("" + quantity);
        if ("SHOP 1".equals("SHOP 2")) {
            tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
        }
        if (product.getOptionGroups() != null) {
            // The price is compared as text, so this branch needs a BigDecimal whose string form
            // is exactly 0.00; a zero with another scale, such as 0 or 0.0, takes the priced
            // branch. Example: 0.00 with two groups draws the groups and leaves price at 0.00.
            if (String.valueOf(product.getPrice()).equals("0.00") && product.getOptionGroups().size() > 0) {
                lnContainer.setVisibility(View.VISIBLE);
                getlinearChild(product);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                price = product.getPrice().doubleValue();
                // Empty group list: an option carrying the product price is put in orderItemOption
                // but not added to any collection. The slot array is empty, so saving and pricing
                // use arrOrderItemOptions2 alone.
                if (product.getOptionGroups().size() < 1) {
                    isChooseOption = true;
                    tvPrice.setVisibility(View.VISIBLE);
                    lnContainer.setVisibility(View.GONE);
                    lnContainer2.setVisibility(View.GONE);
                    orderItemOption = new OrderItemOption();
                    Option option = new Option();
                    option.setPrice(product.getPrice());
                    orderItemOption.setOption(option);
                    arrOrderItemOptions = new OrderItemOption[0];
                } else {
                    tvPrice.setVisibility(View.VISIBLE);
                    // Priced product with groups: the price is shown and the groups are drawn
                    // below it.
                    lnContainer.setVisibility(View.VISIBLE);
                    lnContainer2.setVisibility(View.GONE);
                    getlinearChild(product);
                }
            }
        } else {
            // No group list: nothing is drawn and arrOrderItemOptions stays null, which
            // setPriceTotal and createOrderItemOptions check for. A price of 0.00 hides the price
            // view.
            if (String.valueOf(product.getPrice()).equals("0.00")) {
                tvPrice.setVisibility(View.GONE);
            } else {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, product.getPrice().doubleValue()));
            }
        }
    }

    /**
     * Builds the child option groups of parentOption inside linears[finalI], the container that
     * belongs to top-level group finalI. parentOptionGroup is the top-level group. It is stored as the
     * parent group on every child choice, so child choices are kept and sorted with it. Child
     * prompts go into messageChild with finalI appended to the text, so clearing by that suffix
     * drops every prompt of one top-level group.
     */
    private void getlinearChild2(final Option parentOption, final OptionGroup parentOptionGroup, final int finalI) {
        // Margins are in pixels: rows are indented 30 on the start side and 10 elsewhere. A width
        // of 0 lets the 3 : 1.1 weights split each row between name and price.
        int padding = 10;
        int paddingLayout = 30;
        int weightedWidth = 0;

        // One counter per child group, reset to zero.
        numChooseChild = new int[parentOption.getOptionGroups().size()];
        // Each child group gets a header with the choose text and its localized name, followed by
        // its option rows. All of it is appended to linears[finalI] in group order.
        for (int j = 0; j < parentOption.getOptionGroups().size(); j++) {
            final OptionGroup childOptionGroup = (OptionGroup) parentOption.getOptionGroups().toArray()[j];
            final Collection<Option> options = childOptionGroup.getOptions();
            LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            LinearLayout linear = new LinearLayout(activity);
            linear.setLayoutParams(paramsLinear);
            LinearLayout.LayoutParams paramsTextView1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            final TextView textView1 = new TextView(activity);
            textView1.setLayoutParams(paramsTextView1);
            if (activity.intLanguage == 2) {
                textView1.setText(activity.getResources().getString(R.string.choose) + " " + childOptionGroup.getName2());
            } else if (activity.intLanguage == 3) {
                textView1.setText(activity.getResources().getString(R.string.choose) + " " + childOptionGroup.getName3());
            } else {
                textView1.setText(activity.getResources().getString(R.string.choose) + " " + childOptionGroup.getName1());
            }
            textView1.setTextSize(16);
            textView1.setPadding(30, 10, 10, 10);
            textView1.setTextColor(activity.getResources().getColor(R.color.nameOption));
            textView1.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));
            linear.addView(textView1);
            linears[finalI].addView(linear);
            // Snapshot taken so prompts can be removed from messageChild while iterating.
            messageChildCopy = new ArrayList<>(messageChild);
            // Only while the first child group of parentOption is being built, prompts ending in
            // finalI are removed. This way prompts left by an option drawn earlier in the same
            // top-level group do not block saving. The outer loop repeats this once per option of
            // the top-level group, and after the first pass those prompts are already gone.
            for (int i = 0; i < parentOptionGroup.getOptions().size(); i++) {
                OptionGroup firstChildGroup = (OptionGroup) parentOption.getOptionGroups().toArray()[0];
                if (firstChildGroup.getId().toString().equals(childOptionGroup.getId().toString())) {
                    for (int k = 0; k < messageChildCopy.size(); k++) {
                        String prompt = messageChildCopy.get(k);
                        String suffix = prompt.substring(prompt.length() - 1, prompt.length());
                        if (suffix.equals(String.valueOf(finalI))) {
                            messageChild.remove(prompt);
                        }
                    }
                }
            }
            // Adds a please-choose prompt for this child group, tagged with finalI. It is skipped
            // if the same text is already present, so redrawing does not add a second copy.
            if (activity.intLanguage == 2) {
                if (!messageChild.contains(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName2() + finalI + "")) {
                    messageChild.add(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName2() + finalI + "");
                }
            } else if (activity.intLanguage == 3) {
                if (!messageChild.contains(getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName3() + finalI + "")) {
                    messageChild.add(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName3() + finalI + "");
                }
            } else {
                if (!messageChild.contains(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName1() + finalI + "")) {
                    messageChild.add(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName1() + finalI + "");
                }
            }
            numChooseChild[j] = 0;
            // Radio buttons of this child group, shared by its click handlers to check one and
            // clear the rest.
            final Collection<RadioButton> rdbButtons = new LinkedList<>();
            final Collection<CheckBox> chkBoxs = new LinkedList<>();
            for (int i = 0; i < options.size(); i++) {
                final Option option = (Option) options.toArray()[i];

                LinearLayout.LayoutParams paramsLinearArrayOption = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                paramsLinearArrayOption.setMargins(paddingLayout, padding, padding, padding);
                LinearLayout linearArrayOption = new LinearLayout(activity);
                linearArrayOption.setOrientation(LinearLayout.HORIZONTAL);
                linearArrayOption.setLayoutParams(paramsLinearArrayOption);
                // Rows and radio buttons both take the option's index as id, so a click on either
                // points to the same option when the handler compares ids.
                linearArrayOption.setId(i);
                int lineHeight = Util.dpAsPixels(activity, 1);
                LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(
                        weightedWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        3f);
                LinearLayout.LayoutParams paramsPrice = new LinearLayout.LayoutParams(
                        weightedWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.1f);
                LinearLayout.LayoutParams paramsRadio = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams paramsHrLine = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        lineHeight);
                paramsPrice.setMargins(10, 0, 0, 0);
                paramsHrLine.setMargins(10, 0, 10, 0);

                TextView tvName = new TextView(activity);
                tvName.setLayoutParams(paramsName);
                if (activity.intLanguage == 2) {
                    tvName.setText("" + option.getName2());
                } else if (activity.intLanguage == 3) {
                    tvName.setText("" + option.getName3());
                } else {
                    tvName.setText("" + option.getName1());
                }
                tvName.setTextSize(14);
                tvName.setTextColor(activity.getResources().getColor(R.color.black));
                tvName.setPadding(0, 0, 0, 5);
                // The name is aligned to the end when the device's display language name is
                // Arabic.
                if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                    tvName.setGravity(Gravity.END);
                }

                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(paramsPrice);
                // Options priced 0.00 show no price text.
                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, option.getPrice().doubleValue()));
                }
                tvPrice.setTextSize(14);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                tvPrice.setGravity(Gravity.END);
                // A radio button is used only when the child group allows at most one choice and
                // needs at least one. Every other combination, including an optional single
                // choice, gets a checkbox.
                if (childOptionGroup.getMaxChoice() == 1 && childOptionGroup.getMinChoice() != 0) {
                    AppCompatRadioButton rdButton = new AppCompatRadioButton(activity);
                    rdButton.setLayoutParams(paramsRadio);
                    rdButton.setId(i);
                    rdbButtons.add(rdButton);
                    linearArrayOption.addView(tvName);
                    linearArrayOption.addView(tvPrice);
                    linearArrayOption.addView(rdButton);
                    // Pre-checks the radio whose option is in the saved line. The choice is
                    // rebuilt with its top-level group and parent option and added to both
                    // collections, its price goes into price4, and the group's prompt is removed,
                    // so an unchanged line passes validation.
                    for (OrderItemOption savedOption : orderItem.getOrderItemOptions()) {
                        if (option.getId().toString().equals(savedOption.getOption().getId().toString())) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            rdButton.setChecked(true);
                            if (activity.intLanguage == 2) {
                                messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName2() + finalI + "");
                            } else if (activity.intLanguage == 3) {
                                messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName3() + finalI + "");
                            } else {
                                messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName1() + finalI + "");
                            }
                            price4.add(option.getPrice().doubleValue());
                            if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                orderItemOption.setParentOption(parentOption);
                                arrOrderItemOptions2.add(orderItemOption);
                                arrOrderItemOptionsChild.add(orderItemOption);
                            }
                        }
                    }
                    // Checks the clicked radio and unchecks the rest. For each unchecked sibling
                    // it removes from arrOrderItemOptions2 every stored choice whose option is
                    // another option of this group, found by id through arrOrderItemOptionsChild.
                    // The clicked option's entry is not matched, so it survives whatever order the
                    // buttons are visited in.
                    rdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            for (int i = 0; i < rdbButtons.size(); i++) {
                                RadioButton rdButton = (RadioButton) rdbButtons.toArray()[i];
                                if (rdButton.getId() == id) {
                                    rdButton.setChecked(true);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        double total = price;
                                        for (double add : price2) {
                                            total = total + add;
                                        }
                                        for (Double add : price3) {
                                            total = total + add;
                                        }
                                        for (Double add : price4) {
                                            total = total + add;
                                        }
                                    }
                                    // The new choice is stored with parentOption, so unticking
                                    // that parent later can find and remove it.
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        orderItemOption.setParentOption(parentOption);
                                        arrOrderItemOptions2.add(orderItemOption);
                                        arrOrderItemOptionsChild.add(orderItemOption);
                                    }
                                    if (activity.intLanguage == 2) {
                                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName2() + finalI + "");
                                    } else if (activity.intLanguage == 3) {
                                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName3() + finalI + "");
                                    } else {
                                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName1() + finalI + "");
                                    }
                                } else {
                                    rdButton.setChecked(false);
                                    for (Option option1 : options) {
                                        if (!option1.getId().toString().equals(option.getId().toString())) {
                                            for (OrderItemOption orderItemOption1 : arrOrderItemOptionsChild) {
                                                if (orderItemOption1.getOption().getId().toString().equals(option1.getId().toString())) {
                                                    arrOrderItemOptions2.remove(orderItemOption1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Price text recomputed from the updated collections.
                            setPriceTotal();
                        }
                    });
                    // Tapping the row does exactly what tapping its radio does, since the row's id
                    // equals the radio's id.
                    linearArrayOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);

                            for (int i = 0; i < rdbButtons.size(); i++) {
                                RadioButton rdButton = (RadioButton) rdbButtons.toArray()[i];
                                if (rdButton.getId() == id) {
                                    rdButton.setChecked(true);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        double total = price;
                                        for (double add : price2) {
                                            total = total + add;
                                        }
                                        for (Double add : price3) {
                                            total = total + add;
                                        }
                                        for (Double add : price4) {
                                            total = total + add;
                                        }
                                    }
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        orderItemOption.setParentOption(parentOption);
                                        arrOrderItemOptions2.add(orderItemOption);
                                        arrOrderItemOptionsChild.add(orderItemOption);
                                    }
                                    if (activity.intLanguage == 2) {
                                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName2() + finalI + "");
                                    } else if (activity.intLanguage == 3) {
                                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName3() + finalI + "");
                                    } else {
                                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName1() + finalI + "");
                                    }
                                } else {
                                    rdButton.setChecked(false);
                                    for (Option option1 : options) {
                                        if (!option1.getId().toString().equals(option.getId().toString())) {
                                            for (OrderItemOption orderItemOption1 : arrOrderItemOptionsChild) {
                                                if (orderItemOption1.getOption().getId().toString().equals(option1.getId().toString())) {
                                                    arrOrderItemOptions2.remove(orderItemOption1);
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
                    // Checkbox row for an optional or multi-choice child group.
                    CheckBox ckBox = new AppCompatCheckBox(activity);
                    ckBox.setLayoutParams(paramsRadio);
                    chkBoxs.add(ckBox);
                    linearArrayOption.addView(tvName);
                    linearArrayOption.addView(tvPrice);
                    linearArrayOption.addView(ckBox);
                    // Saved choices from this child group are ticked and re-added, with their
                    // prices added to price4.
                    for (OrderItemOption savedOption : orderItem.getOrderItemOptions()) {
                        if (option.getId().toString().equals(savedOption.getOption().getId().toString())) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            ckBox.setChecked(true);
                            price4.add(option.getPrice().doubleValue());
                            if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                orderItemOption.setParentOption(parentOption);
                                arrOrderItemOptions2.add(orderItemOption);
                                arrOrderItemOptionsChild.add(orderItemOption);
                            }
                        }
                    }

                    // The prompt added for this child group is removed as soon as its first row is
                    // drawn, so a child checkbox group with options does not hold back saving,
                    // whatever its minimum.
                    if (activity.intLanguage == 2) {
                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName2() + finalI + "");
                    } else if (activity.intLanguage == 3) {
                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName3() + finalI + "");
                    } else {
                        messageChild.remove(activity.getResources().getString(R.string.please_choose) + " " + childOptionGroup.getName1() + finalI + "");
                    }


                    // A tap on the row does not toggle the checkbox, so this handler reads the old
                    // state and flips it. Checked becomes unchecked, and the choice and one equal
                    // price in price4 are removed; unchecked becomes checked and the choice is
                    // added.
                    linearArrayOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            int id = v.getId();
                            if (ckBox.isChecked()) {
                                ckBox.setChecked(false);
                                arrOrderItemOptions2.remove(orderItemOption);
                                arrOrderItemOptionsChild.remove(orderItemOption);
                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    // remove takes the boxed value and drops one equal entry.
                                    // Example: two ticked options priced 1.00 give two entries,
                                    // and unticking one leaves one.
                                    price4.remove(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double add : price2) {
                                        total = total + add;
                                    }
                                    for (Double add : price3) {
                                        total = total + add;
                                    }
                                    for (Double add : price4) {
                                        total = total + add;
                                    }

                                }

                            } else {
                                ckBox.setChecked(true);
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    orderItemOption.setParentOption(parentOption);
                                    arrOrderItemOptions2.add(orderItemOption);
                                    arrOrderItemOptionsChild.add(orderItemOption);
                                }

                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.add(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double add : price2) {
                                        total = total + add;
                                    }
                                    for (Double add : price3) {
                                        total = total + add;
                                    }
                                    for (Double add : price4) {
                                        total = total + add;
                                    }
                                }

                            }
                            setPriceTotal();
                        }
                    });

                    // A tap on the checkbox itself has already toggled it when this runs, so
                    // isChecked is the new state and the handler only records it.
                    ckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderItemOption = new OrderItemOption();
                            orderItemOption.setOption(option);
                            orderItemOption.setParentOptionGroup(parentOptionGroup);
                            if (ckBox.isChecked()) {
                                ckBox.setChecked(true);
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    orderItemOption.setParentOption(parentOption);
                                    arrOrderItemOptions2.add(orderItemOption);
                                    arrOrderItemOptionsChild.add(orderItemOption);
                                }

                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.add(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double add : price2) {
                                        total = total + add;
                                    }
                                    for (Double add : price3) {
                                        total = total + add;
                                    }
                                    for (Double add : price4) {
                                        total = total + add;
                                    }

                                }

                            } else {
                                ckBox.setChecked(false);
                                arrOrderItemOptions2.remove(orderItemOption);
                                arrOrderItemOptionsChild.remove(orderItemOption);

                                if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                    price4.remove(option.getPrice().doubleValue());
                                    double total = price;
                                    for (double add : price2) {
                                        total = total + add;
                                    }
                                    for (Double add : price3) {
                                        total = total + add;
                                    }
                                    for (Double add : price4) {
                                        total = total + add;
                                    }

                                }

                            }
                            setPriceTotal();
                        }
                    });
                }

                // A thin separator in the transparent layout color follows each row.
                View hrLine = new View(activity);
                hrLine.setLayoutParams(paramsHrLine);
                hrLine.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));

                // Rows follow their header inside the top-level group's container.
                linears[finalI].addView(linearArrayOption);
                linears[finalI].addView(hrLine);

                if ("SHOP 1".equals("SHOP 3")) {
                    Util.overrideFonts(activity, linears[finalI]);
                }
                if ("SHOP 1".equals("SHOP 4")) {
                    Util.overrideFontsBodoni(activity, linears[finalI]);
                }
                if ("SHOP 1".equals("SHOP 5")) {
                    Util.overrideFontsBaskerville(activity, linears[finalI]);
                }

            }
        }
    }

    /**
     * Draws every top-level option group into lnContainer. Each group gets a header, a
     * please-choose entry in message, and one row per option with a radio or a checkbox, with the
     * group's child container after its rows. The per-group arrays are reallocated here, which
     * drops any selection state they held.
     */
    private void getlinearChild(final Product product) {
        // When the product or its group list is missing, nothing is drawn and a toast is shown.
        if (product != null && product.getOptionGroups() != null) {

            // All per-group arrays share the index of product.getOptionGroups().
            // arrOrderItemOptions starts with null in every slot.
            arrOrderItemOptions = new OrderItemOption[product.getOptionGroups().size()];
            message = new String[product.getOptionGroups().size()];
            numChoose = new int[product.getOptionGroups().size()];
            price2 = new double[product.getOptionGroups().size()];
            linears = new LinearLayout[product.getOptionGroups().size()];
            int padding = 10;
            for (int i = 0; i < product.getOptionGroups().size(); i++) {
                price2[i] = 0.00;
                final OptionGroup parentOptionGroup = (OptionGroup) product.getOptionGroups().toArray()[i];
                final int maxChoose = parentOptionGroup.getMaxChoice();
                final int minChoose = parentOptionGroup.getMinChoice();
                parentOptions = parentOptionGroup.getOptions();
                LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Copied into a final local so the click handlers capture this group's index.
                final int finalI = i;
                // Created before the rows but added to lnContainer only after each row; see below.
                linears[finalI] = new LinearLayout(activity);
                linears[finalI].setOrientation(LinearLayout.VERTICAL);
                linears[finalI].setLayoutParams(paramsLinear);
                LinearLayout.LayoutParams paramsLinearTextView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                LinearLayout linear = new LinearLayout(activity);
                linear.setLayoutParams(paramsLinearTextView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                TextView textView = new TextView(activity);
                textView.setLayoutParams(params);
                if (activity.intLanguage == 2) {
                    textView.setText(activity.getResources().getString(R.string.choose) + " " + parentOptionGroup.getName2());
                } else if (activity.intLanguage == 3) {
                    textView.setText(activity.getResources().getString(R.string.choose) + " " + parentOptionGroup.getName3());
                } else {
                    textView.setText(activity.getResources().getString(R.string.choose) + " " + parentOptionGroup.getName1());
                }
                textView.setTextSize(20);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(activity.getResources().getColor(R.color.colorPrimary2));
                linear.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));
                // Every group starts with a please-choose message. It is cleared by a saved or new
                // choice or, for checkbox groups, by a minimum of 0.
                if (activity.intLanguage == 2) {
                    message[i] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
                } else if (activity.intLanguage == 3) {
                    message[i] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
                } else {
                    message[i] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
                }
                numChoose[i] = 0;

                linear.addView(textView);
                lnContainer.addView(linear);
                final Collection<RadioButton> rdbButtons = new LinkedList<>();
                final Collection<CheckBox> chkBoxs = new LinkedList<>();
                for (int j = 0; j < parentOptions.size(); j++) {
                    final int indexItem = j;
                    final Option option = (Option) parentOptions.toArray()[j];
                    LinearLayout.LayoutParams paramsLinearArrayOption = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    paramsLinearArrayOption.setMargins(padding, padding, padding, padding);
                    LinearLayout linearArrayOption = new LinearLayout(activity);
                    linearArrayOption.setOrientation(LinearLayout.HORIZONTAL);
                    linearArrayOption.setLayoutParams(paramsLinearArrayOption);
                    linearArrayOption.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    // Row and radio ids are the option's index, which the handlers compare
                    // against.
                    linearArrayOption.setId(j);
                    int lineHeight = Util.dpAsPixels(activity, 1);
                    LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            3f);
                    LinearLayout.LayoutParams paramsPrice = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1.1f);
                    LinearLayout.LayoutParams paramsRadio = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams paramsHrLine = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            lineHeight);
                    paramsPrice.setMargins(10, 0, 10, 0);
                    paramsHrLine.setMargins(10, 0, 10, 0);

                    TextView tvName = new TextView(activity);
                    tvName.setLayoutParams(paramsName);
                    tvName.setPadding(0, 0, 0, 5);
                    if (activity.intLanguage == 2) {
                        tvName.setText("" + option.getName2());
                    } else if (activity.intLanguage == 3) {
                        tvName.setText("" + option.getName3());
                    } else {
                        tvName.setText("" + option.getName1());
                    }

                    tvName.setTextSize(16);
                    tvName.setTextColor(activity.getResources().getColor(R.color.black));
                    if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                        tvName.setGravity(Gravity.END);
                    }

                    TextView tvPrice = new TextView(activity);
                    tvPrice.setLayoutParams(paramsPrice);
                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                        tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, option.getPrice().doubleValue()));
                    }
                    tvPrice.setTextSize(16);
                    tvPrice.setTextColor(activity.getResources().getColor(R.color.green));
                    tvPrice.setGravity(Gravity.END);
                    // Single-choice rows need a maximum of 1 and a nonzero minimum; all other
                    // groups are drawn with checkboxes.
                    if (parentOptionGroup.getMaxChoice() == 1 && parentOptionGroup.getMinChoice() != 0) {
                        RadioButton rdButton = new RadioButton(activity);
                        rdButton.setLayoutParams(paramsRadio);
                        rdButton.setId(j);
                        rdbButtons.add(rdButton);
                        linearArrayOption.addView(tvName);
                        linearArrayOption.addView(tvPrice);
                        linearArrayOption.addView(rdButton);
                        if (parentOptionGroup.getMinChoice() == 0) {
                            message[finalI] = "";
                            arrOrderItemOptions[i] = new OrderItemOption();
                        }

                        // Pre-checks the saved choice for this group: the slot is filled, the
                        // message cleared and price2 set to its price. If the option has its own
                        // groups, they are fetched with isRadio true and no wait dialog; otherwise
                        // the group's child container is emptied. The loop stops at the first
                        // match.
                        for (OrderItemOption savedOption : orderItem.getOrderItemOptions()) {
                            if (option.getId().toString().equals(savedOption.getOption().getId().toString())) {
                                rdButton.setChecked(true);
                                orderItemOption = new OrderItemOption();
                                orderItemOption.setOption(option);
                                orderItemOption.setParentOptionGroup(parentOptionGroup);
                                arrOrderItemOptions[i] = orderItemOption;
                                isChooseOption = true;
                                message[finalI] = "";
                                price2[i] = option.getPrice().doubleValue();
                                for (OrderItemOption slot : arrOrderItemOptions) {
                                    if (slot == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (arrOrderItemOptions2.size() < 1 && isArrOrderItemOptions2) {
                                    isChooseOption = false;
                                }

                                parentOptions = ((OptionGroup) product.getOptionGroups().toArray()[i]).getOptions();
                                if (option.getHasOptionGroups()) {
                                    isShowProcess = false;
                                    findOptionById(option.getId(), parentOptionGroup, i, true);
                                } else {
                                    linears[finalI].removeAllViews();
                                }
                                break;
                            }
                        }
                        // Checks the clicked radio and unchecks the others. The previous choice's
                        // child prices are dropped by emptying price4. The old slot value is
                        // passed to Util.removeChildOptions together with arrOrderItemOptions2
                        // before the slot is replaced, because once overwritten the previous
                        // choice can no longer be reached.
                        rdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                System.out.println("ID = " + indexItem);
                                int id = v.getId();
                                for (int i = 0; i < rdbButtons.size(); i++) {
                                    RadioButton rdButton = (RadioButton) rdbButtons.toArray()[i];
                                    if (rdButton.getId() == id) {
                                        rdButton.setChecked(true);
                                        price4 = new LinkedList<>();
                                        if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                            // price2 is updated only for options not priced 0.00.
                                            price2[finalI] = option.getPrice().doubleValue();
                                            double total = price;
                                            for (double add : price2) {
                                                total = total + add;
                                            }
                                            for (Double add : price3) {
                                                total = total + add;
                                            }
                                            for (Double add : price4) {
                                                total = total + add;
                                            }
                                        }

                                        orderItemOption = new OrderItemOption();
                                        orderItemOption.setOption(option);
                                        orderItemOption.setParentOptionGroup(parentOptionGroup);
                                        Util.removeChildOptions(arrOrderItemOptions2, arrOrderItemOptions[finalI]);
                                        arrOrderItemOptions[finalI] = orderItemOption;
                                        isChooseOption = true;
                                        message[finalI] = "";
                                        for (OrderItemOption slot : arrOrderItemOptions) {
                                            if (slot == null) {
                                                isChooseOption = false;
                                                break;
                                            }
                                        }

                                        if (arrOrderItemOptions2.size() < 1 && isArrOrderItemOptions2) {
                                            isChooseOption = false;
                                        }

                                    } else {
                                        rdButton.setChecked(false);
                                    }
                                }
                                // This group's earlier child prompts end in finalI and are
                                // removed, since those children are about to be replaced or
                                // cleared.
                                OptionGroup optionGroup = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                                parentOptions = optionGroup.getOptions();
                                messageChildCopy = new ArrayList<>(messageChild);
                                for (int k = 0; k < messageChildCopy.size(); k++) {
                                    String prompt = messageChildCopy.get(k);
                                    String suffix = prompt.substring(prompt.length() - 1, prompt.length());
                                    if (suffix.equals(String.valueOf(finalI))) {
                                        messageChild.remove(prompt);
                                    }
                                }
                                // An option with its own groups shows a non-cancelable wait dialog
                                // and fetches them. The callback replaces the container's contents
                                // because isRadio is true. Otherwise the container is emptied at
                                // once.
                                if (option.getHasOptionGroups()) {
                                    isShowProcess = true;
                                    mProgressBar = new ProgressDialog(getActivity());
                                    mProgressBar.setCancelable(false);
                                    mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
                                    mProgressBar.show();
                                    findOptionById(option.getId(), parentOptionGroup, finalI, true);
                                } else {
                                    linears[finalI].removeAllViews();
                                }
                                setPriceTotal();
                            }
                        });
                        // A tap on the row behaves exactly like the radio tap above.
                        linearArrayOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                for (int i = 0; i < rdbButtons.size(); i++) {
                                    RadioButton rdButton = (RadioButton) rdbButtons.toArray()[i];
                                    if (rdButton.getId() == id) {
                                        rdButton.setChecked(true);
                                        price4 = new LinkedList<>();
                                        if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                            price2[finalI] = option.getPrice().doubleValue();
                                            double total = price;
                                            for (double add : price2) {
                                                total = total + add;
                                            }
                                            for (Double add : price3) {
                                                total = total + add;
                                            }
                                            for (Double add : price4) {
                                                total = total + add;
                                            }
                                        }

                                        orderItemOption = new OrderItemOption();
                                        orderItemOption.setOption(option);
                                        orderItemOption.setParentOptionGroup(parentOptionGroup);
                                        Util.removeChildOptions(arrOrderItemOptions2, arrOrderItemOptions[finalI]);
                                        arrOrderItemOptions[finalI] = orderItemOption;
                                        isChooseOption = true;
                                        message[finalI] = "";
                                        for (OrderItemOption slot : arrOrderItemOptions) {
                                            if (slot == null) {
                                                isChooseOption = false;
                                                break;
                                            }
                                        }
                                        if (arrOrderItemOptions2.size() < 1 && isArrOrderItemOptions2) {
                                            isChooseOption = false;
                                        }

                                    } else {
                                        rdButton.setChecked(false);
                                    }
                                }
                                OptionGroup optionGroup = (OptionGroup) product.getOptionGroups().toArray()[finalI];
                                parentOptions = optionGroup.getOptions();
                                messageChildCopy = new ArrayList<>(messageChild);
                                for (int k = 0; k < messageChildCopy.size(); k++) {
                                    String prompt = messageChildCopy.get(k);
                                    String suffix = prompt.substring(prompt.length() - 1, prompt.length());
                                    if (suffix.equals(String.valueOf(finalI))) {
                                        messageChild.remove(prompt);
                                    }
                                }
                                if (option.getHasOptionGroups()) {
                                    isShowProcess = true;
                                    mProgressBar = new ProgressDialog(getActivity());
                                    mProgressBar.setCancelable(false);
                                    mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
                                    mProgressBar.show();
                                    findOptionById(option.getId(), parentOptionGroup, finalI, true);
                                } else {
                                    linears[finalI].removeAllViews();
                                }
                                setPriceTotal();
                            }
                        });
                    } else {
                        // Checkbox group: its slot gets an empty OrderItemOption, so it never
                        // counts as a missing single choice and createOrderItemOptions leaves it
                        // out. Ticks are kept in arrOrderItemOptions2 and counted in numChoose.
                        final int maxOption = maxChoose;
                        int minOption = minChoose;
                        arrOrderItemOptions[i] = new OrderItemOption();
                        isArrOrderItemOptions2 = true;
                        CheckBox ckBox = new CheckBox(activity);
                        ckBox.setLayoutParams(paramsRadio);
                        chkBoxs.add(ckBox);
                        linearArrayOption.addView(tvName);
                        linearArrayOption.addView(tvPrice);
                        linearArrayOption.addView(ckBox);

                        // A minimum of 0 clears the prompt up front, so an untouched optional
                        // group does not block saving.
                        if (parentOptionGroup.getMinChoice() == 0) {
                            message[finalI] = "";
                            arrOrderItemOptions[i] = new OrderItemOption();
                        }

                        // Ticks each saved choice, adds its price to price3 and counts it; only
                        // the maximum is checked here. Example: a maximum of 2 with three saved
                        // ticks sets the max message on the third. An option with its own groups
                        // is fetched with isRadio false, so the children of several ticked options
                        // are appended to the same container.
                        for (OrderItemOption savedOption : orderItem.getOrderItemOptions()) {
                            if (option.getId().toString().equals(savedOption.getOption().getId().toString())) {
                                ckBox.setChecked(true);
                                orderItemOption = new OrderItemOption();
                                orderItemOption.setOption(option);
                                orderItemOption.setParentOptionGroup(parentOptionGroup);
                                price3.add(option.getPrice().doubleValue());
                                isChooseOption = true;
                                message[finalI] = "";
                                numChoose[finalI] = numChoose[finalI] + 1;
                                if (numChoose[finalI] > maxOption) {
                                    isChooseOption = false;
                                    if (activity.intLanguage == 2) {
                                        message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName2();
                                    } else if (activity.intLanguage == 3) {
                                        message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName3();
                                    } else {
                                        message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName1();
                                    }
                                }
                                if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                    arrOrderItemOptions2.add(orderItemOption);
                                    arrOrderItemOptionsChild.add(orderItemOption);
                                }
                                for (OrderItemOption slot : arrOrderItemOptions) {
                                    if (slot == null) {
                                        isChooseOption = false;
                                        break;
                                    }
                                }
                                if (arrOrderItemOptions2.size() < 1) {
                                    isChooseOption = false;
                                }
                                if (option.getHasOptionGroups()) {
                                    isShowProcess = false;
                                    findOptionById(option.getId(), parentOptionGroup, finalI, false);
                                }
                            }
                        }

                        // A tap on the row leaves the checkbox unchanged, so the handler reads the
                        // old state and toggles it itself.
                        linearArrayOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                orderItemOption = new OrderItemOption();
                                orderItemOption.setOption(option);
                                orderItemOption.setParentOptionGroup(parentOptionGroup);
                                if (!ckBox.isChecked()) {
                                    ckBox.setChecked(true);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        price3.add(option.getPrice().doubleValue());
                                        double total = price;
                                        for (double add : price2) {
                                            total = total + add;
                                        }
                                        for (Double add : price3) {
                                            total = total + add;
                                        }
                                    }
                                    // After a tick, the count is checked against the bounds. Below
                                    // the minimum gives the min message, above the maximum the max
                                    // message, and otherwise the message is cleared. Example: with
                                    // minimum 2 and maximum 3, the first tick gives the min
                                    // message, the second clears it and the fourth gives the max
                                    // message.
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    numChoose[finalI] = numChoose[finalI] + 1;
                                    if (numChoose[finalI] < minOption) {
                                        isChooseOption = false;

                                        if (activity.intLanguage == 2) {
                                            message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName2();
                                        } else if (activity.intLanguage == 3) {
                                            message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName3();
                                        } else {
                                            message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName1();
                                        }

                                    } else if (numChoose[finalI] > maxOption) {
                                        isChooseOption = false;
                                        if (activity.intLanguage == 2) {
                                            message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName2();
                                        } else if (activity.intLanguage == 3) {
                                            message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName3();
                                        } else {
                                            message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName1();
                                        }

                                    }
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        arrOrderItemOptions2.add(orderItemOption);
                                        arrOrderItemOptionsChild.add(orderItemOption);
                                    }

                                    for (OrderItemOption slot : arrOrderItemOptions) {
                                        if (slot == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }

                                    if (arrOrderItemOptions2.size() < 1) {
                                        isChooseOption = false;
                                    }
                                    // Child groups of the ticked option are fetched behind a wait
                                    // dialog and appended rather than replaced, since isRadio is
                                    // false.
                                    if (option.getHasOptionGroups()) {
                                        isShowProcess = true;
                                        mProgressBar = new ProgressDialog(getActivity());
                                        mProgressBar.setCancelable(false);
                                        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
                                        mProgressBar.show();
                                        findOptionById(option.getId(), parentOptionGroup, finalI, false);
                                    }

                                } else {
                                    ckBox.setChecked(false);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        price3.remove(option.getPrice().doubleValue());
                                        double total = price;
                                        for (double add : price2) {
                                            total = total + add;
                                        }
                                        for (Double add : price3) {
                                            total = total + add;
                                        }
                                    }

                                    // If this option's children are the ones drawn last, the
                                    // container and the group's child prompts are cleared.
                                    // Children drawn for another ticked option stay.
                                    if (parentOptionIdCheckBox == option.getId()) {
                                        linears[finalI].removeAllViews();
                                        messageChildCopy = new ArrayList<>(messageChild);
                                        for (int k = 0; k < messageChildCopy.size(); k++) {
                                            String prompt = messageChildCopy.get(k);
                                            String suffix = prompt.substring(prompt.length() - 1, prompt.length());
                                            if (suffix.equals(String.valueOf(finalI))) {
                                                messageChild.remove(prompt);
                                            }
                                        }
                                    }

                                    // The count drops and the choice leaves both collections. Then
                                    // every child choice whose parent option has this option's id
                                    // is removed from arrOrderItemOptions2, iterating a copy
                                    // because the original changes.
                                    numChoose[finalI] = numChoose[finalI] - 1;
                                    arrOrderItemOptions2.remove(orderItemOption);
                                    arrOrderItemOptionsChild.remove(orderItemOption);
                                    if (arrOrderItemOptions2.size() < 1) {
                                        isChooseOption = false;
                                    }

                                    Collection<OrderItemOption> arrOrderItemOptions2Copy = new LinkedList<>();
                                    arrOrderItemOptions2Copy.addAll(arrOrderItemOptions2);
                                    for (int p = 0; p < arrOrderItemOptions2Copy.size(); p++) {
                                        OrderItemOption orderItemOption1 = (OrderItemOption) arrOrderItemOptions2Copy.toArray()[p];
                                        if (orderItemOption1.getOption() != null && orderItemOption1.getParentOption() != null)
                                            if (orderItemOption1.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                                                arrOrderItemOptions2.remove(orderItemOption1);
                                            }
                                    }

                                    // Message after an untick: a count of 0 gives please-choose if
                                    // the minimum is nonzero, and an empty message otherwise. A
                                    // count outside the bounds gives the min or max message, and
                                    // anything else clears it. Example: with minimum 1, maximum 2
                                    // and two ticks, unticking one leaves 1 and clears the
                                    // message; unticking the other leaves 0 and asks again.
                                    if (numChoose[finalI] == 0) {
                                        if (minOption != 0) {
                                            if (activity.intLanguage == 2) {
                                                message[finalI] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
                                            } else if (activity.intLanguage == 3) {
                                                message[finalI] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
                                            } else {
                                                message[finalI] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
                                            }
                                        } else {
                                            message[finalI] = "";
                                        }
                                    } else if (numChoose[finalI] > maxOption || numChoose[finalI] < minOption) {
                                        if (numChoose[finalI] < minOption) {
                                            isChooseOption = false;
                                            if (activity.intLanguage == 2) {
                                                message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName2();
                                            } else if (activity.intLanguage == 3) {
                                                message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName3();
                                            } else {
                                                message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName1();
                                            }
                                        } else if (numChoose[finalI] > maxOption) {
                                            isChooseOption = false;
                                            if (activity.intLanguage == 2) {
                                                message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName2();
                                            } else if (activity.intLanguage == 3) {
                                                message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName3();
                                            } else {
                                                message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName1();
                                            }
                                        }

                                    } else {
                                        message[finalI] = "";
                                    }

                                }
                                setPriceTotal();
                            }
                        });

                        // A tap on the checkbox has already toggled it, so isChecked is the new
                        // state. The two branches repeat the row handler's tick and untick steps.
                        ckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                orderItemOption = new OrderItemOption();
                                orderItemOption.setOption(option);
                                orderItemOption.setParentOptionGroup(parentOptionGroup);
                                if (ckBox.isChecked()) {
                                    ckBox.setChecked(true);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        price3.add(option.getPrice().doubleValue());
                                        double total = price;
                                        for (double add : price2) {
                                            total = total + add;
                                        }
                                        for (Double add : price3) {
                                            total = total + add;
                                        }
                                    }
                                    isChooseOption = true;
                                    message[finalI] = "";
                                    numChoose[finalI] = numChoose[finalI] + 1;
                                    if (numChoose[finalI] < minOption) {
                                        isChooseOption = false;

                                        if (activity.intLanguage == 2) {
                                            message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName2();
                                        } else if (activity.intLanguage == 3) {
                                            message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName3();
                                        } else {
                                            message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName1();
                                        }

                                    } else if (numChoose[finalI] > maxOption) {
                                        isChooseOption = false;
                                        if (activity.intLanguage == 2) {
                                            message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName2();
                                        } else if (activity.intLanguage == 3) {
                                            message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName3();
                                        } else {
                                            message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName1();
                                        }

                                    }
                                    if (!arrOrderItemOptions2.contains(orderItemOption)) {
                                        arrOrderItemOptions2.add(orderItemOption);
                                        arrOrderItemOptionsChild.add(orderItemOption);
                                    }

                                    for (OrderItemOption slot : arrOrderItemOptions) {
                                        if (slot == null) {
                                            isChooseOption = false;
                                            break;
                                        }
                                    }

                                    if (arrOrderItemOptions2.size() < 1) {
                                        isChooseOption = false;
                                    }

                                    if (option.getHasOptionGroups()) {
                                        isShowProcess = true;
                                        mProgressBar = new ProgressDialog(getActivity());
                                        mProgressBar.setCancelable(false);
                                        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
                                        mProgressBar.show();
                                        findOptionById(option.getId(), parentOptionGroup, finalI, false);
                                    }

                                } else {
                                    ckBox.setChecked(false);
                                    if (!String.valueOf(option.getPrice()).equals("0.00")) {
                                        price3.remove(option.getPrice().doubleValue());
                                        double total = price;
                                        for (double add : price2) {
                                            total = total + add;
                                        }
                                        for (Double add : price3) {
                                            total = total + add;
                                        }
                                    }

                                    if (parentOptionIdCheckBox == option.getId()) {

                                        linears[finalI].removeAllViews();
                                        messageChildCopy = new ArrayList<>(messageChild);
                                        for (int k = 0; k < messageChildCopy.size(); k++) {
                                            String prompt = messageChildCopy.get(k);
                                            String suffix = prompt.substring(prompt.length() - 1, prompt.length());
                                            if (suffix.equals(String.valueOf(finalI))) {
                                                messageChild.remove(prompt);
                                            }
                                        }
                                    }

                                    numChoose[finalI] = numChoose[finalI] - 1;
                                    arrOrderItemOptions2.remove(orderItemOption);
                                    arrOrderItemOptionsChild.remove(orderItemOption);
                                    if (arrOrderItemOptions2.size() < 1) {
                                        isChooseOption = false;
                                    }

                                    Collection<OrderItemOption> arrOrderItemOptions2Copy = new LinkedList<>();
                                    arrOrderItemOptions2Copy.addAll(arrOrderItemOptions2);
                                    for (int p = 0; p < arrOrderItemOptions2Copy.size(); p++) {
                                        OrderItemOption orderItemOption1 = (OrderItemOption) arrOrderItemOptions2Copy.toArray()[p];
                                        if (orderItemOption1.getOption() != null && orderItemOption1.getParentOption() != null)
                                            if (orderItemOption1.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                                                arrOrderItemOptions2.remove(orderItemOption1);
                                            }
                                    }

                                    if (numChoose[finalI] == 0) {
                                        if (minOption != 0) {
                                            if (activity.intLanguage == 2) {
                                                message[finalI] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName2();
                                            } else if (activity.intLanguage == 3) {
                                                message[finalI] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName3();
                                            } else {
                                                message[finalI] = activity.getResources().getString(R.string.please_choose) + " " + parentOptionGroup.getName1();
                                            }
                                        } else {
                                            message[finalI] = "";
                                        }
                                    } else if (numChoose[finalI] > maxOption || numChoose[finalI] < minOption) {
                                        if (numChoose[finalI] < minOption) {
                                            isChooseOption = false;
                                            if (activity.intLanguage == 2) {
                                                message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName2();
                                            } else if (activity.intLanguage == 3) {
                                                message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName3();
                                            } else {
                                                message[finalI] = activity.getResources().getString(R.string.min_choose) + " " + minOption + " " + parentOptionGroup.getName1();
                                            }
                                        } else if (numChoose[finalI] > maxOption) {
                                            isChooseOption = false;
                                            if (activity.intLanguage == 2) {
                                                message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName2();
                                            } else if (activity.intLanguage == 3) {
                                                message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName3();
                                            } else {
                                                message[finalI] = activity.getResources().getString(R.string.max_choose) + " " + maxOption + " " + parentOptionGroup.getName1();
                                            }
                                        }

                                    } else {
                                        message[finalI] = "";
                                    }

                                }
                                setPriceTotal();
                            }
                        });
                    }

                    View hrLine = new View(activity);
                    hrLine.setLayoutParams(paramsHrLine);
                    hrLine.setBackgroundColor(activity.getResources().getColor(R.color.layout_transparent));


                    // Row and separator go straight into lnContainer under the group's header.
                    lnContainer.addView(linearArrayOption);
                    lnContainer.addView(hrLine);


                    if ("SHOP 1".equals("SHOP 3")) {
                        Util.overrideFonts(activity, lnContainer);
                    }
                    if ("SHOP 1".equals("SHOP 4")) {
                        Util.overrideFontsBodoni(activity, lnContainer);
                    }
                    if ("SHOP 1".equals("SHOP 5")) {
                        Util.overrideFontsBaskerville(activity, lnContainer);
                    }

                    // The group's child container is detached and appended again after every row.
                    // It therefore ends up after the last row of its group and before the next
                    // group's header.
                    if (linears[finalI].getParent() != null)
                        ((ViewGroup) linears[finalI].getParent()).removeView(linears[finalI]);
                    lnContainer.addView(linears[finalI]);


                }

            }
        } else {
            Toast.makeText(getContext(), "Cannot init data, please try it later.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the option with the given id off the main thread, then draws its child groups into
     * linears[finalI] on the main thread. isRadio true replaces what the container holds, while
     * false appends, which is how each ticked checkbox adds its own children.
     */
    private void findOptionById(final int id, final OptionGroup parentOptionGroup, final int finalI, final boolean isRadio) {
        OptionService optionService = new OptionService();
        // A new service and RestTemplate are created for each fetch.
        optionService.setRestTemplate(new RestTemplate());
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Option> task = new AsyncTask<Void, Void, Option>() {
            @Override
            protected Option doInBackground(Void... params) {
                try {
                    // Any exception ends as a null result, which the callback reports with a
                    // toast.
                    return optionService.findOptionByID(id);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Option option) {

                // After the fragment is removed, its views and activity can no longer be used, so
                // the result is dropped.
                if (!isAdded()) return;
                // Cancels the wait dialog if one is showing; fetches started during pre-checking
                // show none.
                if (mProgressBar != null && mProgressBar.isShowing()) mProgressBar.cancel();
                if (option != null) {
                    if (isRadio) {
                        linears[finalI].removeAllViews();
                    }
                    if (option.getOptionGroups() != null && option.getOptionGroups().size() > 0) {

                        // Remembers which option's children are on screen, so unticking that
                        // option can clear them.
                        parentOptionIdCheckBox = option.getId();

                        // lnContainer2 is emptied; the children go into the group's own container.
                        options = new LinkedList<>();
                        lnContainer2.removeAllViews();
                        // Runs after the removal above, so a refresh with isRadio true does not
                        // stack new rows on old ones.
                        getlinearChild2(option, parentOptionGroup, finalI);

                        positionOpition = finalI;
                    }
                } else {
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        // execute uses AsyncTask's default serial executor, so the fetches started during
        // pre-checking run one after another in start order.
        task.execute();
    }
    /**
     * Binds every view, routes the fixed buttons to this dialog's onClick, and fills the form from
     * the saved line: title, quantity, instructions, button text and a first price.
     */
    private void init(View view){
        frTitle = view.findViewById(R.id.fr_title);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        // product is set here already because the title needs it before getItem runs.
        product = orderItem.getProduct();
        tvTitle.setText(""+product.getName());
        imgBack = view.findViewById(R.id.img_back);
        imgBasket = view.findViewById(R.id.img_basket);
        imgProduct = view.findViewById(R.id.img_product);
        tvBasket = view.findViewById(R.id.tv_basket);
        lnBasket = view.findViewById(R.id.ln_basket);
        tvAmountBasket = view.findViewById(R.id.tv_amount_basket);
        tvName = view.findViewById(R.id.tv_name);
        tvDesciptions = view.findViewById(R.id.tv_description);
        tvPrice = view.findViewById(R.id.tv_price);
        tvQuantity = view.findViewById(R.id.tv_quantity);
        imgMinus = view.findViewById(R.id.img_minus);
        imgPlus = view.findViewById(R.id.img_plus);
        lnQuantity = view.findViewById(R.id.ln_quantity);
        edtInstructions = view.findViewById(R.id.edt_instruction);
        lnContainer = view.findViewById(R.id.ln_container);
        lnContainer2 = view.findViewById(R.id.ln_container2);
        btnAddToCart = view.findViewById(R.id.btn_add_to_cart);
        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgPlus.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        if (!"SHOP 1".equals("SHOP 6")
                && !"SHOP 1".equals("SHOP 7")
                && !"SHOP 1".equals("SHOP 8")
                && !"SHOP 1".equals("SHOP 9")
                && !"SHOP 1".equals("SHOP 1")
                && !"SHOP 1".equals("SHOP 10")
                && !"SHOP 1".equals("SHOP 11")
                && !"SHOP 1".equals("SHOP 12")
                && !"SHOP 1".equals("SHOP 13")) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the Zopim chat screen.
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        // The saved quantity replaces the default of 1.
        quantity = orderItem.getQuantity();
        tvQuantity.setText(""+quantity);
        if ("SHOP 1".equals("SHOP 2")) {
            tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
        }
        // Instructions are prefilled, so saving without edits keeps them.
        edtInstructions.setText(orderItem.getInstructions().toString());
        btnAddToCart.setText(getResources().getString(R.string.update_cart));
        tvPrice.setVisibility(View.VISIBLE);
        // The first price is (base + each saved option's price) × quantity, rewritten after every
        // option so the last text holds the full sum. Example: base 5.00 with options 1.00 and
        // 0.50 at quantity 2 gives 13.00.
        double priceProduct = orderItem.getProduct().getPrice().doubleValue();

        tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company,orderItem.getProduct().getPrice().doubleValue()*quantity));

        for (int d = 0; d < orderItem.getOrderItemOptions().size(); d++) {
            OrderItemOption itemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[d];

            if (itemOption.getOption() != null) {
                priceProduct = priceProduct + itemOption.getOption().getPrice().doubleValue();
                tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, priceProduct*quantity));
            } else {

                // String.valueOf turns a null price into the text null, so the text test does not
                // throw and the null test then guards doubleValue.
                if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00") && orderItem.getProduct().getPrice() != null) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, orderItem.getProduct().getPrice().doubleValue()*quantity));
                }
            }
        }
        if ("SHOP 1".equals("SHOP 3")) {
            Util.overrideFonts(activity, view);
        }
        if ("SHOP 1".equals("SHOP 4")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("SHOP 1".equals("SHOP 5")) {
            Util.overrideFontsBaskerville(activity, view);
        }
    }

    @Override
    public void onClick(View view) {
        // Back closes the dialog without writing anything to the line.
        if (view == imgBack) {
            dismiss();
        } else if (view == lnBasket) {
            // Opens the basket summary with the activity's whole basket list.
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        } else {
            if (view == imgMinus) {
                // Minus stops at 0, and a quantity of 0 turns the update button into removal.
                if (quantity >= 1) {
                    quantity = quantity - 1;
                    tvQuantity.setText("" + quantity);
                    if ("SHOP 1".equals("SHOP 2")) {
                        tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
                    }
                    double priceTotal = price;
                    if (price2 != null) {
                        for (double addPrice : price2) {
                            priceTotal += addPrice;
                        }
                    }

                    for (Double addPrice : price4) {
                        priceTotal += addPrice;
                    }
                    // The shown price is recomputed from the current selection and the new quantity.
                    setPriceTotal();
                }
            } else if (view == imgPlus) {
                // Plus has no upper bound.
                quantity = quantity + 1;
                tvQuantity.setText("" + quantity);

                if ("SHOP 1".equals("SHOP 2")) {
                    tvQuantity.setText("" + Util.toPersianNumber(String.valueOf(quantity)));
                }

                double priceTotal = price;
                if (price2 != null) {
                    for (double addPrice : price2) {
                        priceTotal += addPrice;
                    }
                }

                for (Double addPrice : price4) {
                    priceTotal += addPrice;
                }
                // The shown price is recomputed from the current selection and the new quantity.
                setPriceTotal();
            }else if (view == btnAddToCart) {
                // With a nonzero quantity, the line is checked first. The first non-empty
                // top-level message is shown if there is one; otherwise the first child prompt is
                // shown without its last character, the group index. Example: a child prompt built
                // for group 0 ends in 0, which is cut before display.
                if (quantity != 0){
                    String tempMsg = "";
                    String tempMsg2 = "";
                    if (message != null) {
                        for (String messageItem : message) {
                            if (!messageItem.equals("")) {
                                tempMsg = messageItem;
                                break;
                            }
                        }
                    }

                    if (messageChild != null) {
                        for (String messageItem : messageChild) {
                            if (!messageItem.equals("")) {
                                tempMsg2 = messageItem;
                                tempMsg2 = tempMsg2.substring(0, tempMsg2.length() - 1);
                                break;
                            }
                        }
                    }

                    if (!tempMsg.equals("")) {
                        Toast.makeText(activity, tempMsg, Toast.LENGTH_LONG).show();
                    } else if (!tempMsg2.equals("")) {
                        Toast.makeText(activity, tempMsg2, Toast.LENGTH_LONG).show();
                    } else {
                        // If any active service has pre-ordering, the line is saved without asking
                        // the server whether the branch is open; otherwise checkBranchOpen
                        // decides.
                        boolean hasPreOrdering = false;

                        for (Service service : activity.branch.getServices()) {
                            if (!service.isActive() || !service.getHasPreOrdering())
                                continue;
                            hasPreOrdering = true;
                        }
                        if ("SHOP 1".equals("SHOP 14") || hasPreOrdering) {
                            addBasket();
                        } else {
                            checkBranchOpen(activity.branch);
                        }
                    }
                }else {
                   // A quantity of 0 removes the element at position from the basket, refreshes
                   // the basket listener and closes the dialog, without any option check.
                   activity.orderItems.remove(activity.orderItems.toArray()[position]);
                   AddItemListener.getIntance().setBasket();
                   dismiss();
                }
            }
        }
    }

    /**
     * Decides from the fetched services whether the update may be saved. Inactive services are
     * ignored. A service serving now, or one with pre-ordering that has pre-order settings or is
     * serving, lets addBasket run; otherwise a shop-closed toast is shown. Example: one active
     * service that is not serving but has pre-ordering and settings leads to a save.
     */
    private void getOpenStatuses(Collection<Service> services) {
        boolean isOpenStatus = false;
        boolean isPreOrder = false;
        for (Service service : services) {
            if (!service.isActive()) continue;
            if (service.isServingNow()) isOpenStatus = true;
            if (service.getHasPreOrdering() && (service.getHasPreOrderSettings() || service.isServingNow()))
                isPreOrder = true;

        }

        if (isOpenStatus) {
            addBasket();
        } else if (isPreOrder) {
            addBasket();
        } else {
            Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a non-cancelable wait dialog and asks ServiceService for the branch's services,
     * passing 0, 10, the branch id, null and the branch time zone. The result goes to
     * getOpenStatuses. A failed call is printed and ends as null, which cancels the dialog and
     * shows a toast.
     */
    private void checkBranchOpen(final Branch branch) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        ServiceService serviceService = new ServiceService();
        serviceService.setRestTemplate(new RestTemplate());
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Collection<Service>> task = new AsyncTask<Void, Void, Collection<Service>>() {
            @Override
            protected Collection<Service> doInBackground(Void... params) {
                try {
                    return serviceService.findServices(0, 10, branch.getId(), null, branch.getTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Service> services) {
                if (services != null) {
                    mProgressBar.cancel();
                    getOpenStatuses(services);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }
    /**
     * Writes the edited values into the same OrderItem in this order: product, empty forWho,
     * instructions, quantity and rebuilt options. It then asks the activity to store the item at
     * position, shows a toast, refreshes the basket listener and closes.
     */
    private void addBasket() {
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions(edtInstructions.getText().toString());
        orderItem.setQuantity(quantity);
        // The options are rebuilt from the current selection, using the dialog's quantity field.
        orderItem.setOrderItemOptions(createOrderItemOptions(orderItem));
        activity.updateBasket(orderItem,position);

        Toast.makeText(activity, "Update Success", Toast.LENGTH_LONG).show();
        AddItemListener.getIntance().setBasket();

        dismiss();
    }

    /**
     * Shows (base price + prices of the chosen options) × quantity, the options being those that
     * createOrderItemOptions saves, priced by Util.getTotalPrice as a throwaway line. Example: base
     * 9.50, options 4.00 and 1.00, quantity 2 gives 29.00.
     */
    private void setPriceTotal() {
        OrderItem line = new OrderItem();
        line.setProduct(product);
        line.setQuantity(quantity);
        // A new list is built, so adding the slots leaves arrOrderItemOptions2 unchanged.
        Collection<OrderItemOption> picks = new LinkedList<>(arrOrderItemOptions2);
        if (arrOrderItemOptions != null) {
            for (OrderItemOption slot : arrOrderItemOptions) {
                // null slots, meaning single choices not yet picked, are skipped; the empty
                // entries of checkbox groups are passed on without an option.
                if (slot != null) {
                    picks.add(slot);
                }
            }
        }
        line.setOrderItemOptions(picks);
        tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, Util.getTotalPrice(Collections.singletonList(line))));
    }

    /**
     * Merges the chosen options into one list sorted by parent group id and stamps each with the
     * quantity and a subtotal. Slots of arrOrderItemOptions come first, then arrOrderItemOptions2.
     */
    private Collection<OrderItemOption> createOrderItemOptions(OrderItem orderItem) {
        Collection<OrderItemOption> orderItemOptionSelected = new LinkedList<>();
        Collection<OrderItemOption> orderItemOptions = new LinkedList<>();

        if (arrOrderItemOptions != null) {
            for (int index = 0; index < arrOrderItemOptions.length; index++) {
                // Slots whose entry has no option, those of checkbox and optional groups, are left
                // out.
                if (arrOrderItemOptions[index].getOption() != null) {
                    orderItemOptions.add(arrOrderItemOptions[index]);
                }
            }
        }

        for (OrderItemOption orderItemOption : arrOrderItemOptions2) {
            orderItemOptions.add(orderItemOption);
        }

        // sort the selected options by the id of their parent option group
        for (int i = 0; i < orderItemOptions.size(); i++) {
            // For each position i, every later entry is compared and swapped in when its group id
            // is smaller, so position i ends with the smallest remaining id. Example: ids 3, 1, 2
            // become 1, 3, 2 at i = 0 and 1, 2, 3 at i = 1. The cast to List holds because the
            // list was created as a LinkedList, and every entry needs a parent group.
            int j = i + 1;
            for (; j <= orderItemOptions.size() - 1; j++) {
                OrderItemOption first = (OrderItemOption) orderItemOptions.toArray()[i];
                OrderItemOption second = (OrderItemOption) orderItemOptions.toArray()[j];
                if (first.getParentOptionGroup().getId() > second.getParentOptionGroup().getId()) {
                    Collections.swap((List) orderItemOptions, i, j);
                }
            }
        }


        // The sorted list is also kept in the field.
        this.orderItemOptions = orderItemOptions;

        for (int x = 0; x < this.orderItemOptions.size(); x++) {
            OrderItemOption itemOption = (OrderItemOption) this.orderItemOptions.toArray()[x];
            // Each option gets the line quantity and a subtotal of base product price × quantity,
            // not its own price. Example: base 9.50 at quantity 2 puts 19.00 on every option.
            // These are the same objects held in the selection collections, so they change there
            // too.
            itemOption.setQuantity(quantity);
            itemOption.setPurchaseSubTotal(BigDecimal.valueOf(orderItem.getProduct().getPrice().doubleValue() * quantity));
            orderItemOptionSelected.add(itemOption);
        }

        return orderItemOptionSelected;

    }
}
