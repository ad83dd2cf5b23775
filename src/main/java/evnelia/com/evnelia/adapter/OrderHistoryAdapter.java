/*
 * Feeds a list view with past orders, one row per order showing its branch's name, the order date,
 * the order type and the subtotal in the company's currency format. It keeps the caller's
 * collections themselves rather than copies, so entries added to them show once the list is
 * refreshed.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CustomerOrder;

import java.util.Collection;

import evnelia.com.evnelia.util.Util;

/**
 * The customer's orders, each with its branch: the collections are read as they are filled, and
 * row i pairs the i-th order with the i-th branch.
 */
public class OrderHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final Collection<CustomerOrder> customerOrders;
    private final Collection<Branch> branches;
    private final Company company;

    public OrderHistoryAdapter(Context context, Collection<CustomerOrder> customerOrders, Collection<Branch> branches, Company company) {
        this.context = context;
        this.customerOrders = customerOrders;
        this.branches = branches;
        this.company = company;
    }

    @Override
    public int getCount() {
        // Rows stop at the shorter collection, so an order whose branch has not arrived yet stays
        // hidden; e.g. 5 orders and 3 branches give 3 rows.
        return Math.min(customerOrders.size(), branches.size());
    }

    @Override
    public CustomerOrder getItem(int position) {
        // Builds an array from the collection on each call and indexes it, so position follows the
        // collection's iteration order, which must match the branches' order.
        return (CustomerOrder) customerOrders.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only for a new row; a recycled convertView is refilled below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_order, parent, false);
        }
        CustomerOrder customerOrder = getItem(position);
        // Indexed the same way as the order, so the two collections must be filled in step.
        Branch branch = (Branch) branches.toArray()[position];
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(branch.getName());
        ((TextView) convertView.findViewById(R.id.tv_order_date)).setText(customerOrder.getOrderDate());
        ((TextView) convertView.findViewById(R.id.tv_order_type)).setText(customerOrder.getOrderType());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(customerOrder.getSubTotal() != null
                ? Util.convertStringCurrencyFomatter(context, company, customerOrder.getSubTotal().doubleValue()) : "");
        return convertView;
    }
}
