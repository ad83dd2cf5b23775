/*
 * Shows a checkout's cart through a read-only BasketAdapter, together with the order's type,
 * payment, time and amounts, each formatted in the company's currency. Placing copies the cart
 * lines into the order and posts it on a background task. On success every open NewCheckOutDialog
 * and BasketDialog is dismissed, this summary closes and OrderHistoryDetailDialog opens on the
 * placed order. On failure a toast shows and everything stays open.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.CustomerOrderService;

import org.springframework.web.client.RestTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BasketAdapter;
import evnelia.com.evnelia.util.Util;

/**
 * The order as the checkout built it: its lines, type, payment, time and amounts. Placing it
 * posts it to the backend and shows the placed order, which empties the basket.
 */
@SuppressLint("ValidFragment")
public class OrderSummaryDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private ShoppingCart shoppingCart;
    private Branch branch;
    private Customer customer;
    /**
     * Built by the checkout; its amounts are shown as given, not recomputed here, and its items
     * are set only when placing.
     */
    private CustomerOrder customerOrder;
    private ImageView imgBack;

    public OrderSummaryDialog() {
    }

    public OrderSummaryDialog(ShoppingCart shoppingCart, Branch branch, Customer customer, CustomerOrder customerOrder,
                              PaymentMethod paymentMethod, PreOrderTimeSlot preOrderTimeSlot) {
        this.shoppingCart = shoppingCart;
        this.branch = branch;
        this.customer = customer;
        this.customerOrder = customerOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_order_summary, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.order_summary);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        view.findViewById(R.id.btn_place_order).setOnClickListener(this);
        ((ListView) view.findViewById(R.id.list_items)).setAdapter(
                new BasketAdapter(activity, shoppingCart.getItems(), activity.company, false, activity));

        // Tax is the sum of the order's tax lines: 1.50 and 0.75 give 2.25, and no lines give
        // zero. The tax list and each tax amount must be non-null.
        BigDecimal tax = BigDecimal.ZERO;
        for (CustomerOrderTax customerOrderTax : customerOrder.getCustomerOrderTaxes()) {
            tax = tax.add(customerOrderTax.getTaxAmount());
        }
        ((TextView) view.findViewById(R.id.tv_order_type)).setText(customerOrder.getOrderType());
        ((TextView) view.findViewById(R.id.tv_payment_method)).setText(customerOrder.getPaymentType());
        ((TextView) view.findViewById(R.id.tv_order_time)).setText(customerOrder.getOrderTime());
        // The sub-total row takes getAmount and the total row takes getSubTotal.
        setAmount(view, R.id.tv_sub_total, customerOrder.getAmount());
        setAmount(view, R.id.tv_delivery_charge, customerOrder.getDeliveryCharge());
        // The discount shown is the order discount plus the promo-code discount, e.g. 2.00 + 1.00
        // shows 3.00. Both must be non-null, because add runs before setAmount's null check.
        setAmount(view, R.id.tv_discount, customerOrder.getOrderDiscount().add(customerOrder.getPromoCodeDiscount()));
        setAmount(view, R.id.tv_sur_charge, customerOrder.getSurCharge());
        setAmount(view, R.id.tv_tax, tax);
        setAmount(view, R.id.tv_total, customerOrder.getSubTotal());
        return view;
    }

    /**
     * A null amount shows as a formatted zero; other amounts are converted to double before
     * formatting.
     */
    private void setAmount(View view, int id, BigDecimal amount) {
        ((TextView) view.findViewById(id)).setText(Util.convertStringCurrencyFomatter(activity, activity.company,
                amount != null ? amount.doubleValue() : 0));
    }

    @Override
    public void onClick(View v) {
        // Any click other than back comes from the place-order button.
        if (v == imgBack) {
            dismiss();
        } else {
            placeOrder();
        }
    }

    private void placeOrder() {
        // The cart's items go onto the order just before posting, so the request carries the lines
        // shown in the list.
        customerOrder.setOrderItems(shoppingCart.getItems());
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... params) {
                try {
                    return customerOrderService.createCustomerOrder(customerOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(CustomerOrder placed) {
                if (placed == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, R.string.order_placed, Toast.LENGTH_SHORT).show();
                // Copies of the instance lists are looped over because dismissing leads to
                // onDestroy removing entries from those static lists.
                for (NewCheckOutDialog newCheckOutDialog : new ArrayList<>(NewCheckOutDialog.getInstances())) {
                    newCheckOutDialog.dismiss();
                }
                for (BasketDialog basketDialog : new ArrayList<>(BasketDialog.getInstances())) {
                    basketDialog.dismiss();
                }
                dismiss();
                // The detail dialog gets the order returned by the service, not the local one. It
                // is shown on the activity's fragment manager because this fragment has just been
                // dismissed.
                new OrderHistoryDetailDialog(branch, placed, customer, true).show(activity.getSupportFragmentManager(), "order_history_detail");
            }
        }.execute();
    }
}
