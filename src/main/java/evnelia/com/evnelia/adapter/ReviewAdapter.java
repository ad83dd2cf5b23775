/*
 * Binds a collection of reviews to list rows for an Android list view, inflating item_review rows
 * and reusing them through a ViewHolder stored in each row's tag. Each row shows the average of
 * three rating scores, the comment, the customer name and the order date rewritten as yyyy-MM-dd.
 * Reviews whose status is not ENABLED are hidden rather than removed, so counts and positions
 * still include them.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnenix.core.model.Customer;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.api.v1.CustomerService;
import com.norlarex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.util.Util;

public class ReviewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null, in which case getCount reports no rows; getItem assumes it is not null.
	 */
	private Collection<Review> reviews;

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		RatingBar ratingBar;
		TextView tvName, tvComment, tvOrderDate;
	}

	public ReviewAdapter(Context context, Collection<Review> reviews) {
		this.context = context;
		this.reviews = reviews;

	}

	@Override
	public int getCount() {
		return reviews == null ? 0 : reviews.size();
	}

	@Override
	public Review getItem(int position) {

		// Copies the collection to an array on each call, so a position follows the collection's
		// iteration order; a position outside 0 to size minus 1 throws.
		return (Review) reviews.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the collection's order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// attachToRoot is false because the list attaches the returned row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);

			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rate_bar);
			// Stops the rating bar from taking focus so row clicks still reach the list.
			viewHolder.ratingBar.setFocusable(false);
			viewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_order_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Brand-specific font overrides
		if ("SAMPLE BISTRO".equals("DEMO BAKERY")) {
			Util.overrideFonts(context, convertView);
		}
		if ("SAMPLE BISTRO".equals("EXAMPLE TRATTORIA")) {
			Util.overrideFontsBodoni(context, convertView);
		}
		if ("SAMPLE BISTRO".equals("TEST KITCHEN")) {
			Util.overrideFontsBaskerville(context, convertView);
		}
		// Visibility is set in both branches because a recycled row may come from a hidden review;
		// a null status would throw here.
		if (!getItem(position).getStatus().equals("ENABLED")) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		// Plain mean of the three scores, e.g. 4, 5 and 3 give 12 / 3 = 4.0 stars; any null score
		// throws.
		float rating = (getItem(position).getDeliveryService().floatValue() + getItem(position).getFoodQuality().floatValue()
				+ getItem(position).getValueForMoney().floatValue()) / 3.0F;
		viewHolder.ratingBar.setRating(rating);
		viewHolder.tvComment.setText(getItem(position).getComment() != null ? getItem(position).getComment() : "");
		// Null or empty names blank the field so a recycled row does not keep the previous
		// review's name.
		if (getItem(position).getNameCustomer() != null && !getItem(position).getNameCustomer().equals("")) {
			viewHolder.tvName.setText(getItem(position).getNameCustomer());
		} else {
			viewHolder.tvName.setText("");
		}
		if (getItem(position).getOrderDate() != null && !getItem(position).getOrderDate().equals("")) {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				// Only the leading yyyy-MM-dd part is read, so trailing text such as a time is
				// dropped on reformat; if parsing fails, no date is shown.
				date=df.parse(getItem(position).getOrderDate().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			// The date is still null after a parse failure, which leaves the field blank.
			viewHolder.tvOrderDate.setText(date != null ? df.format(date).toString() : "");
		} else {
			viewHolder.tvOrderDate.setText("");
		}
		return convertView;
	}
	private void getCustomer(Review review) {
		final CustomerService customerService = new CustomerService();
		customerService.setRestTemplate(new RestTemplate());
		new AsyncTask<Void, Void, Customer>() {
			

			@Override
			protected Customer doInBackground(Void... params) {
				try {
					return customerService.findCustomerByID(review.getCustomerId());
 				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Customer result) {
				if (result != null) {
					review.setNameCustomer(result.getFirstName()+" "+result.getLastName());

					notifyDataSetChanged();
				}
			}
		}.execute();
	}

}
