/*
 * Binds a category's products to RecyclerView rows. The constructor copies the products into its
 * own list, so later changes to the caller's collection do not appear until a new adapter is made.
 * The activity's language choice and the company's currency format are read afresh on every bind.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * The products of one category as cards: photo, name in the chosen language and price. A tap
 * hands the product to the RecyclerViewClickListener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Implemented by the code that builds the adapter, and called once per tap with the product of
     * the tapped row.
     */
    public interface RecyclerViewClickListener {
        void onProductClick(Product product);
    }

    private final Context context;
    private final List<Product> products;
    private final Company company;
    private final MainActivity activity;
    private final RecyclerViewClickListener clickListener;

    public MenuAdapter(Context context, Collection<Product> products, Company company, Menu menu, MainActivity activity,
                       RecyclerViewClickListener clickListener) {
        this.context = context;
        // A null collection gives an empty list, so getItemCount returns 0 instead of throwing.
        this.products = products != null ? new ArrayList<>(products) : new ArrayList<Product>();
        this.company = company;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * Looks each view up once per inflated row, so binding a recycled row skips findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout lnContainer;
        final ImageView imgProduct;
        final TextView tvName;
        final TextView tvPrice;

        ViewHolder(View view) {
            super(view);
            lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
            imgProduct = (ImageView) view.findViewById(R.id.img_product);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false applies its layout params without attaching the row, which
        // RecyclerView does itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = products.get(position);
        // e.g. intLanguage 2 shows getName2, 3 shows getName3, and 1 or any other value shows
        // getName1.
        holder.tvName.setText(activity.intLanguage == 2 ? product.getName2()
                : activity.intLanguage == 3 ? product.getName3() : product.getName1());
        // A product without a price shows empty text instead of a formatted amount.
        holder.tvPrice.setText(product.getPrice() != null
                ? Util.convertStringCurrencyFomatter(context, company, product.getPrice().doubleValue()) : "");
        // Both branches set the visibility because rows are reused: a row that last showed a photo
        // must hide its image when the new product has none.
        if (product.getProductPhotoUrl() != null && !product.getProductPhotoUrl().isEmpty()) {
            Picasso.with(context).load(product.getProductPhotoUrl()).into(holder.imgProduct);
            holder.imgProduct.setVisibility(View.VISIBLE);
        } else {
            holder.imgProduct.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled row reports its current product
        // and not the one it showed before.
        holder.lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onProductClick(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
