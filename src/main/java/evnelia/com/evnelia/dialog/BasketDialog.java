/*
 * Shows the basket lines through a BasketAdapter, the formatted total and a checkout button. Each
 * live instance registers itself in a static list from onCreate to onDestroy, so other dialogs can
 * reach open baskets, and setBasket redraws the lines and total after a change. Tapping a line
 * opens UpdateBasketDialog as a child, except on a re-order, where the adapter is told lines are
 * not editable and taps are not listened to. Checkout sends a logged-out user to login. Otherwise
 * it wraps the lines in a ShoppingCart and opens NewCheckOutDialog with the re-order's branch or
 * the activity's current branch.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.ShoppingCart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BasketAdapter;
import evnelia.com.evnelia.util.Util;

/**
 * The basket: its lines (delete one, or tap one to change it), the total and the checkout. For a
 * re-order from the order history the lines are shown as they were ordered and cannot be changed.
 */
@SuppressLint("ValidFragment")
public class BasketDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Open baskets, added in onCreate and removed in onDestroy. Being static, it is shared by
     * every instance, and OrderSummaryDialog walks a copy of it to dismiss each entry.
     */
    private static List<BasketDialog> instances = new ArrayList<>();

    private MainActivity activity;
    /**
     * The list and the total are both drawn from this collection itself, so changes made to it
     * elsewhere appear once setBasket runs.
     */
    private Collection<OrderItem> orderItems;
    /**
     * Only used on a re-order; otherwise checkout takes the activity's branch.
     */
    private Branch branch;
    /**
     * When true, the adapter gets false as its fourth argument, row taps get no listener, and
     * checkout is opened as a re-order.
     */
    private boolean isReOrder;
    /**
     * Only shows a long toast, once for each time onCreateView runs.
     */
    private boolean hasPriceChanged;
    private BasketAdapter adapter;
    private ImageView imgBack;
    private TextView tvTotal;
    private Button btnCheckout;

    public BasketDialog() {
    }

    /**
     * Leaves branch null and both flags false, which gives an ordinary, editable basket.
     */
    public BasketDialog(Collection<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public BasketDialog(Collection<OrderItem> orderItems, Branch branch, boolean isReOrder, boolean hasPriceChanged) {
        this.orderItems = orderItems;
        this.branch = branch;
        this.isReOrder = isReOrder;
        this.hasPriceChanged = hasPriceChanged;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Done in onStart because the dialog's window exists by then; getDialog is null when
            // the fragment is embedded instead of shown as a dialog.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_basket, container, false);
        ((FrameLayout) view.findViewById(R.id.fr_title)).setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.basket);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        btnCheckout = (Button) view.findViewById(R.id.btn_checkout);
        imgBack.setOnClickListener(this);
        btnCheckout.setOnClickListener(this);

        ListView listBasket = (ListView) view.findViewById(R.id.list_basket);
        adapter = new BasketAdapter(activity, orderItems, activity.company, !isReOrder, activity);
        listBasket.setAdapter(adapter);
        if (!isReOrder) {
            listBasket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The tapped row's item and position go to the update dialog, which is shown
                    // in this fragment's child fragment manager so it is nested under this basket.
                    new UpdateBasketDialog(adapter.getItem(position), position).show(getChildFragmentManager(), "");
                }
            });
        }
        if (hasPriceChanged) {
            Toast.makeText(activity, R.string.price_changed, Toast.LENGTH_LONG).show();
        }
        // Fills in the total once adapter and tvTotal exist; setBasket uses both, so it cannot run
        // before onCreateView.
        setBasket();
        return view;
    }

    public static List<BasketDialog> getInstances() {
        return instances;
    }

    /**
     * Shows the basket's lines and total again after a change.
     */
    public void setBasket() {
        // Redraws the rows from the same collection. It then recomputes the total from orderItems
        // with Util.getTotalPrice and formats it in the company's currency after the total label.
        adapter.notifyDataSetChanged();
        tvTotal.setText(getString(R.string.total) + " "
                + Util.convertStringCurrencyFomatter(activity, activity.company, Util.getTotalPrice(orderItems)));
    }

    public void deleteItem(Collection<OrderItem> orderItems) {
        setBasket();
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnCheckout) {
            // Checkout needs a logged-in customer because the checkout dialog receives
            // activity.customer; otherwise the login screen opens and the basket stays open.
            if (!activity.isLogin) {
                activity.openLogin();
            } else {
                // A fresh cart is built on every checkout tap from the current lines.
                ShoppingCart shoppingCart = new ShoppingCart();
                shoppingCart.setItems(orderItems);
                new NewCheckOutDialog(activity.company, isReOrder ? branch : activity.branch, activity.customer, shoppingCart, isReOrder)
                        .show(activity.getSupportFragmentManager(), "checkout");
            }
        }
    }
}
