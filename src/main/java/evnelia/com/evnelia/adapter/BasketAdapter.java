/*
 * Renders each basket order item as a list row showing the name in the activity's selected
 * language, the quantity, any instructions, a total price and an indented list of chosen options.
 * Rows come from a Collection indexed by position through toArray, so positions follow the
 * collection's iteration order. When delete mode is on, a row's delete control removes its item
 * from the shared collection, hands the changed collection to the AddItemListener singleton and
 * asks it to refresh the basket.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.norlarex.R;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * adapter Basket
 */

public class BasketAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's collection, kept by reference: delete clicks remove items from it in place.
     */
    private Collection<OrderItem> orderItems;
    private boolean isDelete;
    /**
     * Per-unit price of the row being bound; it is set to the product's base price in each getView
     * call before option prices are added.
     */
    private double price = 0;
    private Company company;
    /**
     * Read for intLanguage, which picks name2 when 2, name3 when 3 and name1 otherwise.
     */
    private MainActivity activity;

    public BasketAdapter(Context context, Collection<OrderItem> orderItems, Company company, boolean isDelete, MainActivity activity) {
        this.context = context;
        this.orderItems = orderItems;
        this.company = company;
        this.isDelete = isDelete;
        this.activity = activity;
    }

    /**
     * A null collection yields an empty list instead of failing.
     */
    public int getCount() {
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        // Copies the collection to an array on every call, so each lookup costs time linear in
        // basket size and position follows iteration order.
        return (OrderItem) orderItems.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when an item is deleted.
        return position;
    }

    class ViewHolder {
        LinearLayout lnContainer;
        TextView tvName;
        TextView tvPrice;
        TextView tvQuantity;
        LinearLayout lnDelete;
        LinearLayout lnInstruction;
        TextView tvInstruction;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;


        // Inflates and caches view lookups only for new rows; recycled rows reuse the holder
        // stored in the tag, so every field below must be set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_basket, parent, false);
            holder.lnInstruction = convertView.findViewById(R.id.ln_instruction);
            holder.lnContainer = convertView.findViewById(R.id.ln_container);
            holder.lnDelete = convertView.findViewById(R.id.ln_delete);
            holder.tvName = convertView.findViewById(R.id.tv_name_option_group);
            holder.tvPrice = convertView.findViewById(R.id.tv_price);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
            holder.tvInstruction = (TextView) convertView.findViewById(R.id.tv_instruction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Instructions must be non-null here; an empty string hides the instruction area, so a
        // recycled row does not keep stale text.
        if(getItem(position).getInstructions().length() > 0){
            holder.lnInstruction.setVisibility(View.VISIBLE);
            holder.tvInstruction.setText(""+getItem(position).getInstructions());
        }else{
            holder.lnInstruction.setVisibility(View.GONE);
        }
        holder.tvQuantity.setText(getItem(position).getQuantity()+"x");
        if("SALT N PEPPER".equals("JUJE EXPRESS")){
            holder.tvQuantity.setText(Util.toPersianNumber(String.valueOf(getItem(position).getQuantity()))+"x");
        }

        if(activity.intLanguage  == 2){
            holder.tvName.setText("" + getItem(position).getProduct().getName2());
        }else if(activity.intLanguage  == 3){
            holder.tvName.setText("" + getItem(position).getProduct().getName3());
        }else{
            holder.tvName.setText("" + getItem(position).getProduct().getName1());
        }


        // Start from the product's base price; each option below adds its own price on top.
        price = getItem(position).getProduct().getPrice().doubleValue();

        // First shown as base price times quantity, so an item with no options keeps this value.
        holder.tvPrice.setText(Util.convertStringCurrencyFomatter(context, company, getItem(position).getProduct().getPrice().doubleValue() * getItem(position).getQuantity()));

        // Worked example: base 5.00, two options priced 1.00 and 0.50, quantity 2 gives a price of
        // 6.50 and a final label of 13.00; the label is rewritten after each option, so only the
        // last write shows.
        for (int i = 0; i < getItem(position).getOrderItemOptions().size(); i++) {

            OrderItemOption orderItemOption = getItem(position).getOrderItemOptions().toArray(new OrderItemOption[0])[i];
            if(orderItemOption.getOption() != null) {
                price += orderItemOption.getOption().getPrice().doubleValue();

                holder.tvPrice.setText(Util.convertStringCurrencyFomatter(context, company, (price * getItem(position).getQuantity())));
            }else{
                if(!String.valueOf(getItem(position).getProduct().getPrice()).equals("0.00") && getItem(position).getProduct().getPrice() != null){
                    holder.tvPrice.setText(Util.convertStringCurrencyFomatter(context, company, getItem(position).getProduct().getPrice().doubleValue() * getItem(position).getQuantity()));
                }
            }
        }

        // Both containers share these params: full width, 10 px left margin and 5 px top margin.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(10, 5, 0, 0); // left, top, right, bottom
        LinearLayout mainLay = new LinearLayout(context);
        mainLay.setOrientation(LinearLayout.VERTICAL);
        mainLay.setLayoutParams(lParams);
        LinearLayout lnGroup = new LinearLayout(context);
        lnGroup.setOrientation(LinearLayout.VERTICAL);
        lnGroup.setLayoutParams(lParams);
        // Clearing first keeps a recycled row from accumulating option views from earlier items.
        holder.lnContainer.removeAllViews();

        // For each option, an entry with no parent prints with a dash, and then every entry whose
        // parent id matches this option's id prints beneath it with a plus and a wider indent.
        for (int e = 0; e < getItem(position).getOrderItemOptions().size(); e++) {
            OrderItemOption optionGroup = getItem(position).getOrderItemOptions().toArray(new OrderItemOption[0])[e];
            if(optionGroup.getOption() != null) {
                if (optionGroup.getParentOption() == null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvOptionName = new TextView(context);
                    tvOptionName.setLayoutParams(lp);
                    if(activity.intLanguage  == 2){
                        tvOptionName.setText(" - "+optionGroup.getOption().getName2().toString());
                    }else if(activity.intLanguage  == 3){
                        tvOptionName.setText(" - "+optionGroup.getOption().getName3().toString());
                    }else{
                        tvOptionName.setText(" - "+optionGroup.getOption().getName1().toString());
                    }

                    tvOptionName.setTextSize(14);
                    tvOptionName.setTextColor(context.getResources().getColor(R.color.black));
                    mainLay.addView(tvOptionName);

                }
                // Child options whose parent is the current option
                for (int i = 0; i < getItem(position).getOrderItemOptions().size(); i++) {
                    OrderItemOption option = getItem(position).getOrderItemOptions().toArray(new OrderItemOption[0])[i];
                    if(option.getOption() != null) {
                        // Ids are compared as strings, so parent and option match when their
                        // toString output is equal, even if they are different objects.
                        if (option.getParentOption() != null && option.getParentOption().getId().toString().equals(optionGroup.getOption().getId().toString())) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView tvChildOptionName = new TextView(context);
                            tvChildOptionName.setLayoutParams(lp);
                            if(activity.intLanguage  == 2){
                                tvChildOptionName.setText("     + "+option.getOption().getName2().toString());
                            }else if(activity.intLanguage  == 3){
                                tvChildOptionName.setText("     + "+option.getOption().getName3().toString());
                            }else{
                                tvChildOptionName.setText("     + "+option.getOption().getName1().toString());
                            }
                            tvChildOptionName.setTextSize(14);
                            tvChildOptionName.setTextColor(context.getResources().getColor(R.color.black));
                            mainLay.addView(tvChildOptionName);
                        }
                    }
                }
            }
        }
        holder.lnContainer.addView(mainLay);
        holder.lnContainer.addView(lnGroup);

        // Visibility is set in both branches because a recycled row may carry the other state.
        if (isDelete) {
            holder.lnDelete.setVisibility(View.VISIBLE);
        }else {
            holder.lnDelete.setVisibility(View.GONE);
        }

        // The item is looked up by the captured position at click time, so that position must
        // still match the current collection when the click happens.
        holder.lnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderItems.remove(getItem(position));
                AddItemListener.getIntance().deleteItem(orderItems);
                AddItemListener.getIntance().setBasket();
            }
        });

        if("SALT N PEPPER".equals("FERAS SWEETS")){
            Util.overrideFonts(context,convertView);
        }
        if("SALT N PEPPER".equals("MERGELLINA")){
            Util.overrideFontsBodoni(context,convertView);
        }
        if("SALT N PEPPER".equals("MELANZANA")){
            Util.overrideFontsBaskerville(context,convertView);
        }

        return convertView;
    }

}
