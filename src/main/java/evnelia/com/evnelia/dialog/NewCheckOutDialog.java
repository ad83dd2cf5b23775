/*
 * Runs checkout as a dialog fragment, from choosing order type, payment method and time to handing
 * a priced CustomerOrder to OrderSummaryDialog. After the view appears, branch services become
 * order-type rows; picking one fetches that type's services and payment methods, then builds
 * payment rows, order times and address view, each started from the previous request's result.
 * Continue starts a second chain: open check, transaction id, branch reload, zone and minimum
 * checks, surcharge, taxes, discounts, promo code and customer update. Choices are kept as
 * localized labels and mapped back to codes, and one shared spinner field is replaced and
 * cancelled by the steps.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.DeliveryZoneType;
import com.selnenix.core.model.LanguageLocale;
import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.model.OrderType;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Picker;
import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.Service;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.Tax;
import com.selnenix.core.model.TaxRule;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.rule.PromoCodeDiscountRule;
import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.service.OrderDiscountRuleService;
import com.selnenix.core.service.PaymentMethodRuleService;
import com.selnenix.core.service.PromoCodeDiscountRuleService;
import com.selnenix.core.service.TransIDService;
import com.selnenix.core.service.api.v1.AddressService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.DeliveryZoneService;
import com.selnenix.core.service.api.v1.OneSignalCredentialsService;
import com.selnenix.core.service.api.v1.OrderDiscountRuleTransactionService;
import com.selnenix.core.service.api.v1.PaymentMethodService;
import com.selnenix.core.service.api.v1.PreOrderingService;
import com.selnenix.core.service.api.v1.PromoCodeDiscountRuleTransactionService;
import com.selnenix.core.service.api.v1.ServiceService;
import com.selnenix.core.util.DateUtil;
import com.selnenix.core.util.PostCodeSplitterUtil;
import com.google.gson.Gson;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Fragment with a constructor that takes arguments, which Android lint flags because the framework
 * recreates fragments through the public no-argument constructor; the annotation silences that
 * check. A dialog rebuilt that way has null company, branch, customer and shopping cart, so every
 * flow below assumes it was created through the five-argument constructor. The class is its own
 * click listener for the fixed views bound in init, and onClick dispatches by comparing the
 * clicked view against those fields.
 */
