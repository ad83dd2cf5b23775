/*
 * Shows one past customer order as a full-screen dialog: branch logo and name, confirmation
 * status, order date and time, addresses, item lines with their options and instructions, charges,
 * taxes and totals, and a row of action buttons. onCreateView registers chat visitor details. It
 * then calls init to bind views and pick which buttons show, and then setData to fill them from
 * the branch and customerOrder given to the constructor. While the order is PENDING, a polling
 * thread, a delayed post and swipe-to-refresh each re-fetch the order by transaction id, and
 * setStatus redraws the status row from the replaced customerOrder. Reorder fetches the branch
 * menu and then one product before it opens a basket holding the order's items.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.ProductService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.listener.ChangeStatusListener;
import evnelia.com.evnelia.util.Util;

@SuppressLint("ValidFragment")
public class OrderHistoryDetailDialog extends DialogFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

	private TextView tvName, tvOrderDate, tvOrderHour, tvPriceTotal;
	private TextView tvStatus, tvDeliveryFrom, tvDeliveryTo, tvPhone, tvAddress1,tvAddress2,tvAddressBranch, tvSpecial, tvSpecialTitle;
	private TextView tvPostCode, tvCustomerPhone, tvTransId;
	private TextView tvStringTime,tvEstimateTime,tvAllergy;
	private TextView tvCityCountry;
	private Button btnContactSupport, btnReorder, btnLiveChat, btnReview,btnMPESA;
	private ImageView imgBack, imgLogo;
	private LinearLayout lnContainerParent, lnDeliveryCharge,
			lnOrderDiscount,lnAddressStore;
	private LinearLayout lnContainer, lnSurCharge;
	private FrameLayout frTitle;
	/**
	 * Polling thread started by loopCheckStatus; kept here so onDestroy can interrupt it.
	 */
	private Thread statusThread;
	/**
	 * Set in onCreateView, which runs before init and setData; both of those read the activity's
	 * company, intLanguage and resources through it.
	 */
	private MainActivity activity;
	private Branch branch;
	/**
	 * Replaced by changeCustomerOrder whenever a refresh returns an order, so later clicks such as
	 * review and reorder use the latest copy.
	 */
	private CustomerOrder customerOrder;
	private TextView tvSubTotal, tvDeliveryCharge, tvOrderDiscount,
			tvTotal, tvSurCharge;
	private Customer customer;
	private TextView tvPaymentMethod,tvOrderTime;
	/**
	 * When true, onCreateView empties the activity's basket and the back button reopens the order
	 * history instead of notifying a status change.
	 */
	private boolean isSendOrder = false;
	/**
	 * Running unit price of the item being drawn; setData resets it to the product price for each
	 * item and adds option prices to it.
	 */
	private double price = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set by setStatus only when the first status seen was PENDING and a later one is ACCEPTED or
	 * REJECTED; the back button reads it to notify ChangeStatusListener.
	 */
	private boolean isChangeStatus = false;
	/**
	 * Status seen when setData first ran, kept as the baseline that setStatus compares each
	 * refreshed status against.
	 */
	private String statusFirst = "";
	/**
	 * Shown by getMenu and cancelled by whichever callback ends the reorder flow, in getMenu or
	 * getProductMenu.
	 */
	private ProgressDialog mProgressBar;
	private ImageView imgBike,imgProcessed;
	private String locationWebLogoUrl;

	/**
	 * Used by the fragment framework when it re-creates the dialog; it sets no branch or order,
	 * while setData reads both.
	 */
	public OrderHistoryDetailDialog() {
		super();
	}

	/**
	 * Leaves customer null and isSendOrder false, so back only dismisses, plus the optional
	 * status-change notice.
	 */
	public OrderHistoryDetailDialog(Branch branch,
			CustomerOrder customerOrder) {
		super();
		this.branch = branch;
		this.customerOrder = customerOrder;
	}

	/**
	 * With isSendOrder true, the activity's basket is cleared when the view is built, and back
	 * reopens the order history for this customer.
	 */
	public OrderHistoryDetailDialog(Branch branch,
			CustomerOrder customerOrder, Customer customer, boolean isSendOrder) {
		super();
		this.branch = branch;
		this.customerOrder = customerOrder;
		this.customer = customer;
		this.isSendOrder = isSendOrder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style must be set in onCreate, before the dialog is created, for R.style.DialogStyle to
		// take effect.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting ends the polling loop: a sleeping thread gets InterruptedException and
		// returns, and an awake one sees the flag at the loop head.
		if (statusThread != null) {
			statusThread.interrupt();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog is null when the fragment is shown embedded rather than as a dialog, and the
		// window exists only once the dialog has been created.
		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(
					R.style.dialog_animation_fade);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MainActivity; the cast fails for any other activity, and the fields
		// read later (company, customer, orderItems, intLanguage) live there.
		activity = (MainActivity) getActivity();

		ZopimChat.init(getString(R.string.zopim_key));

		// This local shadows the customer field, so chat identity comes from the activity's
		// current customer, not from the constructor argument.
		Customer customer = activity.customer;
		if (customer != null) {
			// Each missing part becomes an empty string, so a first name with no last name yields
			// that name followed by a single space.
			VisitorInfo visitorInfo = new VisitorInfo.Builder()
					.name(
							(customer.getFirstName() != null ? customer
									.getFirstName() : "")
									+ " "
									+ (customer.getLastName() != null ? customer
											.getLastName() : ""))
					.email(
							customer.getEmail() != null ? customer.getEmail()
									: "")
					.phoneNumber(
							customer.getPhone() != null ? customer.getPhone()
									: "").build();
			ZopimChat.setVisitorInfo(visitorInfo);
		}else{
			Toast.makeText(getActivity(), "Cannot setup chat, please try it later.",Toast.LENGTH_SHORT).show();
		}
		
		View view = inflater.inflate(
				R.layout.dialog_history_order_details, container, false);
		// init must come before setData, because setData writes into the views that init looks up.
		init(view);
		setData();

		// Runs after the views are filled; the activity's basket is emptied and AddItemListener is
		// told to refresh the basket display.
		if (isSendOrder) {
			activity.orderItems.clear();
			AddItemListener.getIntance().setBasket();
		}

		return view;
	}

	private void init(View view) {
		frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
		// The title bar takes the primary colour from the activity's resources.
		frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
		imgBike = (ImageView) view.findViewById(R.id.img_bike);
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		imgLogo = (ImageView) view.findViewById(R.id.img_picture);
		imgProcessed = (ImageView) view.findViewById(R.id.img_processed);
		tvName = (TextView) view.findViewById(R.id.tv_name);

		tvOrderDate = (TextView) view.findViewById(R.id.tv_time_order);
		tvOrderHour = (TextView) view.findViewById(R.id.tv_hour_order);

		tvPriceTotal = (TextView) view.findViewById(R.id.tv_price_total);

		tvStatus = (TextView) view.findViewById(R.id.tv_status);

		tvDeliveryFrom = (TextView) view.findViewById(R.id.tv_from);
		tvDeliveryTo = (TextView) view.findViewById(R.id.tv_to);

		tvPhone = (TextView) view.findViewById(R.id.tv_phone);

		tvAddress1 = (TextView) view.findViewById(R.id.tv_address1);
		tvAddress2 = (TextView) view.findViewById(R.id.tv_address2);

		tvAddressBranch = (TextView) view.findViewById(R.id.tv_address_branch);
		tvCityCountry = (TextView) view.findViewById(R.id.tv_city_country);

		tvSpecial = (TextView) view.findViewById(R.id.tv_special);

		tvSpecialTitle = (TextView) view.findViewById(R.id.tv_special_title);
		
		tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);

		tvCustomerPhone = (TextView) view.findViewById(R.id.tv_customer_phone);

		tvTransId = (TextView) view.findViewById(R.id.tv_trans_id);

		lnContainerParent = (LinearLayout) view
				.findViewById(R.id.ln_container_parent);
		lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);

		lnAddressStore = (LinearLayout) view.findViewById(R.id.ln_address_store);
		tvSubTotal = (TextView) view.findViewById(R.id.tv_sub_total);
		tvDeliveryCharge = (TextView) view
				.findViewById(R.id.tv_dilivery_charge);
		tvOrderDiscount = (TextView) view.findViewById(R.id.tv_order_discount);

		tvStringTime = (TextView) view.findViewById(R.id.tv_string_time);
		tvEstimateTime = (TextView) view.findViewById(R.id.tv_estimated_time);
		
		tvAllergy = (TextView) view.findViewById(R.id.tv_allergy);
		
		tvPaymentMethod = (TextView) view.findViewById(R.id.tv_payment_method);
		
		tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);

		tvTotal = (TextView) view.findViewById(R.id.tv_total);
		tvSurCharge = (TextView) view.findViewById(R.id.tv_sur_charge);
		lnSurCharge = (LinearLayout) view.findViewById(R.id.ln_sur_charge);
		lnDeliveryCharge = (LinearLayout) view
				.findViewById(R.id.ln_delivery_charge);
		lnOrderDiscount = (LinearLayout) view
				.findViewById(R.id.ln_order_discount);

		btnContactSupport = (Button) view.findViewById(R.id.btn_contact_support);
		btnMPESA = (Button) view.findViewById(R.id.btn_mpesa_popup);
		btnLiveChat = (Button) view.findViewById(R.id.btn_chat);
		btnReorder = (Button) view.findViewById(R.id.btn_reorder);
		btnReview = (Button) view.findViewById(R.id.btn_review);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		// Grocery portal companies hide both the special-instructions text and its title.
		if(activity.company!=null && activity.company.getCompanyType()!=null){
			if(activity.company.getCompanyType().equals("GROCERYPORTAL")){
				tvSpecial.setVisibility(View.GONE);
				tvSpecialTitle.setVisibility(View.GONE);
			}
		}
		
		if ("SALT N PEPPER".equals("KEBABISH") || "SALT N PEPPER".equals("MERGELLINA") || "SALT N PEPPER".equals("CHUTNEY WOKING")) {
			if(isSendOrder){
				if("SALT N PEPPER".equals("KEBABISH")){
					btnReorder.setVisibility(View.GONE);
				}else{
					btnReorder.setVisibility(View.VISIBLE);
				}
			}else{
				btnReorder.setVisibility(View.VISIBLE);
			}
		}else{
			btnReorder.setVisibility(View.GONE);
		}
		
		// PORTAL companies label the contact button for support; every other type, or a missing
		// company or type, labels it for the restaurant.
		if(activity.company!=null && activity.company.getCompanyType()!=null){
			if(activity.company.getCompanyType().equals("PORTAL")){
				btnContactSupport.setText(getResources().getString(R.string.call_support));
			}else{
				btnContactSupport.setText(getString(R.string.call_restaurant));
			}
		}else{
			btnContactSupport.setText(getString(R.string.call_restaurant));
		}
		
		// The review button appears only when the branch accepts reviews and this order has no
		// review yet; customerOrder must not be null here.
		if (branch!=null && branch.getHasReviews() && customerOrder.getReview()==null) {
			btnReview.setVisibility(View.VISIBLE);
		} else {
			btnReview.setVisibility(View.GONE);
		}

		if ("SALT N PEPPER".equals("SHROPSHIRE TAKEAWAYS")) {
				btnContactSupport.setText(getString(R.string.call_restaurant));
		}
		
		if ("SALT N PEPPER".equals("FERAS SWEETS")) {
			btnContactSupport.setText(getString(R.string.call_restaurant));
			lnAddressStore.setVisibility(View.GONE);
			Util.overrideFonts(activity, view);
		}
		
		if ("SALT N PEPPER".equals("MERGELLINA")) {
				Util.overrideFontsBodoni(activity, view);
		}
		
		if ("SALT N PEPPER".equals("MELANZANA")) {
			Util.overrideFontsBaskerville(activity, view);
		}
		
		if ("SALT N PEPPER".equals("KINGOO")) {
			btnContactSupport.setText("Email Support");
		}
		
		if ("SALT N PEPPER".equals("HIFOOD") || "SALT N PEPPER".equals("DES PARDES") || "SALT N PEPPER".equals("WANG FU")
				|| "SALT N PEPPER".equals("SHROPSHIRE TAKEAWAYS") || "SALT N PEPPER".equals("KINGOO") || "SALT N PEPPER".equals("MALE")) {
				btnLiveChat.setVisibility(View.VISIBLE);
		}else{
			btnLiveChat.setVisibility(View.GONE);
		}

		// For MPESA orders the payment popup opens as soon as the view is built, and the button
		// lets the user open it again; any other or missing payment type hides the button.
		boolean isMPESA = false;

		if (customerOrder != null && customerOrder.getPaymentType() != null) {
			if (customerOrder.getPaymentType().equals("MPESA")) {
				isMPESA=true;
				MPesaPopupDialog mPesaPopupDialog = new MPesaPopupDialog();
				mPesaPopupDialog.show(getChildFragmentManager(), "");
				btnMPESA.setVisibility(View.VISIBLE);
			}
		}

		if(!isMPESA){
			btnMPESA.setVisibility(View.GONE);
		}

		// Every click goes to onClick, which tells the sources apart by view reference.
		imgBack.setOnClickListener(this);
		btnContactSupport.setOnClickListener(this);
		btnLiveChat.setOnClickListener(this);
		btnReview.setOnClickListener(this);
		btnReorder.setOnClickListener(this);
		btnMPESA.setOnClickListener(this);
	}

	private void setData() {

		// RESTAURANT companies show the company logo; all other cases use the branch logo. An
		// empty URL leaves the layout's image, and Picasso shows no_image while loading or on
		// failure.
		if(activity.company!=null && activity.company.getCompanyType()!=null
				&& activity.company.getCompanyType().equals("RESTAURANT")){
			if(activity.company.getLocationWebLogoUrl()!=null){
				locationWebLogoUrl = activity.company.getLocationWebLogoUrl();
				if(!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length()>0){
					Picasso.with(activity)
					.load(locationWebLogoUrl)
					.fit().placeholder(R.drawable.no_image)
					.error(R.drawable.no_image)
					.into(imgLogo);
				}
			}
		}else{
			if (branch!=null && branch.getLocationWebLogoUrl() != null) {
				locationWebLogoUrl = branch.getLocationWebLogoUrl();
				if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
					Picasso.with(activity)
					.load(locationWebLogoUrl)
					.fit().placeholder(R.drawable.no_image)
					.error(R.drawable.no_image)
					.into(imgLogo);
				}
			}
		}
		// setData expects branch and customerOrder to be set, since it dereferences both from here
		// on.
		tvName.setText(branch.getName().toString());

		// Only branches using order confirmation show the status row. statusFirst is recorded
		// before setStatus runs, and polling starts only for a PENDING order; other settings hide
		// the row and show the processed image instead.
		if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
			if(customerOrder.getOrderConfirmationStatus()!=null){
				statusFirst = customerOrder.getOrderConfirmationStatus().toString();
				setStatus();
				if("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())){
					loopCheckStatus();
				}
			}
		} else {
			tvStatus.setVisibility(View.GONE);
			imgProcessed.setVisibility(View.VISIBLE);
		}

		// Convert String date at response to Date
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		// Both formats parse the same string from its start. A value holding day and time gives
		// the day from the first format and day plus time from the second.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

		// Both default to now, so a missing or unparseable date shows the current day and time. A
		// string with a day but no time parses in the first format and fails in the second, so the
		// day is the order's and the hour is the current one.
		Date date = new Date();
		Date time = new Date();

		if(customerOrder.getOrderDate()!=null) {
			try {
				date = dateFormat.parse(customerOrder.getOrderDate().toString());
				time = dateTimeFormat.parse(customerOrder.getOrderDate().toString());
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}

		tvOrderDate.setText("" + dateFormat.format(date).toString());
		// getHours and getMinutes read the time in the device's default zone; %02d pads, so 9 and
		// 5 display as 09:05.
		tvOrderHour.setText(String.format("%02d", time.getHours()) + ":" + String.format("%02d", time.getMinutes()));

		tvDeliveryFrom.setText(branch.getName().toString());
		tvDeliveryTo.setText(customerOrder.getCustomerFirstName() + " " + customerOrder.getCustomerLastName());
		tvPhone.setText(customerOrder.getCustomerPhone());

		tvTransId.setText(activity.getResources().getString(R.string.order_ref_no) + " " + customerOrder.getId());

		// The replacements run in order, so "ASAP (AROUND" is translated before the shorter "ASAP"
		// could match inside it. For example, "ASAP (AROUND 45 minutes)" becomes the asap_around
		// text, " 45 ", then the minutes text.
		tvEstimateTime.setText(customerOrder.getOrderTime().replace("ASAP (AROUND",getResources().getString(R.string.asap_around))
				.replace("minutes)", getResources().getString(R.string.minutes))
				.replace("ASAP", getResources().getString(R.string.asap))
				.replace("or earlier",getResources().getString(R.string.or_earlier)));
		
		String addr1 = "", addr2 = "";
		// Collection and curb-side orders have no delivery address, so both address lines and the
		// bike icon are hidden.
		if(customerOrder.getOrderType().equals("COLLECTION") || customerOrder.getOrderType().equals("CURB-SIDE")){
			tvAddress1.setVisibility(View.GONE);
			tvAddress2.setVisibility(View.GONE);
			imgBike.setVisibility(View.GONE);
		}else{
			// Address fields are split by position in iteration order: the first two join into
			// line one and the rest into line two, each comma-separated. Fields A, B, C and D give
			// "A, B" and "C, D".
			Collection<CustomerOrderAddressField> customerOrderAddress = customerOrder.getCustomerOrderAddress().getCustomerOrderAddressFields();
				for (int i = 0; i < customerOrderAddress.size(); i++) {
					CustomerOrderAddressField customerOrderAddressField = (CustomerOrderAddressField) customerOrderAddress.toArray()[i];
					if (i != 0 && i != 1) {
						if (addr2.equals("")) {
							addr2 = customerOrderAddressField.getFieldValue();
						} else {
							addr2 += ", " + customerOrderAddressField.getFieldValue();
						}
					} else {
						if (addr1.equals("")) {
							addr1 = customerOrderAddressField.getFieldValue();
						} else {
							addr1 += ", " + customerOrderAddressField.getFieldValue();
						}
					}
				}
		  tvAddress1.setText(addr1);
		  tvAddress2.setText(addr2);
		}

		tvAddressBranch.setText(branch.getAddressLine1());
		tvCityCountry.setText(branch.getCity()+ " - " + branch.getCountry());
		tvPostCode.setText(branch.getPostCode());
		tvCustomerPhone.setText("" + branch.getPhone());
		
		// The three known payment types map to localised labels; any other type is shown as its
		// raw value, and a null type leaves the view untouched.
		if (customerOrder != null && customerOrder.getPaymentType() != null) {
			if (customerOrder.getPaymentType().equals("CASH")) {
				tvPaymentMethod.setText(activity.getResources().getString(R.string.cash));
			} else if (customerOrder.getPaymentType().equals("CARD")) {
				tvPaymentMethod.setText(activity.getResources().getString(R.string.card));
			} else if (customerOrder.getPaymentType().equals("CARDTERMINAL")) {
				tvPaymentMethod.setText(activity.getResources().getString(R.string.card_terminal));
			} else {
				tvPaymentMethod.setText(customerOrder.getPaymentType());
			}
		}
		
		// Same translation chain as the estimated-time label, so both show the same wording.
		tvOrderTime.setText(customerOrder.getOrderTime()
				.replace("ASAP (AROUND",getResources().getString(R.string.asap_around))
				.replace("minutes)", getResources().getString(R.string.minutes))
				.replace("ASAP", getResources().getString(R.string.asap))
				.replace("or earlier",getResources().getString(R.string.or_earlier)));

		// An empty instruction leaves whatever text the layout gives tvSpecial.
		if (!customerOrder.getSpecialInstructions().equals("")) {
			tvSpecial.setText(customerOrder.getSpecialInstructions());
		}
        
        // When the order has no item collection, no item rows are drawn.
        Collection<OrderItem> orderItems = null;

        if(customerOrder != null &&  customerOrder.getOrderItems()!=null){
        	orderItems = customerOrder.getOrderItems();
        }

		if(orderItems!=null){
			for (int i = 0; i < orderItems.size(); i++) {
				OrderItem orderItem = (OrderItem) orderItems.toArray()[i];

				// Reset for each item, so option prices from one item never carry into the next.
				price = orderItem.getProduct().getPrice().doubleValue();

				// Weights 0.5, 3.6 and 1.5 over zero widths split each row, so quantity gets about
				// 9%, title about 64% and price about 27% of the width.
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				lp.setMargins(Util.toDp(activity, 10), 0,
						Util.toDp(activity, 10), 0);
				LayoutParams lpQty = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 0.5f);
				LayoutParams lpTitle = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 3.6f);
				LayoutParams lpPrice = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1.5f);
				lpTitle.setMargins(Util.toDp(activity, 10), 0,
						Util.toDp(activity, 10), 0);

				LinearLayout lnMain = new LinearLayout(activity);
				lnMain.setOrientation(LinearLayout.HORIZONTAL);
				lnMain.setLayoutParams(lp);
				
				LinearLayout lnContainerInstruction = new LinearLayout(activity);
				lnContainerInstruction.setOrientation(LinearLayout.VERTICAL);

				TextView tvQty = new TextView(activity);
				tvQty.setLayoutParams(lpQty);
				tvQty.setText(orderItem.getQuantity() + "x");

				if ("SALT N PEPPER".equals("JUJE EXPRESS")) {
					tvQty.setText(Util.toPersianNumber(String.valueOf(orderItem.getQuantity())) + "x");
				}
				tvQty.setTextSize(14);
				tvQty.setTextColor(getResources().getColor(R.color.green));

				TextView tvTitle = new TextView(activity);
				tvTitle.setLayoutParams(lpTitle);
				tvTitle.setTextSize(14);
				tvTitle.setTextColor(getResources().getColor(R.color.black));
				// Language 2 and 3 select the second and third product names; any other value
				// falls back to the first name.
				if (activity.intLanguage == 2) {
					tvTitle.setText("" + orderItem.getProduct().getName2());
				} else if (activity.intLanguage == 3) {
					tvTitle.setText("" + orderItem.getProduct().getName3());
				} else {
					tvTitle.setText("" + orderItem.getProduct().getName1());
				}
				// Titles are right-aligned when the device's display language is Arabic.
				if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
					tvTitle.setGravity(Gravity.END);
				}

				TextView tvPrice = new TextView(activity);
				tvPrice.setLayoutParams(lpPrice);
				tvPrice.setGravity(Gravity.END);
				tvPrice.setTextSize(14);
				tvPrice.setTextColor(getResources().getColor(R.color.green));
				
				// Starting price text is quantity times base price; the option loop below may
				// overwrite it.
				double priceOrderItems = orderItem.getProduct().getPrice().doubleValue();
				double total = orderItem.getQuantity() * priceOrderItems;
				tvPrice.setText(Util.convertStringCurrencyFomatter(activity,  activity.company, total));

				LayoutParams lpOrderOption = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				LinearLayout lnOrderOptionContainer = new LinearLayout(activity);
				lnOrderOptionContainer.setOrientation(LinearLayout.VERTICAL);
				lpOrderOption.setMargins(Util.toDp(activity, 10), Util.toDp(activity, 5), 0, 0);
				lnOrderOptionContainer.setLayoutParams(lpOrderOption);

				Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();

				// Options without a parent get a " - " row; for each option, the inner scan adds a
				// "     + " row for every option whose parent id matches it, so children appear
				// under their parent.
				for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
					OrderItemOption orderItemOption = (OrderItemOption) orderItemOptions.toArray()[j];

					if (orderItemOption.getOption() != null && orderItemOption.getParentOption()==null) {
						LayoutParams lpOption = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lpOption.setMargins(Util.toDp(activity, 30), 0, 0, 0);

						TextView tvOptionName = new TextView(activity);
						tvOptionName.setLayoutParams(lpOption);
						if (activity.intLanguage == 2) {
							tvOptionName.setText(" - " + orderItemOption.getOption().getName2().toString());
						} else if (activity.intLanguage == 3) {
							tvOptionName.setText(" - " + orderItemOption.getOption().getName3().toString());
						} else {
							tvOptionName.setText(" - " + orderItemOption.getOption().getName1().toString());
						}
						tvOptionName.setTextSize(12);
						tvOptionName.setTextColor(getResources().getColor(R.color.black));
						lnOrderOptionContainer.addView(tvOptionName);
					}

					for (int childIndex = 0; childIndex < orderItem.getOrderItemOptions().size(); childIndex++) {
						OrderItemOption orderItemOptionChild = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[childIndex];

						// Ids are compared as strings, so a child matches its parent only when
						// both ids print the same.
						if (orderItemOptionChild.getOption() != null
								&& orderItemOptionChild.getParentOption() != null
								&& orderItemOption.getOption() != null
								&& orderItemOptionChild.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {

							LayoutParams lpOption = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							lpOption.setMargins(Util.toDp(activity, 30), 0, 0, 0);

							TextView tvOptionName = new TextView(activity);
							tvOptionName.setLayoutParams(lpOption);
							if (activity.intLanguage == 2) {
								tvOptionName.setText("     + " + orderItemOptionChild.getOption().getName2().toString());
							} else if (activity.intLanguage == 3) {
								tvOptionName.setText("     + " + orderItemOptionChild.getOption().getName3().toString());
							} else {
								tvOptionName.setText("     + " + orderItemOptionChild.getOption().getName1().toString());
							}
							tvOptionName.setTextSize(12);
							tvOptionName.setTextColor(activity.getResources().getColor(R.color.black));

							lnOrderOptionContainer.addView(tvOptionName);
						}
					}
					// Each option with a linked option adds its price to the running unit price,
					// and the text is rewritten as that price times quantity. Base 5.00, options
					// 1.00 and 0.50, and quantity 2 give 6.50 × 2 = 13.00 after the last option.
					if (orderItemOption.getOption() != null) {
						price += orderItemOption.getOption().getPrice().doubleValue();
						tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, price*orderItem.getQuantity()));
					} else if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00") && orderItem.getProduct().getPrice() != null) {
						double priceOrderItem = orderItem.getProduct().getPrice().doubleValue();
						double totalOrderItem = orderItem.getQuantity() * priceOrderItem;
						tvPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, totalOrderItem));
					}
				}

				// An instruction row is added only for non-empty text, with a bold "Instruction:"
				// label rendered through Html.fromHtml.
				if (orderItem.getInstructions() != null) {
					if (orderItem.getInstructions().length() > 0) {
						LayoutParams lpInstruction = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lpInstruction.setMargins(Util.toDp(activity, 10), 0,Util.toDp(activity, 10), 0);
						
						TextView tvInstruction = new TextView(activity);
						tvInstruction.setText(Html.fromHtml("<b>" + "<font color='black'>Instruction: </font>" + "</b>" + "<font color='black'>"+ orderItem.getInstructions() + "</font>"));
						lnContainerInstruction.addView(tvInstruction);
					}
				}

				// Each item adds three stacked children to the parent container, in order: the
				// quantity/title/price row, its options, and its instruction.
				lnMain.addView(tvQty);
				lnMain.addView(tvTitle);
				lnMain.addView(tvPrice);

				lnContainerParent.addView(lnMain);
				lnContainerParent.addView(lnOrderOptionContainer);
				lnContainerParent.addView(lnContainerInstruction);
			}
		}

		tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity,  activity.company, customerOrder.getSubTotal().doubleValue()));
		// The delivery-charge row appears only when the charge is nonzero.
		if (customerOrder.getDeliveryCharge().doubleValue() != 0.00) {
			lnDeliveryCharge.setVisibility(View.VISIBLE);
			tvDeliveryCharge.setText(Util.convertStringCurrencyFomatter(activity,  activity.company,customerOrder.getDeliveryCharge().doubleValue()));
		} else {
			lnDeliveryCharge.setVisibility(View.GONE);
		}

		// Order and promo discounts are summed into one row shown with a minus sign; 2.00 and 1.50
		// show as -3.50 in the company's currency format.
		if (customerOrder.getOrderDiscount().doubleValue() + customerOrder.getPromoCodeDiscount().doubleValue() != 0.00) {
			lnOrderDiscount.setVisibility(View.VISIBLE);
			tvOrderDiscount.setText("-" + Util.convertStringCurrencyFomatter(activity,  activity.company,(customerOrder.getOrderDiscount().doubleValue()+customerOrder.getPromoCodeDiscount().doubleValue())));
		} else {
			lnOrderDiscount.setVisibility(View.GONE);
		}

		// Surcharge shows only for card payments, and only when its text is not exactly "0.00".
		if (customerOrder != null && customerOrder.getPaymentType() != null
				&& customerOrder.getPaymentType().equals("CARD") && !String.valueOf(customerOrder.getSurCharge()).equals("0.00")) {
			lnSurCharge.setVisibility(View.VISIBLE);
			tvSurCharge.setText(Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSurCharge().doubleValue()));
		} else {
			lnSurCharge.setVisibility(View.GONE);
		}

		//CALCULATE TOTAL
		if (customerOrder.isFirstCustomerOrder() && ("SALT N PEPPER".equals("HAPPYVIEW") || "SALT N PEPPER".equals("NEW LUCKY STAR"))) {
			System.out.println("FISRTCUSTOMERORDER");
		}

		double promoDiscount = customerOrder.getPromoCodeDiscount().doubleValue();
		double deliveryCharge = customerOrder.getDeliveryCharge().doubleValue();
		double orderDiscount = customerOrder.getOrderDiscount().doubleValue();
		double surCharge = customerOrder.getSurCharge().doubleValue();

		double total = customerOrder.getAmount().doubleValue() - deliveryCharge + orderDiscount - surCharge + promoDiscount + 0.00 + deliveryCharge - orderDiscount + surCharge - promoDiscount;

		// tax rows
		getTaxes(total);

		tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity,  activity.company, customerOrder.getAmount().doubleValue()));
		tvTotal.setText(Util.convertStringCurrencyFomatter(activity,  activity.company, customerOrder.getSubTotal().doubleValue()));

	    tvPriceTotal.setText(Util.convertStringCurrencyFomatter(activity,  activity.company, customerOrder.getSubTotal().doubleValue()));

	    // Calendar.getTime returns the current instant whatever the zone, and time was parsed in
	    // the device's default zone; diff is their gap in milliseconds.
	    Date now = Calendar.getInstance(TimeZone.getTimeZone(branch.getTimeZone())).getTime();
	    long diff = now.getTime() - time.getTime();
		long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
		// toHours truncates, so a PENDING order up to just under four hours old (3h59m gives 3)
		// gets one automatic fetch 2.5 seconds later; a future order time gives a negative gap and
		// also qualifies.
		if(customerOrder.getOrderConfirmationStatus()!=null && diffHours<=3 && "PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())){
			//FindCustomerOrder
			swipeRefreshLayout.setRefreshing(true);	
			 Handler h = new Handler();
			 h.postDelayed(new Runnable(){
				    public void run(){
				    	findCustomerOrderByTransId();
				    	swipeRefreshLayout.setRefreshing(false);	
				    }
				  }, 2500); 
		}
	}
	
	/**
	 * Redraws the status row and time label from the current customerOrder; setData calls it
	 * first, and changeCustomerOrder calls it after each successful fetch.
	 */
	private void setStatus(){
		System.out.println("LOOP");
		// The status is compared by string against fixed values; one that matches none leaves the
		// previous text and colour.
		if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
			tvStatus.setText(activity.getResources().getString(R.string.pending));
			tvStatus.setTextColor(activity.getResources().getColor(R.color.orange));
			tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
		} else if ("ACCEPTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
			// A move from PENDING to a final answer is remembered so the back button can tell the
			// order list to refresh.
			if(statusFirst.equals("PENDING")){
				isChangeStatus = true;
			}
			tvStatus.setText(activity.getResources().getString(R.string.accepted));
			tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
			tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
		}else if ("REJECTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
			if(statusFirst.equals("PENDING")){
				isChangeStatus = true;
			}
			// Rejected orders append the rejection message in parentheses after the label.
			tvStatus.setText(activity.getResources().getString(R.string.rejected) +" ("+customerOrder.getOrderConfirmationStatusMessage().toString()+")");
			tvStatus.setTextColor(activity.getResources().getColor(R.color.red));
			tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reject, 0, 0, 0);
		}else if ("SUBMITTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
			tvStatus.setText(activity.getResources().getString(R.string.submitted));
			tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
			tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
		}else if ("AUTOCONFIRMED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
			tvStatus.setVisibility(View.GONE);
			imgProcessed.setVisibility(View.VISIBLE);
		}
		
		// The time label depends on order type, with anything other than DELIVERY or COLLECTION
		// treated as curb-side. PENDING orders read "requested" and show the allergy note; other
		// statuses read "estimated" and hide it.
		if(customerOrder.getOrderType().equals("DELIVERY")){
			tvStringTime.setText(activity.getResources().getString(R.string.estimated_delivery));
			if("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())){
				tvStringTime.setText(activity.getResources().getString(R.string.requested_delivery));
				tvAllergy.setVisibility(View.VISIBLE);
				tvAllergy.setText(activity.getResources().getString(R.string.allegry_delivery));
			}else{
				tvAllergy.setVisibility(View.GONE);
			}
		}else if(customerOrder.getOrderType().equals("COLLECTION")){
			tvStringTime.setText(activity.getResources().getString(R.string.estimated_collection));
			if("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())){
				tvStringTime.setText(activity.getResources().getString(R.string.requested_collection));
				tvAllergy.setVisibility(View.VISIBLE);
				tvAllergy.setText(activity.getResources().getString(R.string.allegry_collection));
			}else{
				tvAllergy.setVisibility(View.GONE);
			}
		}else{
			tvStringTime.setText(activity.getResources().getString(R.string.estimated_curb_side));
			if("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())){
				tvStringTime.setText(activity.getResources().getString(R.string.requested_curb_side));
				tvAllergy.setVisibility(View.VISIBLE);
				tvAllergy.setText(activity.getResources().getString(R.string.allegry_curb_side));
			}else{
				tvAllergy.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This polls every 45 seconds until the thread is interrupted, which onDestroy does. Each
	 * fetch is posted to the UI thread because findCustomerOrderByTransId starts an AsyncTask,
	 * which has to be created and executed there.
	 */
	private void loopCheckStatus() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The try block is the loop body: each pass sleeps first, so the first fetch comes
				// 45 seconds after polling starts.
				while (!Thread.interrupted())
					try {
						Thread.sleep(45000);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findCustomerOrderByTransId();
							}
						});
					} catch (InterruptedException e) {
						// Catching InterruptedException clears the interrupt flag, so returning
						// here is what ends the thread.
						return;
					}
			}
		});
		statusThread = t;
		t.start();
	}
	
	/**
	 * Each call builds a new service and RestTemplate; the fetch runs in the background and the
	 * result is handled on the UI thread.
	 */
	private void findCustomerOrderByTransId(){
		final CustomerOrderService customerOrderService = new CustomerOrderService();
		customerOrderService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, CustomerOrder>() {

			@Override
			protected CustomerOrder doInBackground(Void... arg0) {
				try {
					// Uses the transaction id of the current customerOrder; exceptions are printed
					// and become a null result.
					return customerOrderService.findByTransId(customerOrder.getTransId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(CustomerOrder response) {
				
				// A failed or empty fetch keeps the order already shown.
				if (response != null) {
					changeCustomerOrder(response);
				}
			}
		}.execute();
	}
	
	/**
	 * Only the status row and time label are redrawn; items, totals and taxes keep the values from
	 * the first setData.
	 */
	private void changeCustomerOrder(CustomerOrder customerOrderChange){
		customerOrder = customerOrderChange;
		setStatus();
	}

	// Calculate VAT
	private double getTaxes(double total) {
		// Only taxes whose order type equals the order's type add a row, each to lnContainer below
		// the totals.
		Collection<CustomerOrderTax> customerOrderTaxes = customerOrder.getCustomerOrderTaxes();
		for (CustomerOrderTax customerOrderTax : customerOrderTaxes) {

			if (customerOrder.getOrderType().equals(customerOrderTax.getOrderType())) {
				LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				lp1.setMargins(Util.toDp(activity, 10), 0, Util.toDp(activity, 10), 0);

				LinearLayout lnContainerVat = new LinearLayout(activity);
				lnContainerVat.setOrientation(LinearLayout.HORIZONTAL);
				lnContainerVat.setLayoutParams(lp1);

				LayoutParams lpVatLabel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lpVatLabel.setMargins(Util.toDp(activity, 10), 0, 0, 0);

				TextView tvVatLabel = new TextView(activity);
				tvVatLabel.setLayoutParams(lpVatLabel);
				tvVatLabel.setTextSize(14);
				tvVatLabel.setTextColor(activity.getResources().getColor(R.color.bg_edittext));
				// Charge mode 2 adds the rate as a rounded percentage: rate 0.2 shows 20%, and
				// 0.125 gives 12.5, which Math.round makes 13%.
				if (customerOrderTax.getChargeMode() == 2) {
					tvVatLabel.setText(customerOrderTax.getTaxLabel() + " ("+ Math.round(customerOrderTax.getRate().floatValue() * 100.0f)+ "%):");
				} else {
					tvVatLabel.setText(customerOrderTax.getTaxLabel() + ":");
				}
				
				LayoutParams lpVatPrice = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				lpVatPrice.setMargins(0, 0, Util.toDp(activity, 10), 0);

				TextView tvVatPrice = new TextView(activity);
				tvVatPrice.setLayoutParams(lpVatPrice);
				tvVatPrice.setGravity(Gravity.END);
				tvVatPrice.setTextSize(14);
				tvVatPrice.setTextColor(activity.getResources().getColor(R.color.bg_edittext));
				tvVatPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, customerOrderTax.getTaxAmount().doubleValue()));
				// Each listed tax is subtracted from the running total, which the method returns.
				total = total - customerOrderTax.getTaxAmount().doubleValue();
				
				lnContainerVat.addView(tvVatLabel);
				lnContainerVat.addView(tvVatPrice);

				lnContainer.addView(lnContainerVat);
			}
		}
		return total;
	}

	@Override
	public void onClick(View view) {
		// Back dismisses first; isSendOrder takes precedence over the status-change notice.
		if (view == imgBack) {
			dismiss();
			if (isSendOrder) {
				new OrderHistoryDialog(customer, true).show(
						activity.getSupportFragmentManager(), "order_history");
			} else if(isChangeStatus){
				ChangeStatusListener.getIntance().changeStatus();
			}
		}

		else if (view == btnContactSupport) {
			if("SALT N PEPPER".equals("KINGOO")){
				emailSupport();
			}else{
				// Call handling, including any permission check, is delegated to the activity with
				// this branch.
				activity.checkPerCallSuport(branch);
			}
			
		}
		
		else if (view == btnLiveChat) {
			// Opens the chat screen, which uses the visitor details set in onCreateView.
			startActivity(new Intent(activity, ZopimChatActivity.class));
		}

		else if (view == btnReorder) {
			//BASKET
			getMenu();
		}
		
		else if (view == btnReview) {
			// The review dialog gets the current customerOrder, which may be the refreshed copy.
			ReviewDialog reviewDialog = new ReviewDialog(branch, customerOrder);
			reviewDialog.show(activity.getSupportFragmentManager(), "");
		}

		else if (view == btnMPESA) {
			// Reopens the same payment popup that init shows for MPESA orders.
			MPesaPopupDialog mPesaPopupDialog = new MPesaPopupDialog();
			mPesaPopupDialog.show(getChildFragmentManager(), "");
		}
	}
	
	private void emailSupport(){
		String email = "support@mail.example";
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email; if none
		// can, a toast says so.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + email));
		try {
			startActivity(Intent.createChooser(intent,"Send email using..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Only the first returned menu is searched. The loop stops at the first product that is any
	 * ordered item's product, so only one item is checked for changes before the basket opens.
	 * When no product of that menu was ordered, the basket does not open.
	 */
	private void getMenu(){
		// The dialog cannot be cancelled, so the user waits until a callback here or in
		// getProductMenu closes it.
		mProgressBar = new ProgressDialog(activity);
		mProgressBar.setCancelable(false);
		mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
		mProgressBar.show();
		
		final MenuService menuService = new MenuService();
		menuService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Collection<Menu>>() {

			@Override
			protected Collection<Menu> doInBackground(Void... params) {
				try {
					// Failures are printed and return null, which onPostExecute reports as a
					// response error.
					return menuService.findMenuByBranchId(branch.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Collection<Menu> result) {
				if (result != null) {
					if (result.size() > 0) {
						Menu menu = (Menu) result.toArray()[0];

						int productId = 0;

						Collection<OrderItem> orderItems = customerOrder.getOrderItems();

						Gson gson = new Gson();
						for (Category category : menu.getCategories()) {
							for (Product product : category.getProducts()) {
								for (OrderItem orderItem : orderItems) {
									// Ids are compared as strings; the match hands the ordered
									// item to getProductMenu for its change check.
									if (orderItem.getProduct().getId().toString().equals(product.getId().toString())) {
										productId = product.getId();
										getProductMenu(productId, orderItem);
										// Returning leaves the progress dialog open, since
										// getProductMenu cancels it once the product arrives.
										return;
									}
								}
							}
						}
						// No ordered product was found in the first menu, so the progress closes
						// without a message.
						mProgressBar.cancel();

					} else {
						mProgressBar.cancel();
						Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
					}
				} else {
					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches the current product so its name and price can be compared with what was ordered.
	 */
	private void getProductMenu(final int productId, final OrderItem orderItemCheck){
		final ProductService productService = new ProductService();
		productService.setRestTemplate(new RestTemplate());

		new AsyncTask<Void, Void, Product>() {
			
			@Override
			protected Product doInBackground(Void... arg0) {
				try {
					return productService.findProductByProductId(productId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Product response) {
				if (response != null) {
					mProgressBar.cancel();
					
					// hasPriceChanged is false only when both name and price text match, so a
					// price printed as "5.0" against "5.00" counts as changed.
					boolean hasPriceChanged = true;
					if(orderItemCheck.getProduct().getName().equals(response.getName()) && orderItemCheck.getProduct().getPrice().toString().equals(response.getPrice().toString())){
						hasPriceChanged = false;
					}

					// The basket receives every item of this order, not only the checked one,
					// along with the branch and the change flag.
					BasketDialog basket = new BasketDialog(customerOrder.getOrderItems(),  branch, true, hasPriceChanged);
					basket.show(getChildFragmentManager(), "");
				} else {
					mProgressBar.cancel();
					Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	/**
	 * Triggered by a swipe: fetches 2.5 seconds later and stops the spinner as soon as the fetch
	 * starts, before its result arrives.
	 */
	@Override
	public void onRefresh() {
		 Handler h = new Handler();
		 h.postDelayed(new Runnable(){
			    public void run(){
			    	findCustomerOrderByTransId();
			    	swipeRefreshLayout.setRefreshing(false);	
			    }
			  }, 2500); 
	}
}