@SuppressLint("ValidFragment")
public class NewCheckOutDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Inputs from the constructor. customer is later replaced by activity.customer in setAddress,
     * so once the address list loads both refer to the activity's copy.
     */
    private ShoppingCart shoppingCart;
    private Branch branch;
    private Customer customer;
    private Company company;
    /**
     * Saved address currently shown, picked by index in setAddress; handleProcessCheckOut checks
     * its coordinates field and creatCustomerOrder copies its fields into the order.
     */
    private Address address;
    /**
     * First zone returned by the coordinate lookup in findDeliveryZones, or null when that lookup
     * matched none; its minimum and fees price a delivery order.
     */
    private DeliveryZone deliveryZoneCityPolygon;
    /**
     * Set only as a side effect of setPaymentMethod while postData runs, and passed on to
     * OrderSummaryDialog; it stays null until a checkout reaches that step.
     */
    private PaymentMethod paymentMethod;
    private ImageView imgBack, imgDisclosureAddress, imgOrderNow, imgOrderLate, imgEdit;
    private TextView tvName, tvEmail, tvPhone, tvPostCode, tvAddress, tvDeliveryAddress;
    private LinearLayout lnOrderType, lnOrderTime, lnPaymentMethod, lnDetailAddress, lnAddress, lnUserInfo, lnOrderNow, lnOrderLater, lnClosed;
    private EditText edtInstructions, edtPromoCode;
    private Button btnContinue;
    private AppCompatRadioButton rdOrderNow, rdOrderLate;
    private TextView tvMessageCardTerminal, tvOrderNow, tvOrderLate, tvSelectDateTime;
    private MainActivity activity;
    /**
     * Localized labels for the rows built in setUIOrderTypes, index-aligned with the radio buttons
     * that carry the same id.
     */
    private String[] strOrderTypes;
    /**
     * Order-time entries from getOrderTime; the first one becomes orderTime when the time section
     * is reset.
     */
    private String[] strOrderTime;
    /**
     * Localized payment labels, index-aligned with the payment radio rows; the PayPal entry is
     * kept as the literal text PAYPAL.
     */
    private String[] strPaymentMethods;
    /**
     * Current choices as display text, not codes: orderType holds a storeinfo label and
     * paymentMethods a payment label. Code that calls services maps them back by comparing with
     * the string resources, and a label that matches none of collection, curb-side or catering is
     * treated as DELIVERY. orderType stays null until an order-type row is clicked, which
     * checkBranchOpen takes to mean nothing can be ordered.
     */
    private String orderType, orderTime, paymentMethods;
    /**
     * Shared progress dialog. Each step that starts a request creates a new one and stores it
     * here, so cancel always targets the most recent; a step that shows one leaves it up on
     * success and lets the step that ends the chain cancel it.
     */
    private ProgressDialog mProgressBar;
    /**
     * Indexes of the rows last tapped in the date and time pickers, set by the picker adapters and
     * used to index the session and slot collections, which are iterated in the same order as the
     * rows. Both are reset to null when the time section is reset or order-now is chosen.
     */
    private Integer positionChooseDate, positionChooseTime;
    /**
     * Pre-order date and slot the customer confirmed; null unless a slot was accepted locally or
     * booked. creatCustomerOrder stops when the later radio is checked and either is null.
     */
    private PreOrderSession preOrderSessionChoose;
    private PreOrderTimeSlot preOrderTimeSlotChoose;
    /**
     * Index of the address shown, passed to AddressBookDialog so it opens at the current choice.
     */
    private int positionSelect = 0;
    /**
     * Live instances, added in onCreate and removed in both onDestroy and onDetach; removing an
     * instance that is already gone leaves the list unchanged.
     */
    private static List<NewCheckOutDialog> instances = new ArrayList<>();
    private FrameLayout frTitle;
    /**
     * When true the minimum-amount checks are skipped and only the delivery charge is applied
     * before pricing continues.
     */
    private boolean isReOrder = false;
    /**
     * Services from the most recent fetch; overwritten by getOrderTypes and again by
     * getPaymentMethodsFromOrderType, and read by setUIOrderTimes and getOrderTime.
     */
    private Collection<Service> services = new LinkedList<>();
    private CheckConnectInternet checkConnectInternet;
    /**
     * isClosedOrderTime is set by setOrderingStatuses when the chosen type neither serves now nor
     * allows pre-orders, and makes handleProcessCheckOut report the shop closed. While
     * firstChooseOrderLater is true, tapping the order-later row opens the pickers instead of only
     * checking the radio.
     */
    private boolean isClosedOrderTime = false, firstChooseOrderLater = true;

    /**
     * No-argument form used when the framework recreates the fragment; it leaves every input field
     * null.
     */
    public NewCheckOutDialog() {
    }

    /**
     * Only stores references; no request or view work happens until onCreate and onCreateView run.
     */
    public NewCheckOutDialog(Company company, Branch branch, Customer customer, ShoppingCart shoppingCart, boolean isReOrder) {
        this.shoppingCart = shoppingCart;
        this.branch = branch;
        this.customer = customer;
        this.isReOrder = isReOrder;
        this.company = company;
    }

    /**
     * Applies the dialog style, registers this instance, and, when the company sends push
     * notifications, starts OneSignal with notifications shown while the app is in front and
     * unsubscription when notifications are disabled, then syncs the customer's email in hashed
     * form. That last call reads customer, so a company with push enabled requires a non-null
     * customer here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
        if (company != null) {
            if (company.isClientSendPushNotification()) {
                OneSignal.startInit(getActivity())
                        .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                        .unsubscribeWhenNotificationsAreDisabled(true)
                        .init();
                OneSignal.syncHashedEmail(customer.getEmail());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    /**
     * Second removal point; whichever of onDestroy and onDetach runs first takes the instance out
     * of the list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
    }

    /**
     * The dialog window is available here, once the dialog exists, so the fade animation is
     * applied now; the null check covers the fragment being used without a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(
                    R.style.dialog_animation_fade);
        }
    }

    /**
     * Casts the host to MainActivity, so this dialog can only be shown from that activity; many
     * later steps read its company, customer, city, area, postCode and languageCountry fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_check_out_new, container, false);
        init(view);
        // A 300 ms timer with a longer 1000 ms tick interval does no tick work and simply calls
        // getServices once on finish, about 300 ms after the view is returned, so the service
        // request starts after init has bound the views.
        CountDownTimer countDownTimer = new CountDownTimer(300, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getServices();
            }
        };
        countDownTimer.start();
        return view;
    }

    /**
     * Keeps the fetched services and collects each distinct order-type code, in first-seen order,
     * for active services that either serve now or allow pre-orders. Pre-orders count as available
     * when the service has pre-ordering and either pre-order settings or is serving now; for
     * example an active service with pre-ordering, no settings and not serving now adds nothing.
     * Inactive services never set either flag.
     */
    private void getOrderTypes(Collection<Service> services) {
        this.services = services;
        ArrayList<String> orderTypes = new ArrayList<>();
        for (Service service : services) {
            boolean isServingNow = false;
            boolean isPreOrderAvailable = false;
            if (service.isActive()) {
                isServingNow = service.isServingNow();
                isPreOrderAvailable = service.getHasPreOrdering() && (service.getHasPreOrderSettings() || service.isServingNow());
            }
            if (isServingNow || isPreOrderAvailable || "CLIENT ALPHA".equals("CLIENT BRAVO") && orderType.equals("COLLECTION")) {
                // Several services can share an order type; only the first adds it, so the row
                // list has no duplicates.
                if (!orderTypes.contains(service.getOrderType())) {
                    orderTypes.add(service.getOrderType());
                }
            }
            // Acts once, on the service whose id matches the last element, when orderTypes is
            // complete. It then either reports the shop closed or builds the order-type rows. An
            // empty collection never enters the loop, so neither branch runs.
            if (service.getId() == ((Service) services.toArray()[services.size() - 1]).getId()) {
                // Both outcomes end the spinner opened in getServices: no codes gives the
                // shop-closed toast, otherwise the rows are built.
                if (orderTypes.size() == 0) {
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                } else {
                    mProgressBar.cancel();
                    getDataFromOrderTypes(orderTypes);
                }
            }
        }
    }

    /**
     * First request of the screen: fetches the branch's services with a null order-type filter, in
     * the branch's time zone. Any exception in the request is printed and turned into null, which
     * cancels the spinner and shows a generic error toast; a non-null result goes to
     * getOrderTypes, which ends the spinner.
     */
    private void getServices() {
        mProgressBar = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while the request runs; every result path
        // must cancel it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final ServiceService serviceService = new ServiceService();
        serviceService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Service>>() {
            @Override
            protected Collection<Service> doInBackground(Void... voids) {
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
                    getOrderTypes(services);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Turns order-type codes into display labels in strOrderTypes and then builds the rows. The
     * array is sized by counting the four known codes. When the list holds delivery and collection
     * but neither curb-side nor catering, delivery always goes first, so codes COLLECTION,
     * DELIVERY give the labels delivery, collection. In every other case each label stays at its
     * code's position, so CURB-SIDE, COLLECTION gives curb-side, collection.
     */
    private void getDataFromOrderTypes(ArrayList<String> orderTypes) {
        int countOrderType = 0;
        for (String strOrderType : orderTypes) {
            if (strOrderType.equals("COLLECTION") || strOrderType.equals("DELIVERY") || strOrderType.equals("CURB-SIDE") || strOrderType.equals("CATERING")) {
                countOrderType++;
            }
        }
        strOrderTypes = new String[countOrderType];
        if (orderTypes.contains("COLLECTION") && orderTypes.contains("DELIVERY") && !orderTypes.contains("CURB-SIDE") && !orderTypes.contains("CATERING")) {
            strOrderTypes[0] = getString(R.string.storeinfo_delivery);
            strOrderTypes[1] = getString(R.string.storeinfo_collection);
        } else {
            for (int i = 0; i < orderTypes.size(); i++) {
                if (orderTypes.get(i).equals("DELIVERY")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_delivery);
                }
                if (orderTypes.get(i).equals("COLLECTION")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_collection);
                }
                if (orderTypes.get(i).equals("CURB-SIDE")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_curb_side);
                }
                if (orderTypes.get(i).equals("CATERING")) {
                    strOrderTypes[i] = getString(R.string.storeinfo_catering);
                }
            }
        }
        setUIOrderTypes();
    }

    /**
     * Binds the fixed views of dialog_check_out_new and routes their clicks to onClick; every
     * other method touches these fields, which is why onCreateView calls this before starting the
     * service timer.
     */
    private void init(View rootView) {
        frTitle = rootView.findViewById(R.id.fr_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        imgBack = rootView.findViewById(R.id.img_back);
        lnOrderType = rootView.findViewById(R.id.ln_order_type);
        lnOrderTime = rootView.findViewById(R.id.ln_order_time);
        lnPaymentMethod = rootView.findViewById(R.id.ln_payment_method);
        lnDetailAddress = rootView.findViewById(R.id.ln_detail_address);
        lnOrderNow = rootView.findViewById(R.id.ln_order_now);
        lnOrderLater = rootView.findViewById(R.id.ln_order_later);
        lnClosed = rootView.findViewById(R.id.ln_closed);
        imgDisclosureAddress = rootView.findViewById(R.id.img_disclosure_address);
        tvPostCode = rootView.findViewById(R.id.tv_post_code);
        tvAddress = rootView.findViewById(R.id.tv_address);
        tvDeliveryAddress = rootView.findViewById(R.id.tv_delivery_address);
        tvName = rootView.findViewById(R.id.tv_name);
        tvEmail = rootView.findViewById(R.id.tv_email);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        tvOrderNow = rootView.findViewById(R.id.tv_order_now);
        tvOrderLate = rootView.findViewById(R.id.tv_order_late);
        btnContinue = rootView.findViewById(R.id.btn_continue);
        lnAddress = rootView.findViewById(R.id.ln_delivery_address);
        lnUserInfo = rootView.findViewById(R.id.ln_contact_details);
        edtInstructions = rootView.findViewById(R.id.edt_instructions);
        edtPromoCode = rootView.findViewById(R.id.edt_promotional_code);
        tvMessageCardTerminal = rootView.findViewById(R.id.tv_message_card_terminal);
        rdOrderNow = rootView.findViewById(R.id.rd_order_now);
        rdOrderLate = rootView.findViewById(R.id.rd_order_late);
        imgOrderNow = rootView.findViewById(R.id.img_order_now);
        imgOrderLate = rootView.findViewById(R.id.img_order_late);
        imgEdit = rootView.findViewById(R.id.img_edit);
        tvSelectDateTime = rootView.findViewById(R.id.tv_select_date_time);
        // The underline is added through paint flags, so the select-date link is underlined
        // without a styled string.
        tvSelectDateTime.setPaintFlags(tvSelectDateTime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        imgBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        lnAddress.setOnClickListener(this);
        lnUserInfo.setOnClickListener(this);
        lnOrderType.setOnClickListener(this);
        lnOrderTime.setOnClickListener(this);
        lnPaymentMethod.setOnClickListener(this);
        lnOrderNow.setOnClickListener(this);
        lnOrderLater.setOnClickListener(this);
        imgOrderNow.setOnClickListener(this);
        imgOrderLate.setOnClickListener(this);
        tvSelectDateTime.setOnClickListener(this);
        imgEdit.setOnClickListener(this);

        if ("CLIENT ALPHA".equals("CLIENT CHARLIE")) {
            Util.overrideFonts(activity, rootView);
        }

        if ("CLIENT ALPHA".equals("CLIENT DELTA")) {
            Util.overrideFontsBodoni(activity, rootView);
        }

        if ("CLIENT ALPHA".equals("CLIENT ECHO")) {
            Util.overrideFontsBaskerville(activity, rootView);
        }

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        if ("CLIENT ALPHA".equals("CLIENT FOXTROT") || "CLIENT ALPHA".equals("CLIENT GOLF") || "CLIENT ALPHA".equals("CLIENT HOTEL") || "CLIENT ALPHA".equals("CLIENT INDIA") || "CLIENT ALPHA".equals("CLIENT ALPHA") || "CLIENT ALPHA".equals("CLIENT JULIETT") || "CLIENT ALPHA".equals("CLIENT KILO") || "CLIENT ALPHA".equals("CLIENT LIMA") || "CLIENT ALPHA".equals("CLIENT MIKE")) {
        } else {
            fab.setVisibility(View.GONE);
        }

        // The floating button opens the chat screen of the Zopim SDK; the listener is attached
        // whether or not the button was hidden above.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
    }

    /**
     * Fills contact details, starts the address request and makes sure this device's OneSignal
     * player id is registered for the customer. The player id is compared against each stored
     * credential; when none matches, a new credential with this id and the customer id is posted.
     * This reads activity.company rather than the company field, so the activity must have a
     * company set.
     */
    private void setData() {
        tvName.setText(customer.getFirstName() + " " + customer.getLastName());
        tvEmail.setText(customer.getEmail());
        tvPhone.setText(customer.getPhone());

        // Address loading is asynchronous; the address views are filled later in findAddressList,
        // which also ends the spinner still open from getServicesWithOrderType.
        findAddressList();

        if (activity.company.isClientSendPushNotification()) {
            boolean playerExists = false;
            OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
            if (state != null) {
                String playerID = state.getSubscriptionStatus().getUserId();
                Collection<OneSignalCredentials> oneSignalCredentialsList = customer.getOneSignalCredentials();
                if (oneSignalCredentialsList != null) {
                    for (OneSignalCredentials creds : oneSignalCredentialsList) {
                        if (creds.getPlayerID().equals(playerID)) {
                            playerExists = true;
                            break;
                        }
                    }
                }
                if (!playerExists) {
                    OneSignalCredentials oneSignalCredentials = new OneSignalCredentials();
                    oneSignalCredentials.setPlayerID(playerID);
                    oneSignalCredentials.setCustomerID(customer.getId());
                    createOneSignalCredentials(oneSignalCredentials);
                }
            }
        }
    }

    /**
     * Fetches the customer's saved addresses, passing 0 and 20 to the service. On success the list
     * is stored on both the dialog's and the activity's customer and persisted, then the first
     * address is shown; an empty or null list shows the add-new-address prompt instead. A null
     * result, from an exception or the service, cancels the spinner and shows an error toast.
     */
    private void findAddressList() {
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {
            @Override
            protected Collection<Address> doInBackground(Void... voids) {
                try {
                    return addressService.findAddresses(0, 20, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Address> addresses) {
                if (addresses != null) {
                    // Ends the spinner opened for the order-type selection; this is the last step
                    // of that chain.
                    mProgressBar.cancel();
                    customer.setAddresses(addresses);
                    activity.customer.setAddresses(addresses);
                    // Persists the activity's customer with the new addresses, so they are stored
                    // in shared preferences under the customer key.
                    saveSharedPreferences(activity.customer);
                    if (customer.getAddresses() != null) {
                        if (customer.getAddresses().size() > 0) {
                            // Shows the first address; setAddress also replaces customer with
                            // activity.customer.
                            setAddress(0);
                        } else {
                            tvDeliveryAddress.setText(activity.getResources().getString(R.string.add_new_address));
                            tvDeliveryAddress.setTypeface(tvDeliveryAddress.getTypeface(), Typeface.BOLD);
                            imgDisclosureAddress.setVisibility(View.VISIBLE);
                            lnDetailAddress.setVisibility(View.GONE);
                        }
                    } else {
                        tvDeliveryAddress.setText(activity.getResources().getString(R.string.add_new_address));
                        tvDeliveryAddress.setTypeface(tvDeliveryAddress.getTypeface(), Typeface.BOLD);
                        imgDisclosureAddress.setVisibility(View.VISIBLE);
                        lnDetailAddress.setVisibility(View.GONE);
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Posts a new OneSignal credential in the background. The result is not used and no view
     * changes follow, so the rest of the screen does not wait on it.
     */
    private void createOneSignalCredentials(final OneSignalCredentials oneSignalCredentials) {
        final OneSignalCredentialsService oneSignalCredentialsService = new OneSignalCredentialsService();
        oneSignalCredentialsService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, OneSignalCredentials>() {
            @Override
            protected OneSignalCredentials doInBackground(Void... voids) {
                return oneSignalCredentialsService.createOneSignalCredentials(oneSignalCredentials);
            }

            @Override
            protected void onPostExecute(OneSignalCredentials credentials) {

            }
        }.execute();
    }

    /**
     * Builds one row per label in strOrderTypes, each a label plus radio button, replacing any
     * earlier rows. Row and radio share the id i, so a click on either finds the radio at the same
     * index, checks it, unchecks the others and takes the label at that index. The label is mapped
     * back to a code, defaulting to DELIVERY, and getServicesWithOrderType starts the per-type
     * chain. After the loop the first radio is clicked in code, so the first type is selected and
     * its chain starts without user input.
     */
    private void setUIOrderTypes() {
        lnOrderType.removeAllViews();
        final Collection<AppCompatRadioButton> radios = new LinkedList<>();
        for (int i = 0; i < strOrderTypes.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(Util.toDp(activity, 10), 0, Util.toDp(activity, 10), 0);

            final LinearLayout ln = new LinearLayout(activity);
            ln.setOrientation(LinearLayout.HORIZONTAL);
            ln.setLayoutParams(params);
            ln.setBackgroundColor(activity.getResources().getColor(R.color.white));
            // Ids are small indexes, not generated ones; they only need to match within this list,
            // because lookups go through the radios collection rather than findViewById.
            ln.setId(i);
            ln.setPadding(0, 0, 0, Util.toDp(activity, 10));

            LinearLayout.LayoutParams paramsTextview = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            LinearLayout.LayoutParams paramsRadioButton = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            TextView tv = new TextView(activity);
            tv.setLayoutParams(paramsTextview);
            tv.setPadding(Util.toDp(activity, 10), 0, Util.toDp(activity, 10), 0);
            tv.setText(strOrderTypes[i] + "");
            tv.setTextSize(16);
            tv.setTextColor(activity.getResources().getColor(R.color.black));
            AppCompatRadioButton rb = new AppCompatRadioButton(activity);
            rb.setLayoutParams(paramsRadioButton);
            rb.setId(i);
            rb.setGravity(Gravity.CENTER);
            radios.add(rb);
            ln.addView(tv);
            ln.addView(rb);
            lnOrderType.addView(ln);
            ln.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    // radios keeps insertion order, so index i2 lines up with strOrderTypes[i2];
                    // clicking an already-checked row runs the whole per-type chain again.
                    for (int i2 = 0; i2 < radios.size(); i2++) {
                        AppCompatRadioButton radioButton = (AppCompatRadioButton) radios.toArray()[i2];
                        if (radioButton.getId() == id) {
                            radioButton.setChecked(true);
                            orderType = strOrderTypes[i2];
                            // Example: with the collection label selected the code is COLLECTION;
                            // the delivery label and any unmatched label both give DELIVERY.
                            String strOrderType = "DELIVERY";
                            if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
                                strOrderType = "COLLECTION";
                            }
                            if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                                strOrderType = "CURB-SIDE";
                            }
                            if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
                                strOrderType = "CATERING";
                            }
                            getServicesWithOrderType(strOrderType);
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                }
            });
            // Same handler as the row's, attached to the radio itself because a tap on the radio
            // is handled by the radio and does not reach the row's listener.
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    for (int j = 0; j < radios.size(); j++) {
                        AppCompatRadioButton radioButton = (AppCompatRadioButton) radios.toArray()[j];
                        if (radioButton.getId() == id) {
                            radioButton.setChecked(true);

                            orderType = strOrderTypes[j];
                            String strOrderType = "DELIVERY";
                            if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
                                strOrderType = "COLLECTION";
                            }
                            if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                                strOrderType = "CURB-SIDE";
                            }
                            if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
                                strOrderType = "CATERING";
                            }
                            getServicesWithOrderType(strOrderType);
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                }
            });
        }
        // performClick runs the radio's listener, which is what triggers getServicesWithOrderType
        // for the default type; with no rows nothing is requested.
        if (radios.size() > 0) {
            ((AppCompatRadioButton) radios.toArray()[0]).performClick();
        }
    }

    /**
     * Last view step of the per-type chain, after payment methods are shown. Collection and
     * curb-side hide the address row and the instructions box; delivery, catering and any other
     * label show them. A company of type GROCERYPORTAL hides the instructions for every type. It
     * then fills strOrderTime, refreshes the time section and calls setData, whose address request
     * ends the chain.
     */
    private void getOrderTimes() {
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection)) || orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            lnAddress.setVisibility(View.GONE);
            edtInstructions.setVisibility(View.GONE);
        } else {
            lnAddress.setVisibility(View.VISIBLE);
            edtInstructions.setVisibility(View.VISIBLE);
        }
        if (company.getCompanyType().equals("GROCERYPORTAL")) {
            edtInstructions.setVisibility(View.GONE);
        }
        // getOrderTime reads services, which getPaymentMethodsFromOrderType has just replaced with
        // the list for this type.
        ArrayList<String> orderTimes = getOrderTime(orderType);
        strOrderTime = new String[orderTimes.size()];
        for (int i = 0; i < orderTimes.size(); i++) {
            strOrderTime[i] = orderTimes.get(i);
        }
        setUIOrderTimes();
        setData();
    }

    /**
     * Defaults the time to the first entry from getOrderTime, which is the ASAP text whenever
     * entries exist; an empty list leaves orderTime at its previous value. Radios are reset to
     * order-now, then the first active service for the current type decides which sections show,
     * and may switch the radios to order-later. Any earlier pre-order choice and picker indexes
     * are cleared, so a slot picked for another type is not sent.
     */
    private void setUIOrderTimes() {
        if (strOrderTime.length > 0) {
            orderTime = strOrderTime[0];
        }
        rdOrderNow.setChecked(true);
        rdOrderLate.setChecked(false);
        String strOrderType = "DELIVERY";
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
            strOrderType = "CATERING";
        }
        // Breaks at the first active match, so with several active services of one type only the
        // first sets the statuses; with none, the sections keep their previous visibility.
        for (Service service : services) {
            if (service.isActive()) {
                if (service.getOrderType().equals(strOrderType)) {
                    setOrderingStatuses(service);
                    break;
                }
            }
        }
        positionChooseDate = null;
        positionChooseTime = null;
        preOrderTimeSlotChoose = null;
        preOrderSessionChoose = null;

        // Example: for an ASAP entry the now-row reads the order_now text, a dash, then the ASAP
        // text with the service's order time in minutes.
        tvOrderNow.setText(getResources().getString(R.string.order_now) + " - " + orderTime);
        tvOrderLate.setText(getResources().getString(R.string.order_for_late));
    }

    /**
     * Shows the order-now row, the order-later row, both, or the closed notice for one service.
     * Serving now here also needs getOrderForNow, unlike the checks in getOrderTypes and
     * setOpenStatuses. Pre-orders are available when pre-ordering is on and either pre-order
     * settings exist or the service serves now. Only the closed case sets isClosedOrderTime, which
     * is reset to false at the start of each call.
     */
    private void setOrderingStatuses(Service service) {
        isClosedOrderTime = false;
        boolean isServingNow = false;
        boolean isPreOrderAvailable = false;
        if (service.isActive()) {
            isServingNow = service.isServingNow() && service.getOrderForNow();
            isPreOrderAvailable = service.getHasPreOrdering() && (service.getHasPreOrderSettings() || service.isServingNow());
        }
        // Both available: order-now is preselected and firstChooseOrderLater is reset, so the
        // first tap on order-later opens the pickers.
        if (isServingNow && isPreOrderAvailable) {
            lnOrderNow.setVisibility(View.VISIBLE);
            lnOrderLater.setVisibility(View.VISIBLE);
            lnClosed.setVisibility(View.GONE);
            rdOrderNow.setChecked(true);
            rdOrderLate.setChecked(false);
            firstChooseOrderLater = true;
            tvSelectDateTime.setVisibility(View.GONE);
            imgEdit.setVisibility(View.GONE);
        } else if (isServingNow) {
            lnOrderNow.setVisibility(View.VISIBLE);
            lnOrderLater.setVisibility(View.GONE);
            lnClosed.setVisibility(View.GONE);
            rdOrderNow.setChecked(true);
            rdOrderLate.setChecked(false);
            tvSelectDateTime.setVisibility(View.GONE);
            imgEdit.setVisibility(View.GONE);
        } else if (isPreOrderAvailable) {
            lnOrderNow.setVisibility(View.GONE);
            lnOrderLater.setVisibility(View.VISIBLE);
            lnClosed.setVisibility(View.GONE);
            rdOrderNow.setChecked(false);
            rdOrderLate.setChecked(true);
            tvSelectDateTime.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.GONE);
            firstChooseOrderLater = false;
        } else {
            isClosedOrderTime = true;
            lnOrderNow.setVisibility(View.GONE);
            lnOrderLater.setVisibility(View.GONE);
            lnClosed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start of the per-type chain: shows the spinner and fetches services filtered by the code
     * passed in, which here shadows the orderType label field. Success hands the list to
     * getPaymentMethodsFromOrderType without cancelling the spinner; findAddressList cancels it at
     * the end of the chain. A failed request cancels it here with an error toast.
     */
    private void getServicesWithOrderType(final String orderType) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final ServiceService serviceService = new ServiceService();
        serviceService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Service>>() {
            @Override
            protected Collection<Service> doInBackground(Void... voids) {
                try {
                    return serviceService.findServices(0, 10, branch.getId(), orderType, branch.getTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Service> services) {
                if (services != null) {
                    getPaymentMethodsFromOrderType(services, orderType);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Stores the type's services, then fetches payment methods for the branch and this order-type
     * code. Only methods whose status is ENABLED and whose channel is 0 or 3 are kept; the rest
     * are dropped before any row is built. The kept list becomes radio rows, and only then does
     * getOrderTimes run, so orderType and paymentMethods are both set before contact and address
     * data load.
     */
    private void getPaymentMethodsFromOrderType(Collection<Service> services, final String strOrderType) {
        this.services = services;
        final PaymentMethodService paymentMethodService = new PaymentMethodService();
        paymentMethodService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<PaymentMethod>>() {
            @Override
            protected Collection<PaymentMethod> doInBackground(Void... voids) {
                try {
                    return paymentMethodService.findPaymentMethods(branch.getId(), null, strOrderType, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<PaymentMethod> paymentMethods) {
                if (paymentMethods != null) {
                    Collection<PaymentMethod> paymentMethodsList = new LinkedList<>();
                    for (PaymentMethod pm : paymentMethods) {
                        if (pm.getStatus().equals("ENABLED")) {
                            if (pm.getChannel() == 0 || pm.getChannel() == 3) {
                                paymentMethodsList.add(pm);
                            }
                        }
                    }
                    setPaymentMethods(paymentMethodsList);
                    getOrderTimes();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Maps each kept method's payment type to a label, in the collection's iteration order. CASH,
     * CARD, MPESA and CARDTERMINAL use string resources and PAYPAL stays as the literal text,
     * which is why later code compares paymentMethods against PAYPAL directly. A type outside
     * these five leaves its slot null.
     */
    private void setPaymentMethods(Collection<PaymentMethod> paymentMethods) {
        strPaymentMethods = new String[paymentMethods.size()];
        for (int i = 0; i < paymentMethods.size(); i++) {
            PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
            if (paymentMethod.getPaymentType().equals("CASH")) {
                strPaymentMethods[i] = getString(R.string.cash);
            }
            if (paymentMethod.getPaymentType().equals("CARD")) {
                strPaymentMethods[i] = getString(R.string.card);
            }
            if (paymentMethod.getPaymentType().equals("MPESA")) {
                strPaymentMethods[i] = getString(R.string.mpesa);
            }
            if (paymentMethod.getPaymentType().equals("PAYPAL")) {
                strPaymentMethods[i] = "PAYPAL";
            }
            if (paymentMethod.getPaymentType().equals("CARDTERMINAL")) {
                strPaymentMethods[i] = getString(R.string.card_terminal);
            }
        }
        setUIPaymentTypes();
    }

    /**
     * Shows the order-time block and rebuilds the payment rows the same way as the order-type
     * rows: row and radio share index i, and a click checks one radio, unchecks the rest and
     * stores the label in paymentMethods. Only the card-terminal label shows
     * tvMessageCardTerminal. The first radio is clicked in code, so a payment method is chosen
     * whenever any exist; with none, paymentMethods keeps the previous type's label.
     */
    private void setUIPaymentTypes() {
        lnOrderTime.setVisibility(View.VISIBLE);
        lnPaymentMethod.removeAllViews();
        final Collection<AppCompatRadioButton> radios = new LinkedList<>();
        for (int i = 0; i < strPaymentMethods.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(Util.toDp(activity, 10), 0, Util.toDp(activity, 10), 0);

            final LinearLayout ln = new LinearLayout(activity);
            ln.setOrientation(LinearLayout.HORIZONTAL);
            ln.setLayoutParams(params);
            ln.setPadding(0, 0, 0, Util.toDp(activity, 10));
            ln.setBackgroundColor(activity.getResources().getColor(R.color.white));
            ln.setId(i);
            LinearLayout.LayoutParams paramsTextview = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            LinearLayout.LayoutParams paramsRadioButton = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            TextView tv = new TextView(activity);
            tv.setLayoutParams(paramsTextview);
            tv.setPadding(Util.toDp(activity, 10), 0, Util.toDp(activity, 10), 0);
            tv.setText(strPaymentMethods[i] + "");
            tv.setTextSize(16);
            tv.setTextColor(activity.getResources().getColor(R.color.black));
            AppCompatRadioButton rb = new AppCompatRadioButton(activity);
            rb.setLayoutParams(paramsRadioButton);
            rb.setId(i);
            rb.setGravity(Gravity.CENTER);
            radios.add(rb);
            ln.addView(tv);
            ln.addView(rb);
            lnPaymentMethod.addView(ln);
            ln.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    for (int j = 0; j < radios.size(); j++) {
                        AppCompatRadioButton radioButton = (AppCompatRadioButton) radios.toArray()[j];
                        if (radioButton.getId() == id) {
                            radioButton.setChecked(true);
                            paymentMethods = strPaymentMethods[j];
                            if (paymentMethods.equals(getResources().getString(R.string.card_terminal))) {
                                tvMessageCardTerminal.setVisibility(View.VISIBLE);
                            } else {
                                tvMessageCardTerminal.setVisibility(View.GONE);
                            }
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                }
            });
            // Same as the row listener, for taps that land on the radio itself.
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    for (int j = 0; j < radios.size(); j++) {
                        AppCompatRadioButton radioButton = (AppCompatRadioButton) radios.toArray()[j];
                        if (radioButton.getId() == id) {
                            radioButton.setChecked(true);
                            paymentMethods = strPaymentMethods[j];
                            if (paymentMethods.equals(getResources().getString(R.string.card_terminal))) {
                                tvMessageCardTerminal.setVisibility(View.VISIBLE);
                            } else {
                                tvMessageCardTerminal.setVisibility(View.GONE);
                            }
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                }
            });
        }
        if (radios.size() > 0) {
            ((AppCompatRadioButton) radios.toArray()[0]).performClick();
        }
    }

    /**
     * Builds the order-time labels for a type from the first service with that code, active or
     * not. The step between slots is 15 minutes for delivery and 5 for collection, curb-side and
     * catering. The start time is now, rounded up to a multiple of five minutes, plus the
     * service's order time in minutes. Returns an empty list when no service has the code.
     */
    private ArrayList<String> getOrderTime(String orderTypeLabel) {
        String strOrderType = "DELIVERY";
        int minute = 15;
        if (orderTypeLabel.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
            minute = 5;
        }
        if (orderTypeLabel.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
            minute = 5;
        }
        if (orderTypeLabel.equals(getResources().getString(R.string.storeinfo_catering))) {
            strOrderType = "CATERING";
            minute = 5;
        }
        // Two-digit minutes, so 5 formats as 05 in labels such as 14:05.
        NumberFormat formatter = new DecimalFormat("00");
        for (Service service : services) {
            if (service.getOrderType().equals(strOrderType)) {
                int marginalOfError = service.getOrderTime();
                ArrayList<String> orderTimes = new ArrayList<>();
                GregorianCalendar gcal = new GregorianCalendar();
                int currentYear = gcal.get(Calendar.YEAR);
                int currentMonth = gcal.get(Calendar.MONTH);
                int currentDay = gcal.get(Calendar.DAY_OF_MONTH);
                int currentHour = gcal.get(Calendar.HOUR_OF_DAY);
                int currentMinute = gcal.get(Calendar.MINUTE);
                // round up to the next multiple of five minutes
                currentMinute = (int) ((float) (Math.ceil(currentMinute / 5.0)) * 5);
                currentMinute += marginalOfError;
                GregorianCalendar cal = new GregorianCalendar();
                // Calendar fields are lenient by default, so a minute over 59 rolls into the hour.
                // Example: at 14:52 with an order time of 30, the minute rounds to 55, becomes 85,
                // and cal reads 15:25; at 14:07 it rounds to 10, becomes 40, and cal reads 14:40.
                cal.set(currentYear, currentMonth, currentDay, currentHour, currentMinute, 0);
                int timeHour = cal.get(Calendar.HOUR_OF_DAY);
                int timeMinute = cal.get(Calendar.MINUTE);
                if ("CLIENT ALPHA".equals("CLIENT CHARLIE") || "CLIENT ALPHA".equals("CLIENT NOVEMBER") || "CLIENT ALPHA".equals("CLIENT OSCAR") || "CLIENT ALPHA".equals("CLIENT DELTA") || "CLIENT ALPHA".equals("CLIENT PAPA")) {
                    // Slot loop: the first entry, at the computed start time, is the ASAP label;
                    // the rest step by minute up to :55 and then through each later hour up to 23.
                    // Example for delivery starting at 14:40: ASAP, 14:55, 15:00, 15:15 and on.
                    // timeMinute is reset to 0 after the first hour so later hours start on the
                    // hour. Hours are not padded, so nine o'clock shows as 9:00.
                    for (int i = timeHour; i < 24; i++) {
                        for (int j = timeMinute; j <= 55; j += minute) {
                            if (i == timeHour && j == timeMinute) {
                                orderTimes.add(
                                        getString(R.string.asap_around) + " " + marginalOfError + " " + getString(R.string.minutes)
                                );
                            } else {
                                orderTimes.add(i + ":" + formatter.format(j));
                            }
                        }
                        timeMinute = 0;
                    }
                } else {
                    // Single ASAP entry: the asap_around text, the order time such as 30, and the
                    // minutes text, joined by spaces.
                    orderTimes.add(getString(R.string.asap_around) + " " + marginalOfError + " " + getString(R.string.minutes));
                }
                return orderTimes;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Single click handler for the fixed views bound in init, matched by identity.
     */
    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnContinue) {
            // Continue re-checks that the chosen type is open before anything is ordered; every
            // further checkout step hangs off that request.
            checkBranchOpen(branch);
        } else if (view == lnAddress) {
            // With saved addresses the address book opens at the current selection; with none, or
            // a null list, the activity's add-address screen opens instead.
            if (customer.getAddresses() != null) {
                if (customer.getAddresses().size() > 0) {
                    new AddressBookDialog(customer.getAddresses(), positionSelect).show(getChildFragmentManager(), "");
                } else {
                    activity.openAddNewAddress();
                }
            } else {
                activity.openAddNewAddress();
            }
        } else if (view == lnUserInfo) {
            new UserInfoDialog(customer).show(getChildFragmentManager(), "");
        } else if (view == lnOrderLater || view == imgOrderLate) {
            // The first tap opens the date and time pickers; once a slot is chosen, or when only
            // pre-orders are offered, a tap just checks the later radio and keeps the chosen slot.
            if (firstChooseOrderLater) {
                getPreOrderingTimes();
            } else {
                rdOrderNow.setChecked(false);
                rdOrderLate.setChecked(true);
            }
        } else if (view == lnOrderNow || view == imgOrderNow) {
            // Choosing order-now drops any chosen slot and picker indexes, so a later checkout is
            // sent as an immediate order.
            rdOrderNow.setChecked(true);
            rdOrderLate.setChecked(false);
            positionChooseTime = null;
            positionChooseDate = null;
            preOrderSessionChoose = null;
            preOrderTimeSlotChoose = null;
        } else if (view == tvSelectDateTime) {
            // The select link and the edit icon both reopen the pickers; the current choice is
            // replaced only once a new slot is accepted or booked.
            getPreOrderingTimes();
        } else if (view == imgEdit) {
            getPreOrderingTimes();
        }
    }

    /**
     * Re-fetches the services for the chosen type's code, so the open check uses data fetched at
     * Continue time rather than what was loaded when the screen opened. With no type chosen,
     * orderType is null and handleProcessCheckOut(false) shows the shop-closed toast. The spinner
     * shown here stays up through the whole checkout chain and is cancelled by the step that ends
     * it.
     */
    private void checkBranchOpen(Branch branch) {
        if (orderType != null) {
            String strOrderType = "DELIVERY";
            if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
                strOrderType = "COLLECTION";
            }
            if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                strOrderType = "CURB-SIDE";
            }
            if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
                strOrderType = "CATERING";
            }
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
            final ServiceService serviceService = new ServiceService();
            serviceService.setRestTemplate(new RestTemplate());
            final String finalStrOrderType = strOrderType;
            new AsyncTask<Void, Void, Collection<Service>>() {
                @Override
                protected Collection<Service> doInBackground(Void... voids) {
                    try {
                        return serviceService.findServices(0, 10, branch.getId(), finalStrOrderType, branch.getTimeZone());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Collection<Service> services) {
                    if (services != null) {
                        setOpenStatuses(services);
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        } else {
            handleProcessCheckOut(false);
        }
    }

    /**
     * Treats the type as open when any active service serves now or allows pre-orders by the same
     * rule as getOrderTypes. Both open cases pass true, so they differ only in which flag was
     * found; closed passes false.
     */
    private void setOpenStatuses(Collection<Service> services) {
        boolean isServingNow = false;
        boolean isPreOrderAvailable = false;
        for (Service service : services) {
            if (service.isActive()) {
                if (service.isServingNow()) {
                    isServingNow = true;
                }
                if (service.getHasPreOrdering() && (service.getHasPreOrderSettings() || service.isServingNow())) {
                    isPreOrderAvailable = true;
                }
            }
        }
        if (isServingNow) {
            handleProcessCheckOut(true);
        } else {
            if (isPreOrderAvailable) {
                handleProcessCheckOut(true);
            } else {
                handleProcessCheckOut(false);
            }
        }
    }

    /**
     * Decides whether checkout may go on, given the open flag from setOpenStatuses and
     * isClosedOrderTime from the time section. Collection and curb-side need nothing more.
     * Delivery and catering need a saved address, and for the CITYPOLYGON, POLYGON and radius zone
     * types that address must have a non-empty coordinates field; otherwise an alert asks for it.
     * Every refusing path cancels the spinner before its message.
     */
    private void handleProcessCheckOut(Boolean isServingNow) {
        if (isServingNow && !isClosedOrderTime) {
            if (orderType != null) {
                if (orderType.equals(getString(R.string.storeinfo_collection)) || orderType.equals(getString(R.string.storeinfo_curb_side))) {
                    continueCheckOut();
                } else {
                    if (customer.getAddresses() != null) {
                        if (customer.getAddresses().size() > 0) {
                            // Coordinate-based zone types; the other types find their zone from
                            // address fields later, in findDeliveryZoneByBranch.
                            if (company.getDeliveryZoneType().equals("CITYPOLYGON") || company.getDeliveryZoneType().equals("POLYGON") || company.getDeliveryZoneType().equals("RADIUS_KILOMETRES") || company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                                boolean addressErr = true;
                                if (address.getAddressFields() != null) {
                                    for (AddressField addressField : address.getAddressFields()) {
                                        // Field names are compared in lower case, so Coordinates
                                        // and coordinates both count; the first such field with a
                                        // value clears the error.
                                        if (addressField.getFieldName().toLowerCase().equals("coordinates") && !addressField.getFieldValue().equals("")) {
                                            addressErr = false;
                                            break;
                                        }
                                    }
                                }
                                if (addressErr) {
                                    mProgressBar.cancel();
                                    showNoCoordinateAlert();
                                } else {
                                    continueCheckOut();
                                }
                            } else {
                                continueCheckOut();
                            }
                        } else {
                            mProgressBar.cancel();
                            Toast.makeText(activity, getResources().getString(R.string.please_add_address_first), Toast.LENGTH_SHORT).show();
                            // After the toast the add-address screen opens, so an address can be
                            // added without leaving checkout.
                            activity.openAddNewAddress();
                        }
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, getResources().getString(R.string.please_add_address_first), Toast.LENGTH_SHORT).show();
                        activity.openAddNewAddress();
                    }
                }
            } else {
                mProgressBar.cancel();
                Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (orderType != null && !isClosedOrderTime) {
                if ("CLIENT ALPHA".equals("CLIENT BRAVO")) {
                    if (orderType.equals(getString(R.string.storeinfo_collection)) || orderType.equals(getString(R.string.storeinfo_curb_side))) {
                        continueCheckOut();
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
                }
            } else {
                mProgressBar.cancel();
                Toast.makeText(activity, getResources().getString(R.string.shop_is_closed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches pre-order sessions for the chosen type, each type through its own service call,
     * passing the part of activity.languageCountry before the first underscore, so en_GB sends en.
     * The spinner is cancelled before the result is checked; a list opens the date picker, while
     * an exception or an unmatched code gives null and an error toast.
     */
    private void getPreOrderingTimes() {
        String strOrderType = "DELIVERY";
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
            strOrderType = "CATERING";
        }
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final PreOrderingService preOrderingService = new PreOrderingService();
        preOrderingService.setRestTemplate(new RestTemplate());
        final String finalStrOrderType = strOrderType;
        new AsyncTask<Void, Void, Collection<PreOrderSession>>() {
            @Override
            protected Collection<PreOrderSession> doInBackground(Void... voids) {
                try {
                    if (finalStrOrderType.equals("DELIVERY")) {
                        return preOrderingService.getDeliveryPreOrderingTimes(branch.getId(), activity.languageCountry.split("_")[0]);
                    } else if (finalStrOrderType.equals("COLLECTION")) {
                        return preOrderingService.getCollectionPreOrderingTimes(branch.getId(), activity.languageCountry.split("_")[0]);
                    } else if (finalStrOrderType.equals("CURB-SIDE")) {
                        return preOrderingService.getCurbsidePreOrderingTimes(branch.getId(), activity.languageCountry.split("_")[0]);
                    } else if (finalStrOrderType.equals("CATERING")) {
                        return preOrderingService.getCateringPreOrderingTimes(branch.getId(), activity.languageCountry.split("_")[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<PreOrderSession> preOrderSessions) {
                mProgressBar.cancel();
                if (preOrderSessions != null) {
                    showDialogPickerDate(preOrderSessions);
                } else {
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Modal alert that only explains the missing coordinates; OK just closes it and nothing is
     * retried.
     */
    private void showNoCoordinateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.alert_no_coordinate)).setCancelable(
                false).setPositiveButton(getResources().getString(R.string.alert_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Goes on only when CheckConnectInternet reports a connection; otherwise it ends the spinner
     * from checkBranchOpen with a no-internet toast.
     */
    private void continueCheckOut() {
        if (checkConnectInternet.checkMobileInternetConnect()) {
            insertNewTransaction();
        } else {
            mProgressBar.cancel();
            Toast.makeText(activity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server for a new transaction id in the branch's time zone. All double-quote
     * characters are stripped before use, so a body of 4711 wrapped in quotes becomes 4711. A null
     * result, from an exception or the service, ends the chain with an error toast.
     */
    private void insertNewTransaction() {
        final TransIDService transIDService = new TransIDService();
        transIDService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return transIDService.insertNewTransaction(branch.getTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String transID) {
                if (transID != null) {
                    creatCustomerOrder(transID.replace("\"", ""));
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Assembles the CustomerOrder from the screen state and the transaction id, then reloads the
     * branch. Amount and subTotal both start at the cart total; later steps add the delivery
     * charge and surcharge to subTotal and subtract discounts, while amount stays the food total.
     * Order and payment types are mapped from labels to codes, and the order time comes from
     * orderTime or, for a pre-order, from the chosen session and slot.
     */
    private void creatCustomerOrder(String transID) {
        CustomerOrder customerOrder = new CustomerOrder();
        // Delivery, catering and any unmatched label get an address; collection and curb-side
        // orders carry none, and later code reads the order address only for delivery orders.
        if (!orderType.equals(getString(R.string.storeinfo_collection)) && !orderType.equals(getString(R.string.storeinfo_curb_side))) {
            CustomerOrderAddress customerOrderAddress = new CustomerOrderAddress();
            customerOrderAddress.setId(address.getId());
            Collection<CustomerOrderAddressField> customerOrderAddressFields = new LinkedList<>();
            Collection<AddressField> addressFields = address.getAddressFields();
            String deliveryZoneType = activity.company.getDeliveryZoneType();
            if (!deliveryZoneType.equals("CITYAREA")) {
                AddressField addressField1 = (AddressField) addressFields.toArray()[0];
                AddressField addressField2 = (AddressField) addressFields.toArray()[1];
                AddressField addressField3 = (AddressField) addressFields.toArray()[2];

                CustomerOrderAddressField customerOrderAddressField1 = new CustomerOrderAddressField();
                customerOrderAddressField1.setFieldName("addressLine1");
                customerOrderAddressField1.setFieldValue(addressField1.getFieldValue());
                customerOrderAddressField1.setLabel("addressline1");
                customerOrderAddressFields.add(customerOrderAddressField1);

                CustomerOrderAddressField customerOrderAddressField2 = new CustomerOrderAddressField();
                customerOrderAddressField2.setFieldName("addressLine2");
                customerOrderAddressField2.setFieldValue(addressField2.getFieldValue());
                customerOrderAddressField2.setLabel("addressline2");
                customerOrderAddressFields.add(customerOrderAddressField2);

                // The third field is sent as zipCode when the company has an address rule named
                // zipCode and as postcode otherwise; findDeliveryZoneByBranch accepts either name,
                // in any case, for ZIPCODE zones.
                boolean hasZipCodeRule = false;
                for (AddressFieldRule addressFieldRule : activity.company.getAddressFieldRules()) {
                    if (addressFieldRule.getFieldName().equals("zipCode")) {
                        hasZipCodeRule = true;
                        break;
                    }
                }

                CustomerOrderAddressField customerOrderAddressField3 = new CustomerOrderAddressField();
                customerOrderAddressField3.setFieldName(hasZipCodeRule ? "zipCode" : "postcode");
                customerOrderAddressField3.setFieldValue(addressField3.getFieldValue());
                customerOrderAddressField3.setLabel(hasZipCodeRule ? "zipcode" : "postcode");
                customerOrderAddressFields.add(customerOrderAddressField3);

                // POLYGON and radius types also send the coordinates field when present;
                // CITYPOLYGON is not in this list, so its orders carry no coordinates field, and
                // checkDeliveryZones reads the coordinates from the saved address instead.
                if (deliveryZoneType.equals("POLYGON") || deliveryZoneType.equals("RADIUS_KILOMETRES") || deliveryZoneType.equals("RADIUS_MILES")) {
                    AddressField coordinates = null;
                    for (AddressField addressField : addressFields) {
                        if (addressField.getFieldName().equals("coordinates")) {
                            coordinates = addressField;
                            break;
                        }
                    }
                    if (coordinates != null) {
                        CustomerOrderAddressField customerOrderAddressField4 = new CustomerOrderAddressField();
                        customerOrderAddressField4.setFieldName("coordinates");
                        customerOrderAddressField4.setFieldValue(coordinates.getFieldValue());
                        customerOrderAddressField4.setLabel("coordinates");
                        customerOrderAddressFields.add(customerOrderAddressField4);
                    }
                }
            } else {
                // CITYAREA: the first two fields are the address lines; a third field is sent only
                // when named city or postCode, and any fourth field is sent as area whatever its
                // saved name.
                AddressField addressField1 = (AddressField) addressFields.toArray()[0];
                AddressField addressField2 = (AddressField) addressFields.toArray()[1];

                CustomerOrderAddressField customerOrderAddressField1 = new CustomerOrderAddressField();
                customerOrderAddressField1.setFieldName("addressLine1");
                customerOrderAddressField1.setFieldValue(addressField1.getFieldValue());
                customerOrderAddressField1.setLabel("addressline1");
                customerOrderAddressFields.add(customerOrderAddressField1);

                CustomerOrderAddressField customerOrderAddressField2 = new CustomerOrderAddressField();
                customerOrderAddressField2.setFieldName("addressLine2");
                customerOrderAddressField2.setFieldValue(addressField2.getFieldValue());
                customerOrderAddressField2.setLabel("addressline2");
                customerOrderAddressFields.add(customerOrderAddressField2);

                if (addressFields.size() > 2) {
                    AddressField addressField3 = (AddressField) addressFields.toArray()[2];
                    if (addressField3.getFieldName().equals("city")) {
                        CustomerOrderAddressField customerOrderAddressField3 = new CustomerOrderAddressField();
                        customerOrderAddressField3.setFieldName("city");
                        customerOrderAddressField3.setFieldValue(addressField3.getFieldValue());
                        customerOrderAddressField3.setLabel("city");
                        customerOrderAddressFields.add(customerOrderAddressField3);
                    } else if (addressField3.getFieldName().equals("postCode")) {
                        CustomerOrderAddressField customerOrderAddressField3 = new CustomerOrderAddressField();
                        // Renamed from postCode to postcode, the name findDeliveryZoneByBranch and
                        // getMinOrder look for.
                        customerOrderAddressField3.setFieldName("postcode");
                        customerOrderAddressField3.setFieldValue(addressField3.getFieldValue());
                        customerOrderAddressField3.setLabel("postcode");
                        customerOrderAddressFields.add(customerOrderAddressField3);
                    }
                }
                if (addressFields.size() > 3) {
                    AddressField addressField4 = (AddressField) addressFields.toArray()[3];

                    CustomerOrderAddressField customerOrderAddressField4 = new CustomerOrderAddressField();
                    customerOrderAddressField4.setFieldName("area");
                    customerOrderAddressField4.setFieldValue(addressField4.getFieldValue());
                    customerOrderAddressField4.setLabel("area");
                    customerOrderAddressFields.add(customerOrderAddressField4);
                }
            }
            customerOrderAddress.setCustomerOrderAddressFields(customerOrderAddressFields);
            customerOrder.setCustomerOrderAddress(customerOrderAddress);
        }
        customerOrder.setCustomerId(customer.getId());
        customerOrder.setBranchId(branch.getId());
        // Both totals come from the cart here; delivery charge, surcharge and discounts are
        // applied to subTotal later.
        customerOrder.setAmount(BigDecimal.valueOf(Util.getTotalPrice(shoppingCart.getItems())));
        customerOrder.setSubTotal(BigDecimal.valueOf(Util.getTotalPrice(shoppingCart.getItems())));
        customerOrder.setOrderStatus("PENDING");
        customerOrder.setTransId(transID);
        // Copies the fax, SMS and phone-notify flags from the constructor's branch, before the
        // branch is reloaded.
        setCustomerOrderSendSettings(customerOrder, branch);
        customerOrder.setCustomerPhone(customer.getPhone());
        customerOrder.setCustomerFirstName(customer.getFirstName());
        customerOrder.setCustomerLastName(customer.getLastName());
        customerOrder.setSpecialInstructions(edtInstructions.getText().toString());
        // Sends the first non-loopback interface address, which may be null when none is found.
        customerOrder.setIpAddress(getLocalIpAddress());

        // Example: the collection label gives COLLECTION; a label matching none of the four
        // resources is stored as the label itself.
        if (orderType.equals(getString(R.string.storeinfo_collection))) {
            customerOrder.setOrderType("COLLECTION");
        } else if (orderType.equals(getString(R.string.storeinfo_delivery))) {
            customerOrder.setOrderType("DELIVERY");
        } else if (orderType.equals(getString(R.string.storeinfo_curb_side))) {
            customerOrder.setOrderType("CURB-SIDE");
        } else if (orderType.equals(getString(R.string.storeinfo_catering))) {
            customerOrder.setOrderType("CATERING");
        } else {
            customerOrder.setOrderType(orderType);
        }
        // Cash, card, card terminal and M-PESA labels map back to their codes. Any other label is
        // stored as the label text itself; the PayPal label is already the code "PAYPAL".
        if (paymentMethods.equals(getResources().getString(R.string.cash))) {
            customerOrder.setPaymentType("CASH");
        } else if (paymentMethods.equals(getResources().getString(R.string.card))) {
            customerOrder.setPaymentType("CARD");
        } else if (paymentMethods.equals(getResources().getString(R.string.card_terminal))) {
            customerOrder.setPaymentType("CARDTERMINAL");
        } else if (paymentMethods.equals(getResources().getString(R.string.mpesa))) {
            customerOrder.setPaymentType("MPESA");
        } else {
            customerOrder.setPaymentType(paymentMethods);
        }
        // Replaces the localized ASAP wording with fixed English text, so an entry of asap_around,
        // 30, minutes becomes ASAP (AROUND 30 minutes). A slot label such as 14:55 passes through
        // unchanged.
        customerOrder.setOrderTime(
                orderTime.replace(getResources().getString(R.string.asap_around), "ASAP (AROUND").replace(getResources().getString(R.string.minutes), "minutes)")
        );
        // The promo code is set with a zero discount; only the promo-code steps later change that
        // amount.
        customerOrder.setPromoCode(edtPromoCode.getText().toString());
        customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
        // A checked later radio without a confirmed session and slot stops here with a toast,
        // before any branch request. With both set, the order time becomes the session date, a
        // line break and the slot text.
        if (rdOrderLate.isChecked()) {
            if (preOrderSessionChoose == null || preOrderTimeSlotChoose == null) {
                mProgressBar.cancel();
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_select_date_time), Toast.LENGTH_LONG).show();
                return;
            }
            customerOrder.setPreOrdered(true);
            customerOrder.setOrderTime(preOrderSessionChoose.getDate() + "\n" + preOrderTimeSlotChoose.getTimeSlot());
        } else {
            customerOrder.setPreOrdered(false);
        }
        // Continues with a freshly loaded branch, whose zones the zone checks then read.
        findBranchByID(customerOrder);
    }

    /**
     * Records one CustomerOrderTax per branch tax whose order type is the order's or ALL. Charge
     * mode 2 multiplies the rate by a base chosen by the tax rule: amount, subTotal, amount plus
     * delivery charge, or amount plus surcharge. Charge mode 1 uses the rate itself as the tax
     * amount. Example: amount 20.00, rate 0.10, APPLY_ON_FOOD, mode 2 gives 2.0000; mode 1 with
     * rate 1.50 gives 1.50. The taxes are only attached to the order; subTotal is not changed
     * here.
     */
    private void setCustomerOrderTaxes(CustomerOrder customerOrder) {
        BigDecimal taxAmount = BigDecimal.ZERO;
        Collection<CustomerOrderTax> customerOrderTaxes = new LinkedList<>();
        if (branch.getTaxes() != null) {
            for (Tax tax : branch.getTaxes()) {
                // OrderType.ALL and the TaxRule values are compared as strings, so the branch must
                // store them in each enum constant's toString form.
                if (tax.getOrderType().equals(customerOrder.getOrderType()) || tax.getOrderType().equals(OrderType.ALL.toString())) {
                    if (tax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD.toString())) {
                        if (tax.getChargeMode() == 2) {
                            taxAmount = customerOrder.getAmount().multiply(tax.getRate());
                        }
                    } else if (tax.getTaxRule().equals(TaxRule.APPLY_ON_SUBTOTAL.toString())) {
                        if (tax.getChargeMode() == 2) {
                            taxAmount = customerOrder.getSubTotal().multiply(tax.getRate());
                        }
                    } else if (tax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD_AND_DELIVERY_FEE.toString())) {
                        if (tax.getChargeMode() == 2) {
                            // These two rules read the delivery charge and surcharge already on
                            // the order, set by the zone and surcharge steps before this runs.
                            taxAmount = (customerOrder.getAmount().add(customerOrder.getDeliveryCharge())).multiply(tax.getRate());
                        }
                    } else if (tax.getTaxRule().equals(TaxRule.APPLY_ON_FOOD_AND_CARD_FEE.toString())) {
                        if (tax.getChargeMode() == 2) {
                            taxAmount = (customerOrder.getAmount().add(customerOrder.getSurCharge())).multiply(tax.getRate());
                        }
                    }
                    if (tax.getChargeMode() == 1) {
                        taxAmount = tax.getRate();
                    }
                    CustomerOrderTax customerOrderTax = new CustomerOrderTax();
                    customerOrderTax.setOrderType(customerOrder.getOrderType());
                    customerOrderTax.setTaxRule(tax.getTaxRule());
                    customerOrderTax.setTaxLabel(tax.getTaxLabel());
                    customerOrderTax.setRate(tax.getRate());
                    customerOrderTax.setTaxAmount(taxAmount);
                    customerOrderTax.setChargeMode(tax.getChargeMode());
                    customerOrderTax.setCustomerOrderId(customerOrder.getId());
                    customerOrderTaxes.add(customerOrderTax);
                }
            }
        }
        customerOrder.setCustomerOrderTaxes(customerOrderTaxes);
    }

    /**
     * Reloads the branch by id, passing false as the first argument, and picks the zone route:
     * delivery orders for CITYPOLYGON, POLYGON and radius types go to the coordinate lookup, all
     * other orders to createBrachDeliveryZone. The reloaded branch is used only for zones here;
     * the later minimum and payment lookups read the branch field set by the constructor.
     */
    private void findBranchByID(final CustomerOrder customerOrder) {
        final BranchService newBranchService = new BranchService();
        newBranchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... voids) {
                try {
                    return newBranchService.findBranchByID(false, branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Branch branch) {
                if (branch != null) {
                    if ("DELIVERY".equals(customerOrder.getOrderType())) {
                        if (company.getDeliveryZoneType().equals("CITYPOLYGON") || company.getDeliveryZoneType().equals("POLYGON") || company.getDeliveryZoneType().equals("RADIUS_KILOMETRES") || company.getDeliveryZoneType().equals("RADIUS_MILES")) {
                            checkDeliveryZones(branch, customerOrder);
                        } else {
                            createBrachDeliveryZone(branch, customerOrder);
                        }
                    } else {
                        createBrachDeliveryZone(branch, customerOrder);
                    }
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Finds the saved address with the same id as the order address, reads its first field named
     * coordinates in any case, and splits it on commas. At least two parts are needed; then the
     * first two go to findDeliveryZones, so 51.5,-0.1 gives 51.5 and -0.1 as text. Any miss,
     * including a null order address, a missing field or a single part, ends the chain with the
     * do-not-deliver toast.
     */
    private void checkDeliveryZones(Branch newBranch, CustomerOrder customerOrder) {
        boolean hasCoordinates = false;
        if (customerOrder.getCustomerOrderAddress() != null) {
            if (customerOrder.getCustomerOrderAddress().getId() != null) {
                for (Address add : customer.getAddresses()) {
                    // Ids are compared through toString, so equal values match even when they are
                    // different boxed objects.
                    if (add.getId().toString().equals(customerOrder.getCustomerOrderAddress().getId().toString())) {
                        for (AddressField addressField : add.getAddressFields()) {
                            if (addressField.getFieldName().toLowerCase().equals("coordinates")) {
                                String coordinatesString = addressField.getFieldValue();
                                if (coordinatesString != null) {
                                    String[] coordinateArray = coordinatesString.split(",");
                                    if (coordinateArray != null) {
                                        if (coordinateArray.length > 1) {
                                            findDeliveryZones(coordinateArray, newBranch, customerOrder);
                                            hasCoordinates = true;
                                        }
                                    }
                                }
                                // Stops at the first coordinates field even when its value cannot
                                // be split, so a second such field is not tried.
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!hasCoordinates) {
            Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_area), Toast.LENGTH_SHORT).show();
            mProgressBar.cancel();
        }
    }

    /**
     * Asks the server for the zones of this company type and branch that match the two coordinate
     * parts, with null for the other filters, and uses the first zone returned. For a normal order
     * the checks run in order: cart total against the zone minimum, then the delivery charge is
     * added to subTotal, then the branch post-code minimum, then the minimum for this payment
     * method and type; each failure toasts, cancels the spinner and stops. A reorder skips the
     * checks and only applies the charge.
     */
    private void findDeliveryZones(final String[] coordinateArray, final Branch newBranch, final CustomerOrder customerOrder) {
        final DeliveryZoneService deliveryZoneService = new DeliveryZoneService();
        deliveryZoneService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<DeliveryZone>>() {
            @Override
            protected Collection<DeliveryZone> doInBackground(Void... voids) {
                try {
                    return deliveryZoneService.findDeliveryZones(0, 20, company.getDeliveryZoneType(), newBranch.getId(), null, coordinateArray[0], coordinateArray[1], null, null, null, null, null, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<DeliveryZone> deliveryZones) {
                if (deliveryZones != null) {
                    if (deliveryZones.size() > 0) {
                        deliveryZoneCityPolygon = (DeliveryZone) deliveryZones.toArray()[0];
                    } else {
                        deliveryZoneCityPolygon = null;
                    }
                    if (deliveryZoneCityPolygon != null) {
                        if (!isReOrder) {
                            if (!validateMinimumDeliveryAmountByDeliveryZone(shoppingCart, deliveryZoneCityPolygon)) {
                                // getMinOrder returns an empty string when it finds no zone for
                                // the company's type, so the message may end without an amount.
                                Toast.makeText(activity, getResources().getString(R.string.value_minimum_is) + " " + getMinOrder(customerOrder), Toast.LENGTH_SHORT).show();
                                mProgressBar.cancel();
                            } else {
                                if ("DELIVERY".equals(customerOrder.getOrderType())) {
                                    BigDecimal deliveryCharge = getDeliveryChargeByDeliveryZoneAndAmount(shoppingCart, deliveryZoneCityPolygon);
                                    customerOrder.setDeliveryCharge(deliveryCharge);
                                    // subTotal grows by the charge here, and the surcharge and
                                    // discounts later start from this value. Example: a cart of
                                    // 18.00 with a charge of 2.50 gives 20.50.
                                    customerOrder.setSubTotal(customerOrder.getSubTotal().add(customerOrder.getDeliveryCharge()));
                                } else {
                                    customerOrder.setDeliveryCharge(BigDecimal.ZERO);
                                }
                                if (!isReOrder) {
                                    // This overload checks against zones that match the branch's
                                    // own post code, not the customer's; collection and curb-side
                                    // always pass it.
                                    if (validateMinimumAmountPaymentMethod(Util.getTotalPrice(shoppingCart.getItems())) > 0) {
                                        Toast.makeText(activity, "The minimum food order value is " + getMinOrder(customerOrder), Toast.LENGTH_SHORT).show();
                                        mProgressBar.cancel();
                                        return;
                                    }
                                    String strOrderType = "DELIVERY";
                                    if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
                                        strOrderType = "COLLECTION";
                                    }
                                    if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                                        strOrderType = "CURB-SIDE";
                                    }
                                    if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
                                        strOrderType = "CATERING";
                                    }
                                    String strPaymentType = "CASH";
                                    if (paymentMethods.equals("CARD") || paymentMethods.equals(getResources().getString(R.string.card))) {
                                        strPaymentType = "CARD";
                                    } else if ((paymentMethods.equals("MPESA") || paymentMethods.equals(getString(R.string.mpesa)))) {
                                        strPaymentType = "MPESA";
                                    } else if (paymentMethods.equals("PAYPAL")) {
                                        strPaymentType = "PAYPAL";
                                    } else if (paymentMethods.equals("CARDTERMINAL") || paymentMethods.equals(getResources().getString(R.string.card_terminal))) {
                                        strPaymentType = "CARDTERMINAL";
                                    }
                                    // Example: a CARD method for DELIVERY with minimum 10 and a
                                    // cart of 8.50 returns 10, producing the toast with that
                                    // amount formatted by the company's currency settings; a cart
                                    // of 12 returns 0 and pricing goes on.
                                    double amountMinimum = validateMinimumAmountPaymentMethod(Util.getTotalPrice(shoppingCart.getItems()), strOrderType, strPaymentType);
                                    if (amountMinimum > 0) {
                                        Toast.makeText(activity, "The minimum order amount for " + strPaymentType + " and " + strOrderType + " is " + Util.convertStringCurrencyFomatter(activity, activity.company, amountMinimum), Toast.LENGTH_SHORT).show();
                                        mProgressBar.cancel();
                                        return;
                                    }
                                    postData(customerOrder);
                                } else {
                                    postData(customerOrder);
                                }
                            }
                        } else {
                            if ("DELIVERY".equals(customerOrder.getOrderType())) {
                                BigDecimal deliveryCharge = getDeliveryChargeByDeliveryZoneAndAmount(shoppingCart, deliveryZoneCityPolygon);
                                customerOrder.setDeliveryCharge(deliveryCharge);
                                customerOrder.setSubTotal(customerOrder.getSubTotal().add(customerOrder.getDeliveryCharge()));
                            } else {
                                customerOrder.setDeliveryCharge(BigDecimal.ZERO);
                            }
                            postData(customerOrder);
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_area), Toast.LENGTH_SHORT).show();
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Zone and minimum checks for every order not sent to the coordinate lookup. A delivery order
     * needs a zone found from its address fields; none ends the chain with a message chosen by the
     * company's zone type, even on a reorder. Collection, curb-side and catering need a cart total
     * above 0. Delivery then gets the zone's charge added to subTotal, others a zero charge, and a
     * normal order must still meet the payment-method minimum before postData.
     */
    private void createBrachDeliveryZone(Branch branch, CustomerOrder customerOrder) {
        if ("DELIVERY".equals(customerOrder.getOrderType())) {
            DeliveryZone deliveryZone = findDeliveryZoneByBranch(activity.company, branch, customerOrder);
            if (deliveryZone != null) {
                // A reorder with a zone skips the zone minimum but still takes the delivery charge
                // below.
                if (isReOrder) {
                } else {
                    if (!validateMinimumDeliveryAmountByDeliveryZone(shoppingCart, deliveryZone)) {
                        Toast.makeText(activity, getResources().getString(R.string.value_minimum_is) + " " + getMinOrder(customerOrder), Toast.LENGTH_SHORT).show();
                        mProgressBar.cancel();
                        return;
                    }
                }
            } else {
                // Zone types are compared after removing whitespace and ignoring case, so City
                // Area and CITYAREA match.
                if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.CITYAREA.toString().replaceAll("\\s+", ""))) {
                    Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_area), Toast.LENGTH_SHORT).show();
                } else if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.ZIPCODE.toString().replaceAll("\\s+", ""))) {
                    Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_zipcode), Toast.LENGTH_SHORT).show();
                } else if (activity.company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.ZIPCODE2.toString().replaceAll("\\s+", ""))) {
                    Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_zipcode2), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.dont_deliver_to_area), Toast.LENGTH_SHORT).show();
                }
                mProgressBar.cancel();
                return;
            }
        }
        if ("COLLECTION".equals(customerOrder.getOrderType()) || "CURB-SIDE".equals(customerOrder.getOrderType()) || "CATERING".equals(customerOrder.getOrderType())) {
            if (!validateMinimumCollection(shoppingCart)) {
                Toast.makeText(activity, "Your shopping cart is empty.", Toast.LENGTH_SHORT).show();
                mProgressBar.cancel();
                return;
            }
        }

        if ("DELIVERY".equals(customerOrder.getOrderType())) {
            // The zone is looked up again here; for a delivery order it is non-null, since a null
            // zone returned earlier.
            DeliveryZone deliveryZone = findDeliveryZoneByBranch(activity.company, branch, customerOrder);
            customerOrder.setDeliveryCharge(getDeliveryChargeByDeliveryZoneAndAmount(shoppingCart, deliveryZone));
            customerOrder.setSubTotal(customerOrder.getSubTotal().add(customerOrder.getDeliveryCharge()));
        } else {
            customerOrder.setDeliveryCharge(BigDecimal.ZERO);
        }
        if (!isReOrder) {
            String strOrderType = "DELIVERY";
            if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
                strOrderType = "COLLECTION";
            }
            if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
                strOrderType = "CURB-SIDE";
            }
            if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
                strOrderType = "CATERING";
            }
            String strPaymentType = "CASH";
            if (paymentMethods.equals("CARD") || paymentMethods.equals(getResources().getString(R.string.card))) {
                strPaymentType = "CARD";
            } else if ((paymentMethods.equals("MPESA") || paymentMethods.equals(getString(R.string.mpesa)))) {
                strPaymentType = "MPESA";
            } else if (paymentMethods.equals("PAYPAL")) {
                strPaymentType = "PAYPAL";
            } else if (paymentMethods.equals("CARDTERMINAL") || paymentMethods.equals(getResources().getString(R.string.card_terminal))) {
                strPaymentType = "CARDTERMINAL";
            }
            double amountMinimum = validateMinimumAmountPaymentMethod(Util.getTotalPrice(shoppingCart.getItems()), strOrderType, strPaymentType);
            if (amountMinimum > 0) {
                Toast.makeText(activity, "The minimum order amount for " + strPaymentType + " and " + strOrderType + " is " + Util.convertStringCurrencyFomatter(activity, activity.company, amountMinimum), Toast.LENGTH_SHORT).show();
                mProgressBar.cancel();
                return;
            }
            postData(customerOrder);
        } else {
            postData(customerOrder);
        }
    }

    /**
     * The first enabled branch method with this order-type code and payment-type code decides: its
     * minimum is returned when the total is below it, 0 when not. With no matching method the
     * result is 0, so a combination without a configured method has no minimum.
     */
    private double validateMinimumAmountPaymentMethod(double totalPrice, String orderType, String paymentType) {
        for (PaymentMethod pm : branch.getPaymentMethods()) {
            if (pm.getStatus().equals("ENABLED")) {
                if (pm.getOrderType().equals(orderType)) {
                    if (pm.getPaymentType().equals(paymentType)) {
                        if (totalPrice < pm.getMinimumAmount().doubleValue()) {
                            return pm.getMinimumAmount().doubleValue();
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * True when the cart total reaches the zone minimum; a total equal to it passes, e.g. 15
     * against 15.
     */
    private boolean validateMinimumDeliveryAmountByDeliveryZone(ShoppingCart shoppingCart, DeliveryZone deliveryZone) {
        if (Util.getTotalPrice(shoppingCart.getItems()) < deliveryZone.getMinimumDelivery().doubleValue()) {
            return false;
        }
        return true;
    }

    /**
     * Collection-style orders need a non-null cart whose total is above 0; a total of exactly 0
     * fails.
     */
    private boolean validateMinimumCollection(ShoppingCart shoppingCart) {
        if (shoppingCart != null) {
            if (Util.getTotalPrice(shoppingCart.getItems()) <= 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Post-code minimum for delivery-like labels. The out-code comes from the branch's post code
     * through PostCodeSplitterUtil, with null treated as empty. Zones with an empty first part are
     * skipped; the first zone whose first part equals the out-code, ignoring case, and whose
     * minimum exceeds the total returns that minimum. Otherwise the result is 0.
     */
    private double validateMinimumAmountPaymentMethod(double totalPrice) {
        if (orderType.equals(getString(R.string.storeinfo_collection)) || orderType.equals(getString(R.string.storeinfo_curb_side))) {
            return 0;
        }
        String postCode = branch.getPostCode();
        String outCode = new PostCodeSplitterUtil(postCode).getOutCode();
        if (outCode == null) {
            outCode = "";
        }
        for (DeliveryZone dz : branch.getDeliveryZones()) {
            String zipCode = "";
            if (dz.getFirstPartZipCode() != null) {
                zipCode = dz.getFirstPartZipCode();
            }
            if (zipCode.toLowerCase().equals(outCode.toLowerCase()) && !zipCode.equals("")) {
                if (totalPrice < dz.getMinimumDelivery().doubleValue()) {
                    return dz.getMinimumDelivery().doubleValue();
                }
            }
        }
        return 0;
    }

    /**
     * Finds the branch zone for a delivery order from its address. CITYAREA matches city and area,
     * ZIPCODE the whole zip code and ZIPCODE2 the out-code plus first in-code character; other
     * types return null. Inside each loop a later match replaces an earlier one, so with duplicate
     * zones the last one wins. The order address must be present, which creatCustomerOrder ensures
     * for delivery orders.
     */
    private DeliveryZone findDeliveryZoneByBranch(Company company, Branch branch, CustomerOrder customerOrder) {
        DeliveryZone deliveryZone = null;
        if (company.getDeliveryZoneType().replaceAll("\\s+", "").equalsIgnoreCase(DeliveryZoneType.CITYAREA.toString().replaceAll("\\s+", ""))) {
            // City and area are re-read for every zone in the loop; the values depend only on the
            // order and customer, so each pass gets the same ones.
            for (DeliveryZone dzBranch : branch.getDeliveryZones()) {
                String city = "";
                String area = "";
                if (customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields() != null && !customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields().isEmpty()) {
                    // take city and area from the customer's saved address chosen for the order
                    int customerOrderAddressId = customerOrder.getCustomerOrderAddress().getId();
                    // Matches by intValue on the saved address ids, so every saved address needs a
                    // non-null id.
                    for (Address address : customer.getAddresses()) {
                        if (address.getId().intValue() == customerOrderAddressId) {
                            for (AddressField af : address.getAddressFields()) {
                                if (af.getFieldName().equalsIgnoreCase("city")) {
                                    city = af.getFieldValue();
                                } else if (af.getFieldName().equalsIgnoreCase("area")) {
                                    area = af.getFieldValue();
                                }
                            }
                        }
                    }
                } else {
                    // no address fields: fall back to the city and area held by the activity
                    city = activity.city.getCity();
                    area = activity.area.getArea();
                    // With no address fields, the activity's city and area are used, and the
                    // search gives up only when both are null.
                    if (city == null && area == null) {
                        return null;
                    }
                }
                if (dzBranch.getArea().equalsIgnoreCase(area) && dzBranch.getCity().equalsIgnoreCase(city)) {
                    deliveryZone = dzBranch;
                }
            }
        } else if (company.getDeliveryZoneType().equalsIgnoreCase(DeliveryZoneType.ZIPCODE.toString())) {
            for (DeliveryZone dzBranch : branch.getDeliveryZones()) {
                String zipCode = "";
                // The last field named zipcode or postcode, in any case, gives the zip code; with
                // no address fields the activity's postCode is used, and a null one ends the
                // search.
                if (customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields() != null && !customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields().isEmpty()) {
                    for (CustomerOrderAddressField af : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                        if (af.getFieldName().equalsIgnoreCase("zipcode") || af.getFieldName().equalsIgnoreCase("postcode")) {
                            zipCode = af.getFieldValue();
                        }
                    }
                } else {
                    zipCode = activity.postCode;
                    if (zipCode == null) {
                        return null;
                    }
                }
                if (dzBranch.getZipCode().equalsIgnoreCase(zipCode)) {
                    deliveryZone = dzBranch;
                }
            }
        } else if (company.getDeliveryZoneType().equalsIgnoreCase(DeliveryZoneType.ZIPCODE2.toString())) {
            String postCode = "";
            for (CustomerOrderAddressField af : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                if (af.getFieldName().equalsIgnoreCase("postcode")) {
                    postCode = af.getFieldValue();
                }
            }
            // Example: when the splitter yields an in-code of 2CD, the second part compared is 2.
            // An empty post code leaves both parts empty.
            String firstPartZipCodeCO = postCode.length() > 0 ? new PostCodeSplitterUtil(postCode).getOutCode() : "";
            String secondPartZipCodeCO = postCode.length() > 0 ? String.valueOf(new PostCodeSplitterUtil(postCode).getInCode().charAt(0)) : "";
            boolean isExists = false;
            for (DeliveryZone dz : branch.getDeliveryZones()) {
                if (dz.getFirstPartZipCode() != null && dz.getSecondPartZipCode() != null) {
                    if (dz.getFirstPartZipCode().equalsIgnoreCase(firstPartZipCodeCO) && dz.getSecondPartZipCode().equalsIgnoreCase(secondPartZipCodeCO)) {
                        isExists = true;
                        deliveryZone = dz;
                    }
                }
            }
            // Fallback when no exact match exists: a zone whose second part is empty matches any
            // in-code, and one whose second part is a single character matches when it equals the
            // customer's. A longer second part such as 23 cannot be contained in the one-character
            // value, so it does not match here.
            if (branch.getDeliveryZones().size() != 0) {
                if (!isExists) {
                    for (DeliveryZone dz : branch.getDeliveryZones()) {
                        if (dz.getFirstPartZipCode() != null && dz.getSecondPartZipCode() != null
                                && dz.getFirstPartZipCode().equalsIgnoreCase(firstPartZipCodeCO) && (dz.getSecondPartZipCode().length() == 0 || secondPartZipCodeCO.contains(dz.getSecondPartZipCode()))) {
                            deliveryZone = dz;
                        }
                    }
                }
            }
        }
        return deliveryZone;
    }

    /**
     * Cart totals strictly above the zone's free-delivery threshold take getDeliveryFee, all
     * others getLessThanFreeDeliveryCharge. Example: a threshold of 20 with a total of 20 takes
     * the less-than charge, with 20.01 the delivery fee. The zone must be non-null.
     */
    private BigDecimal getDeliveryChargeByDeliveryZoneAndAmount(ShoppingCart shoppingCart, DeliveryZone deliveryZone) {
        if (Util.getTotalPrice(shoppingCart.getItems()) > deliveryZone.getMinimumFreeDelivery().doubleValue()) {
            return deliveryZone.getDeliveryFee();
        } else {
            return deliveryZone.getLessThanFreeDeliveryCharge();
        }
    }

    /**
     * Returns the first branch payment method matching both codes, whatever its status, and stores
     * it in the paymentMethod field as a side effect; null when none matches, which leaves the
     * field unchanged.
     */
    private PaymentMethod setPaymentMethod(Branch branch, String strPaymentType, String strOrderType) {
        for (PaymentMethod pm : branch.getPaymentMethods()) {
            if (pm.getPaymentType().equals(strPaymentType) && pm.getOrderType().equals(strOrderType)) {
                paymentMethod = pm;
                return pm;
            }
        }
        return null;
    }

    /**
     * Maps the labels to codes, with CASH as the default for a label that matches no other, and
     * has the server apply the payment surcharge for the matching method. The returned order, not
     * the one passed in, continues: taxes are recorded on it and calculateDiscounts runs next. A
     * null result ends the chain with an error toast.
     */
    private void postData(final CustomerOrder customerOrder) {
        String strOrderType = "DELIVERY";
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
            strOrderType = "CATERING";
        }
        String strPaymentType = "CASH";
        if (paymentMethods.equals("CARD") || paymentMethods.equals(getResources().getString(R.string.card))) {
            strPaymentType = "CARD";
        } else if ((paymentMethods.equals("MPESA") || paymentMethods.equals(getString(R.string.mpesa)))) {
            strPaymentType = "MPESA";
        } else if (paymentMethods.equals("PAYPAL")) {
            strPaymentType = "PAYPAL";
        } else if (paymentMethods.equals("CARDTERMINAL") || paymentMethods.equals(getResources().getString(R.string.card_terminal))) {
            strPaymentType = "CARDTERMINAL";
        }
        final PaymentMethodRuleService paymentMethodRuleService = new PaymentMethodRuleService();
        paymentMethodRuleService.setRestTemplate(new RestTemplate());
        final String finalStrOrderType = strOrderType;
        final String finalStrPaymentType = strPaymentType;
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... voids) {
                return paymentMethodRuleService.chargeSurcharge(customerOrder, setPaymentMethod(branch, finalStrPaymentType, finalStrOrderType));
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                if (customerOrder != null) {
                    // Taxes are recorded once the delivery charge and surcharge they read are set.
                    setCustomerOrderTaxes(customerOrder);
                    calculateDiscounts(customerOrder);
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Local form of the surcharge rule. When subTotal is below the method's free amount and that
     * free amount is at least its minimum amount, the surcharge is zero. Otherwise mode 1 charges
     * the fixed amount and mode 2 the food amount times the charge, e.g. 40 times 0.02 gives 0.8;
     * any other mode charges nothing. The surcharge is then added to subTotal through doubles.
     */
    private CustomerOrder processSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {
        BigDecimal charge = paymentMethod.getCharge();
        if (customerOrder.getSubTotal().doubleValue() < paymentMethod.getFreeAmount().doubleValue() && paymentMethod.getFreeAmount().doubleValue() >= paymentMethod.getMinimumAmount().doubleValue()) {
            customerOrder.setSurCharge(BigDecimal.ZERO);
        } else {
            switch (paymentMethod.getChargeMode()) {
                case 1:
                    customerOrder.setSurCharge(charge);
                    break;
                case 2:
                    customerOrder.setSurCharge(BigDecimal.valueOf((customerOrder.getAmount().doubleValue()) * charge.doubleValue()));
                    break;
                default:
                    customerOrder.setSurCharge(BigDecimal.ZERO);
                    break;
            }
        }
        customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() + customerOrder.getSurCharge().doubleValue()));
        return customerOrder;
    }

    /**
     * Looks up the order discount rule for the current order-type and payment labels and routes on
     * it. An active, unarchived rule whose expiry date is not before today leads to
     * calculateDiscounts, directly or after a transaction check when it is use-once-only. A
     * missing expiry date is read as today, so such a rule does not expire. A missing, inactive or
     * expired rule goes straight to the promo-code checks.
     */
    private void checkDiscounts(CustomerOrder customerOrder) {
        customerOrder.setOrderDiscount(BigDecimal.ZERO);
        OrderDiscountRule orderDiscountRule = getOrderDiscountRuleByOrderTypeAndPaymentType(customerOrder, branch.getOrderDiscountRules(), orderType, paymentMethods);
        if (orderDiscountRule != null) {
            if (orderDiscountRule.getActive() && !orderDiscountRule.getArchive()) {
                // Dates are compared at day resolution in the branch's time zone; a rule whose
                // expiry date is today still applies, one dated the day before does not.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date expiryDate = new Date();
                Date dateNow = new Date();
                try {
                    expiryDate = dateFormat.parse(orderDiscountRule.getExpiryDate() != null ? orderDiscountRule.getExpiryDate() : DateUtil.getCurrentDate(branch.getTimeZone()));
                    dateNow = dateFormat.parse(DateUtil.getCurrentDate(branch.getTimeZone()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (expiryDate.compareTo(dateNow) < 0) {
                    checkPromoCodeDiscounts(customerOrder);
                } else {
                    if (orderDiscountRule.isUseOnceOnly()) {
                        findOrderDiscountRuleTransactions(orderDiscountRule.getId(), customerOrder);
                    } else {
                        calculateDiscounts(customerOrder);
                    }
                }
            } else {
                checkPromoCodeDiscounts(customerOrder);
            }
        } else {
            checkPromoCodeDiscounts(customerOrder);
        }
    }

    /**
     * Resets the order discount, has the server compute it for the branch and order, then copies
     * the discount into this order and subtracts it from subTotal, e.g. 30.00 less 3.00 gives
     * 27.0. The promo-code step follows on success; a null result ends the chain with an error
     * toast.
     */
    private void calculateDiscounts(final CustomerOrder customerOrder) {
        customerOrder.setOrderDiscount(BigDecimal.ZERO);
        final OrderDiscountRuleService orderDiscountRuleService = new OrderDiscountRuleService();
        orderDiscountRuleService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... voids) {
                return orderDiscountRuleService.calculateDiscounts(branch, customerOrder);
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrderNew) {
                if (customerOrderNew != null) {
                    double discount = customerOrderNew.getOrderDiscount().doubleValue();
                    customerOrder.setOrderDiscount(BigDecimal.valueOf(discount));
                    customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() - discount));
                    calculatePromoCodeDiscounts(customerOrder);
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * For a use-once-only rule: any earlier transaction by this customer for the rule skips the
     * order discount and goes to the promo checks, none lets it be calculated. A failed request
     * ends the chain.
     */
    private void findOrderDiscountRuleTransactions(final Integer orderDiscountRuleId, final CustomerOrder customerOrder) {
        final OrderDiscountRuleTransactionService orderDiscountRuleTransactionService = new OrderDiscountRuleTransactionService();
        orderDiscountRuleTransactionService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<OrderDiscountRuleTransaction>>() {
            @Override
            protected Collection<OrderDiscountRuleTransaction> doInBackground(Void... voids) {
                try {
                    return orderDiscountRuleTransactionService.findOrderDiscountRuleTransactions(orderDiscountRuleId, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<OrderDiscountRuleTransaction> orderDiscountRuleTransactions) {
                if (orderDiscountRuleTransactions != null) {
                    if (orderDiscountRuleTransactions.size() > 0) {
                        checkPromoCodeDiscounts(customerOrder);
                    } else {
                        calculateDiscounts(customerOrder);
                    }
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Runs only when the promo box has text. Finds the matching promo rule; an expired one shows a
     * message and then continues without the discount, a use-once-only one checks the customer's
     * transactions, and any other calculates the discount. No text, no match or an inactive rule
     * goes straight to checkLanguageLocale with the discount left at zero.
     */
    private void checkPromoCodeDiscounts(CustomerOrder customerOrder) {
        if (!edtPromoCode.getText().toString().equals("")) {
            customerOrder.setPromoCode(edtPromoCode.getText().toString());
            customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
            PromoCodeDiscountRule promoCodeDiscountRule = getPromoCodeDiscountRuleByOrderTypeAndPaymentType(customerOrder, branch.getPromoCodeDiscountRules(), orderType, paymentMethods, edtPromoCode.getText().toString());
            if (promoCodeDiscountRule != null) {
                if (promoCodeDiscountRule.getActive() && !promoCodeDiscountRule.getArchive()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date expiryDate = new Date();
                    Date dateNow = new Date();
                    try {
                        expiryDate = dateFormat.parse(promoCodeDiscountRule.getExpiryDate() != null ? promoCodeDiscountRule.getExpiryDate() : DateUtil.getCurrentDate(branch.getTimeZone()));
                        dateNow = dateFormat.parse(DateUtil.getCurrentDate(branch.getTimeZone()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (expiryDate.compareTo(dateNow) < 0) {
                        showDialogPromoCodeNotAllow(getResources().getString(R.string.this_coupon_expired), customerOrder);
                    } else {
                        if (promoCodeDiscountRule.isUseOnceOnly()) {
                            findPromoCodeDiscountRuleTransactions(promoCodeDiscountRule.getId(), customerOrder);
                        } else {
                            calculatePromoCodeDiscounts(customerOrder);
                        }
                    }
                } else {
                    checkLanguageLocale(customerOrder);
                }
            } else {
                checkLanguageLocale(customerOrder);
            }
        } else {
            checkLanguageLocale(customerOrder);
        }
    }

    /**
     * Sets the code and a zero discount, then has the server compute the promo discount and
     * subtracts it from subTotal, e.g. 27.00 less 5.00 gives 22.0. Reached from
     * calculateDiscounts, it runs without the rule lookup and expiry checks of
     * checkPromoCodeDiscounts. Empty text skips straight to checkLanguageLocale.
     */
    private void calculatePromoCodeDiscounts(final CustomerOrder customerOrder) {
        if (!edtPromoCode.getText().toString().equals("")) {
            customerOrder.setPromoCode(edtPromoCode.getText().toString());
            customerOrder.setPromoCodeDiscount(BigDecimal.ZERO);
            final PromoCodeDiscountRuleService promoCodeDiscountRuleService = new PromoCodeDiscountRuleService();
            promoCodeDiscountRuleService.setRestTemplate(new RestTemplate());
            new AsyncTask<Void, Void, CustomerOrder>() {
                @Override
                protected CustomerOrder doInBackground(Void... voids) {
                    return promoCodeDiscountRuleService.calculatePromoCodeDiscounts(branch, customerOrder);
                }

                @Override
                protected void onPostExecute(CustomerOrder customerOrderNew) {
                    if (customerOrderNew != null) {
                        double discount = customerOrderNew.getPromoCodeDiscount().doubleValue();
                        customerOrder.setPromoCodeDiscount(BigDecimal.valueOf(discount));
                        customerOrder.setSubTotal(BigDecimal.valueOf(customerOrder.getSubTotal().doubleValue() - discount));
                        checkLanguageLocale(customerOrder);
                    } else {
                        Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                        mProgressBar.cancel();
                    }
                }
            }.execute();
        } else {
            checkLanguageLocale(customerOrder);
        }
    }

    /**
     * Any earlier transaction by this customer for the promo rule shows the already-used message
     * and continues without the discount; none lets the discount be calculated.
     */
    private void findPromoCodeDiscountRuleTransactions(final Integer promoCodeDiscountRuleId, final CustomerOrder customerOrder) {
        final PromoCodeDiscountRuleTransactionService promoCodeDiscountRuleTransactionService = new PromoCodeDiscountRuleTransactionService();
        promoCodeDiscountRuleTransactionService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<PromoCodeDiscountRuleTransaction>>() {
            @Override
            protected Collection<PromoCodeDiscountRuleTransaction> doInBackground(Void... voids) {
                try {
                    return promoCodeDiscountRuleTransactionService.findPromoCodeDiscountRuleTransactions(promoCodeDiscountRuleId, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<PromoCodeDiscountRuleTransaction> promoCodeDiscountRuleTransactions) {
                if (promoCodeDiscountRuleTransactions != null) {
                    if (promoCodeDiscountRuleTransactions.size() > 0) {
                        showDialogPromoCodeNotAllow(getResources().getString(R.string.you_already_used_coupon), customerOrder);
                    } else {
                        calculatePromoCodeDiscounts(customerOrder);
                    }
                } else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Ends the current spinner, then shows a non-cancelable message. OK opens a new spinner and
     * continues with checkLanguageLocale, so the order goes on with the promo discount at zero
     * rather than being stopped.
     */
    private void showDialogPromoCodeNotAllow(String message, final CustomerOrder customerOrder) {
        mProgressBar.cancel();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgressBar = new ProgressDialog(getActivity());
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();
                checkLanguageLocale(customerOrder);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Updates the customer before the order summary: marks push notifications on when OneSignal
     * reports a subscription, never turning them off, then sets language and country from the
     * company locale that matches activity.languageCountry, or from the default locale when that
     * is empty. Existing values are replaced only when both language and country differ or either
     * is missing. Example: a customer with en and US and a matching locale en_GB keeps en and US,
     * since the language is the same.
     */
    private void checkLanguageLocale(CustomerOrder customerOrder) {
        OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
        if (state != null) {
            if (state.getSubscriptionStatus().getSubscribed()) {
                customer.setReceivePushNotification(true);
            }
        }
        if (!activity.languageCountry.equals("")) {
            if (activity.company.getLanguageLocales() != null) {
                for (int i = 0; i < activity.company.getLanguageLocales().size(); i++) {
                    LanguageLocale ll = (LanguageLocale) activity.company.getLanguageLocales().toArray()[i];
                    // Locales are matched on language, underscore, country, the same form as
                    // languageCountry; the first match ends the loop.
                    if ((ll.getLanguage() + "_" + ll.getCountry()).equals(activity.languageCountry)) {
                        if (customer.getLanguage() != null && customer.getCountry() != null) {
                            if (!customer.getCountry().equals(ll.getCountry()) && !customer.getLanguage().equals(ll.getLanguage())) {
                                customer.setCountry(ll.getCountry());
                                customer.setLanguage(ll.getLanguage());
                            }
                        } else {
                            customer.setCountry(ll.getCountry());
                            customer.setLanguage(ll.getLanguage());
                        }
                        break;
                    }
                }
            }
        } else {
            if (activity.company.getLanguageLocales() != null) {
                for (int i = 0; i < activity.company.getLanguageLocales().size(); i++) {
                    LanguageLocale ll = (LanguageLocale) activity.company.getLanguageLocales().toArray()[i];
                    if (ll.getIsDefault()) {
                        if (customer.getLanguage() != null && customer.getCountry() != null) {
                            if (!customer.getCountry().equals(ll.getCountry()) && !customer.getLanguage().equals(ll.getLanguage())) {
                                customer.setCountry(ll.getCountry());
                                customer.setLanguage(ll.getLanguage());
                            }
                        } else {
                            customer.setCountry(ll.getCountry());
                            customer.setLanguage(ll.getLanguage());
                        }
                        break;
                    }
                }
            }
        }
        // Reached whether or not a locale matched, so the customer is saved on every checkout that
        // gets this far.
        updateCustomer(customerOrder);
    }

    /**
     * Saves the customer through CustomerService. If the fragment has been detached the result is
     * dropped and nothing else runs. On success the spinner ends, the returned customer is
     * persisted and OrderSummaryDialog opens with the cart, the branch field, that customer, the
     * priced order, the payment method set in postData and any chosen slot, through the activity's
     * fragment manager rather than this dialog's child manager.
     */
    private void updateCustomer(final CustomerOrder customerOrder) {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... voids) {
                try {
                    return customerService.update(customer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Customer customerNew) {
                if (isDetached()) {
                    return;
                }
                if (customerNew != null) {
                    mProgressBar.cancel();
                    saveSharedPreferences(customerNew);
                    new OrderSummaryDialog(shoppingCart, branch, customerNew, customerOrder, paymentMethod, preOrderTimeSlotChoose).show(activity.getSupportFragmentManager(), "order_summary");
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Makes the given customer the activity's current one and stores it as Gson JSON under the key
     * customer in the default shared preferences. commit writes synchronously on the calling
     * thread, which for the callers here is the main thread.
     */
    private void saveSharedPreferences(Customer customerNew) {
        activity.customer = customerNew;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        Gson gson = new Gson();
        String json = gson.toJson(customerNew);
        editor.putString("customer", json);
        editor.commit();
    }

    /**
     * Copies the branch's fax, SMS and phone-notify flags onto the order; each flag is unboxed, so
     * the branch must hold non-null values.
     */
    private void setCustomerOrderSendSettings(CustomerOrder customerOrder, Branch branch) {
        if (branch.getClientSendFax()) {
            customerOrder.setSendFax(true);
        } else {
            customerOrder.setSendFax(false);
        }
        if (branch.getClientSendSms()) {
            customerOrder.setSendSms(true);
        } else {
            customerOrder.setSendSms(false);
        }
        if (branch.getClientPhoneNotify()) {
            customerOrder.setPhoneNotify(true);
        } else {
            customerOrder.setPhoneNotify(false);
        }
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, in its text
     * form. Null when there is none or the interfaces cannot be read.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first address found may be IPv4 or IPv6, whichever the interface lists
                    // first, and it is also logged at info level.
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i(getClass().getSimpleName(), "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(getClass().getSimpleName(), ex.toString());
        }
        return null;
    }

    /**
     * Shows the saved address at position and makes it the order address. The text is built from
     * the company's address field rules in iteration order: displayed rules at index 0 and 1 form
     * the address line and every later displayed rule the post-code line, each part joined with a
     * comma. For each rule only the first field of the same name, ignoring case, is used, and
     * empty values are skipped. customer is reset to activity.customer first, so position indexes
     * the activity's address list.
     */
    public void setAddress(int position) {
        customer = activity.customer;
        tvDeliveryAddress.setText(getResources().getString(R.string.address));
        lnDetailAddress.setVisibility(View.VISIBLE);
        tvPostCode.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.VISIBLE);
        imgDisclosureAddress.setVisibility(View.GONE);
        positionSelect = position;
        if (customer.getAddresses().size() > 0) {
            address = (Address) customer.getAddresses().toArray()[position];
            Collection<AddressFieldRule> addressFieldRules = activity.company.getAddressFieldRules();
            String strPostCode = "";
            String strAddress = "";
            for (int i = 0; i < addressFieldRules.size(); i++) {
                AddressFieldRule addressFieldRule = (AddressFieldRule) addressFieldRules.toArray()[i];
                if (addressFieldRule.isDisplay()) {
                    for (AddressField addressField : address.getAddressFields()) {
                        if (addressField.getFieldName().toLowerCase().equals(addressFieldRule.getFieldName().toLowerCase())) {
                            if (addressField.getFieldValue() != null && !addressField.getFieldValue().equals("")) {
                                // The index is the rule's position, so a rule at index 0 or 1 that
                                // is not displayed leaves the address line without it rather than
                                // moving another rule up.
                                if (i == 0 || i == 1) {
                                    if (strAddress.equals("")) {
                                        strAddress = addressField.getFieldValue();
                                    } else {
                                        strAddress += ", " + addressField.getFieldValue();
                                    }
                                } else {
                                    if (strPostCode.equals("")) {
                                        strPostCode = addressField.getFieldValue();
                                    } else {
                                        strPostCode += ", " + addressField.getFieldValue();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            if (!strAddress.equals("")) {
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(strAddress);
            } else {
                tvAddress.setVisibility(View.GONE);
            }
            if (!strPostCode.equals("")) {
                tvPostCode.setVisibility(View.VISIBLE);
                // Example: post-code parts ZIP1 and Home give ZIP1, a comma, then the home
                // resource text, all in upper case. Only the exact words Home, Apartment and
                // Office are translated.
                tvPostCode.setText(strPostCode.replace("Home", getResources().getString(R.string.home))
                        .replace("Apartment", getResources().getString(R.string.apartment))
                        .replace("Office", getResources().getString(R.string.office)).toUpperCase());
            } else {
                tvPostCode.setVisibility(View.GONE);
            }
        } else {
            tvDeliveryAddress.setText(activity.getResources().getString(R.string.add_new_address));
            tvDeliveryAddress.setTypeface(tvDeliveryAddress.getTypeface(), Typeface.BOLD);
            imgDisclosureAddress.setVisibility(View.VISIBLE);
            lnDetailAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the last three characters and then all spaces, e.g. XY12 3ZZ gives XY12. A non-empty
     * input must have at least three characters.
     */
    private String getOutCodeFromPostCode(String custPostCode) {
        String outCode = "";
        if (custPostCode != null && !custPostCode.equals("")) {
            outCode = custPostCode.substring(0, (custPostCode.length() - 3));
            outCode = outCode.replace(" ", "");
        }
        return outCode;
    }

    /**
     * Formats the minimum of the first zone whose first zip part equals the out-code, ignoring
     * case; with no match it formats 0. Every zone checked must have a non-null first part.
     */
    private String getMinDeliveryAmount(String outCode, Collection<DeliveryZone> deliveryZones) {
        double minimumDeliveryValue = 0;
        for (DeliveryZone dz : deliveryZones) {
            if (dz.getFirstPartZipCode().toLowerCase().equals(outCode.toLowerCase())) {
                minimumDeliveryValue = dz.getMinimumDelivery().doubleValue();
                break;
            }
        }
        return Util.convertStringCurrencyFomatter(activity, activity.company, minimumDeliveryValue);
    }

    /**
     * Last zone whose area and city both match, ignoring case; null when none. Both arguments must
     * be non-null.
     */
    private DeliveryZone getDeliveryZone(Branch branch, String userCity, String userArea) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone dzBranch : branch.getDeliveryZones()) {
            if (dzBranch.getArea().toLowerCase().equals(userArea.toLowerCase()) && dzBranch.getCity().toLowerCase().equals(userCity.toLowerCase())) {
                deliveryZone = dzBranch;
            }
        }
        return deliveryZone;
    }

    /**
     * Last zone whose zip code matches, ignoring case; null when none.
     */
    private DeliveryZone getDeliveryZone(Branch branch, String userZipCode) {
        DeliveryZone deliveryZone = null;
        for (DeliveryZone dzBranch : branch.getDeliveryZones()) {
            if (dzBranch.getZipCode().toLowerCase().equals(userZipCode.toLowerCase())) {
                deliveryZone = dzBranch;
            }
        }
        return deliveryZone;
    }

    /**
     * Text of the minimum order for the messages in the zone checks, formatted with the company's
     * currency settings. ZIPCODE2 takes the order's postcode field and cuts the last three
     * characters; CITYAREA prefers the activity's area and city when set over the order's fields;
     * ZIPCODE prefers a non-empty activity.postCode over the zipcode field. CITYAREA and ZIPCODE
     * return an empty string when no zone matches, and every other type always does.
     */
    private String getMinOrder(CustomerOrder customerOrder) {
        if (activity.company.getDeliveryZoneType().equals("ZIPCODE2")) {
            String outCode = "";
            String postCode = "";
            for (CustomerOrderAddressField af : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                if (af.getFieldName().equalsIgnoreCase("postcode")) {
                    postCode = af.getFieldValue();
                }
            }
            if (postCode != null && !postCode.equals("")) {
                // Example: a post code of XY12 3ZZ gives XY12; the space is removed after cutting.
                outCode = postCode.substring(0, (postCode.length() - 3));
                outCode = outCode.replace(" ", "");
            }
            return getMinDeliveryAmount(outCode, branch.getDeliveryZones());
        } else if (activity.company.getDeliveryZoneType().equals("CITYAREA")) {
            String city = "";
            String area = "";
            for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                if (customerOrderAddressField.getFieldName().replaceAll("\\s+", "").equalsIgnoreCase("City")) {
                    city = customerOrderAddressField.getFieldValue();
                } else if (customerOrderAddressField.getFieldName().replaceAll("\\s+", "").equalsIgnoreCase("Area")) {
                    area = customerOrderAddressField.getFieldValue();
                }
            }
            String userArea;
            if (activity.area != null) {
                userArea = activity.area.getArea();
            } else {
                userArea = area;
            }
            String userCity;
            if (activity.city != null) {
                userCity = activity.city.getCity();
            } else {
                userCity = city;
            }
            DeliveryZone deliveryZone = getDeliveryZone(branch, userCity, userArea);
            if (deliveryZone != null) {
                double minimumDeliveryValue = deliveryZone.getMinimumDelivery().doubleValue();
                return Util.convertStringCurrencyFomatter(activity, activity.company, minimumDeliveryValue);
            }
        } else if (activity.company.getDeliveryZoneType().equals("ZIPCODE")) {
            String zipCode = "";
            for (CustomerOrderAddressField customerOrderAddressField : customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields()) {
                if (customerOrderAddressField.getFieldName().equalsIgnoreCase("zipcode")) {
                    zipCode = customerOrderAddressField.getFieldValue();
                }
            }
            String userZipCode;
            if (!activity.postCode.equals("")) {
                userZipCode = activity.postCode;
            } else {
                userZipCode = zipCode;
            }
            DeliveryZone deliveryZone = getDeliveryZone(branch, userZipCode);
            if (deliveryZone != null) {
                double minimumDeliveryValue = deliveryZone.getMinimumDelivery().doubleValue();
                return Util.convertStringCurrencyFomatter(activity, activity.company, minimumDeliveryValue);
            }
        }
        return "";
    }

    /**
     * Returns the first promo rule, after reversing the branch's list in place, whose subtotal the
     * order amount reaches and whose order type, payment type and code match, the code compared
     * ignoring case and surrounding spaces in the input. Because the reversal changes the stored
     * list, each call flips the order the next call sees. The collection must be an ArrayList for
     * the cast; null input returns null.
     */
    private PromoCodeDiscountRule getPromoCodeDiscountRuleByOrderTypeAndPaymentType(CustomerOrder customerOrder, Collection<PromoCodeDiscountRule> promoCodeDiscountRules, String strOrderType, String strPaymentType, String strPromoCode) {
        if (promoCodeDiscountRules == null) {
            return null;
        }
        Collections.reverse((ArrayList) promoCodeDiscountRules);
        for (PromoCodeDiscountRule promoCodeDiscountRule : promoCodeDiscountRules) {
            // BigDecimal compareTo returns -1, 0 or 1, so not -1 means at least: an amount of 25
            // passes a subtotal of 20 and of 25, but not 30.
            if (customerOrder.getAmount().compareTo(promoCodeDiscountRule.getSubTotal()) != -1) {
                if (promoCodeDiscountRule.getOrderType().equals(strOrderType)) {
                    if (promoCodeDiscountRule.getPaymentType().equals(strPaymentType)) {
                        if (promoCodeDiscountRule.getPromoCode().equalsIgnoreCase(strPromoCode.trim())) {
                            if (promoCodeDiscountRule.getActive() && !promoCodeDiscountRule.getArchive()) {
                                return promoCodeDiscountRule;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Orders promo rules by subtotal ascending, so a rule at 10 sorts before one at 20.
     */
    public int compare(PromoCodeDiscountRule o1, PromoCodeDiscountRule o2) {
        return o1.getSubTotal().compareTo(o2.getSubTotal());
    }

    /**
     * Same search as for promo rules without the code: after an in-place reversal of the branch's
     * list, the first active, unarchived rule the order amount reaches for this order type and
     * payment type. The list must be a non-null ArrayList.
     */
    private OrderDiscountRule getOrderDiscountRuleByOrderTypeAndPaymentType(CustomerOrder customerOrder, Collection<OrderDiscountRule> orderDiscountRules, String strOrderType, String strPaymentType) {
        Collections.reverse((ArrayList) orderDiscountRules);
        for (OrderDiscountRule orderDiscountRule : orderDiscountRules) {
            if (customerOrder.getAmount().compareTo(orderDiscountRule.getSubTotal()) != -1) {
                if (orderDiscountRule.getOrderType().equals(strOrderType)) {
                    if (orderDiscountRule.getPaymentType().equals(strPaymentType)) {
                        if (orderDiscountRule.getActive() && !orderDiscountRule.getArchive()) {
                            return orderDiscountRule;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Orders order discount rules by subtotal ascending, the same way as the promo-rule form.
     */
    public int compare(OrderDiscountRule o1, OrderDiscountRule o2) {
        return o1.getSubTotal().compareTo(o2.getSubTotal());
    }

    /**
     * Returns the live static list, so callers see later additions and removals.
     */
    public static List<NewCheckOutDialog> getInstances() {
        return instances;
    }

    /**
     * Shows a non-cancelable date picker with one row per session, named as the day with an
     * initial capital followed by a comma and the date, so MONDAY becomes Monday. Next needs a
     * selected row, then opens the time picker for the session at positionChooseDate, leaving this
     * dialog open underneath so the time picker's back arrow returns to it.
     */
    public void showDialogPickerDate(final Collection<PreOrderSession> preOrderSessions) {
        final Collection<Picker> pickers = new LinkedList<>();
        for (PreOrderSession session : preOrderSessions) {
            Picker picker = new Picker();
            picker.setName(session.getDay().substring(0, 1).toUpperCase() + session.getDay().substring(1).toLowerCase() + ", " + session.getDate());
            pickers.add(picker);
        }
        final Dialog dialogDate = new Dialog(activity);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDate.setContentView(R.layout.dialog_picker_view);
        dialogDate.setCancelable(false);

        ImageView imgClose = dialogDate.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });

        ListView listView = dialogDate.findViewById(R.id.list_view);
        PickerViewDateAdapter pickerViewAdapter = new PickerViewDateAdapter(pickers, listView);
        listView.setAdapter(pickerViewAdapter);

        Button btnNext = dialogDate.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelectedDate = false;
                for (Picker picker : pickers) {
                    if (picker.getSelected()) {
                        isSelectedDate = true;
                        break;
                    }
                }
                if (isSelectedDate) {
                    // positionChooseDate comes from the adapter and rows were built by iterating
                    // preOrderSessions, so the index picks the tapped session.
                    PreOrderSession preOrderSession = (PreOrderSession) preOrderSessions.toArray()[positionChooseDate];
                    showDialogPickerTime(preOrderSession, dialogDate);
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.alert_select_date), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogDate.show();
    }

    /**
     * Shows the time slots of one session in the same picker layout, retitled for time selection.
     * Back closes only this dialog and returns to the dates; close dismisses both. The button text
     * names the order type. Next needs a selected slot: one with an id is booked on the server
     * first, one without an id is accepted locally at once.
     */
    public void showDialogPickerTime(final PreOrderSession preOrderSession, final Dialog dialogDate) {
        final Collection<PreOrderTimeSlot> preOrderTimeSlots = preOrderSession.getPreOrderTimeSlots();
        final Collection<Picker> pickers = new LinkedList<>();
        for (PreOrderTimeSlot timeSlot : preOrderTimeSlots) {
            Picker picker = new Picker();
            picker.setName(timeSlot.getTimeSlot());
            pickers.add(picker);
        }
        final Dialog dialogTime = new Dialog(activity);
        dialogTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTime.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogTime.setContentView(R.layout.dialog_picker_view);
        dialogTime.setCancelable(false);

        TextView textView = dialogTime.findViewById(R.id.tv_date);
        textView.setText(activity.getResources().getString(R.string.select_order_time));

        ImageView imgBack = dialogTime.findViewById(R.id.img_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTime.dismiss();
            }
        });

        ImageView imgClose = dialogTime.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTime.dismiss();
                dialogDate.dismiss();
            }
        });

        ListView listView = dialogTime.findViewById(R.id.list_view);
        PickerViewTimeAdapter pickerViewAdapter = new PickerViewTimeAdapter(pickers);
        listView.setAdapter(pickerViewAdapter);

        Button btnNext = dialogTime.findViewById(R.id.btn_next);
        String strOrderType = "DELIVERY";
        if (orderType.equals(getResources().getString(R.string.storeinfo_collection))) {
            strOrderType = "COLLECTION";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_curb_side))) {
            strOrderType = "CURB-SIDE";
        }
        if (orderType.equals(getResources().getString(R.string.storeinfo_catering))) {
            strOrderType = "CATERING";
        }
        if (strOrderType.equals("DELIVERY")) {
            btnNext.setText(getResources().getString(R.string.book_delivery_time));
        } else if (strOrderType.equals("COLLECTION")) {
            btnNext.setText(getResources().getString(R.string.book_collection_time));
        } else if (strOrderType.equals("CURB-SIDE")) {
            btnNext.setText(getResources().getString(R.string.book_curbside_time));
        } else if (strOrderType.equals("CATERING")) {
            btnNext.setText(getResources().getString(R.string.book_catering_time));
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelectedTime = false;
                for (Picker picker : pickers) {
                    if (picker.getSelected()) {
                        isSelectedTime = true;
                        break;
                    }
                }
                if (isSelectedTime) {
                    PreOrderTimeSlot timeSlot = (PreOrderTimeSlot) preOrderTimeSlots.toArray()[positionChooseTime];
                    // A slot without an id is taken as is: the choice is stored, both pickers
                    // close, the later radio is checked and the later row shows the date and slot,
                    // the same state bookPreOrderTimeSlot sets after a successful booking.
                    if (timeSlot.getId() != null) {
                        bookPreOrderTimeSlot(dialogDate, dialogTime, timeSlot, preOrderSession);
                    } else {
                        preOrderSessionChoose = preOrderSession;
                        preOrderTimeSlotChoose = timeSlot;
                        mProgressBar.cancel();
                        dialogTime.dismiss();
                        dialogDate.dismiss();
                        rdOrderNow.setChecked(false);
                        rdOrderLate.setChecked(true);
                        firstChooseOrderLater = false;
                        tvSelectDateTime.setVisibility(View.GONE);
                        imgEdit.setVisibility(View.VISIBLE);
                        tvOrderLate.setText(getResources().getString(R.string.order_for_late) + "\n(" + preOrderSessionChoose.getDate() + " " + preOrderTimeSlotChoose.getTimeSlot() + ")");
                    }
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.alert_select_time), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogTime.show();
    }

    /**
     * Books the slot for the customer with a spinner shown. True stores the session and slot,
     * closes both pickers and shows the choice on the later row, with firstChooseOrderLater now
     * false. False keeps the pickers open and reports the slot as not available; a failed request,
     * returned as null, shows an error toast.
     */
    private void bookPreOrderTimeSlot(final Dialog dialogDate, final Dialog dialogTime, final PreOrderTimeSlot preOrderTimeSlot, final PreOrderSession preOrderSession) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        final PreOrderingService preOrderingService = new PreOrderingService();
        preOrderingService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return preOrderingService.bookPreOrderTimeSlot(customer.getId(), preOrderTimeSlot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean != null) {
                    if (aBoolean) {
                        preOrderSessionChoose = preOrderSession;
                        preOrderTimeSlotChoose = preOrderTimeSlot;
                        mProgressBar.cancel();
                        dialogTime.dismiss();
                        dialogDate.dismiss();
                        rdOrderNow.setChecked(false);
                        rdOrderLate.setChecked(true);
                        firstChooseOrderLater = false;
                        tvSelectDateTime.setVisibility(View.GONE);
                        imgEdit.setVisibility(View.VISIBLE);
                        tvOrderLate.setText(getResources().getString(R.string.order_for_late) + "\n(" + preOrderSessionChoose.getDate() + " " + preOrderTimeSlotChoose.getTimeSlot() + ")");
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(getActivity(), getResources().getString(R.string.time_slot_not_available), Toast.LENGTH_LONG).show();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Response Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Adapter for the time rows. The selected state lives in the Picker objects, so redrawing
     * after notifyDataSetChanged colors the selected row orange and all others black. A tap clears
     * every selection, selects the tapped row and stores its index in positionChooseTime.
     */
    private class PickerViewTimeAdapter extends BaseAdapter {
        private Collection<Picker> pickers;

        public PickerViewTimeAdapter(Collection<Picker> pickers) {
            this.pickers = pickers;
        }

        @Override
        public int getCount() {
            return pickers == null ? 0 : pickers.size();
        }

        @Override
        public Picker getItem(int position) {
            return (Picker) pickers.toArray()[position];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Holder pattern: a recycled row reuses its stored text view, and the click listener
            // is replaced on each bind so it refers to the current position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_picker_dialog, viewGroup, false);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(getItem(position).getName() + "");
            if (getItem(position).getSelected()) {
                holder.tvName.setTextColor(activity.getResources().getColor(R.color.orange));
            } else {
                holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionChooseTime = position;
                    for (Picker pickerNew : pickers) {
                        pickerNew.setSelected(false);
                    }
                    getItem(position).setSelected(true);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }

    /**
     * Same behavior as the time adapter for the date rows, storing the tapped index in
     * positionChooseDate for the Next button of the date picker.
     */
    private class PickerViewDateAdapter extends BaseAdapter {
        private Collection<Picker> pickers;
        private ListView listView;

        public PickerViewDateAdapter(Collection<Picker> pickers, ListView listView) {
            this.pickers = pickers;
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return pickers == null ? 0 : pickers.size();
        }

        @Override
        public Picker getItem(int position) {
            return (Picker) pickers.toArray()[position];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_picker_dialog, viewGroup, false);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(getItem(position).getName() + "");
            if (getItem(position).getSelected()) {
                holder.tvName.setTextColor(activity.getResources().getColor(R.color.orange));
            } else {
                holder.tvName.setTextColor(activity.getResources().getColor(R.color.black));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionChooseDate = position;
                    for (Picker pickerNew : pickers) {
                        pickerNew.setSelected(false);
                    }
                    getItem(position).setSelected(true);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }
}
