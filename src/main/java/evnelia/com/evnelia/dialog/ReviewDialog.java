/*
 * Collects three star ratings and a comment for one order, under the branch name as title. Submit
 * is refused with a toast until all three bars are above zero. Then a Review is built from the
 * logged-in customer and the ratings and posted for the order's id on a background task. A
 * successful save is attached to the order object passed in and closes the dialog; a failure shows
 * a toast and keeps the form.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.api.v1.ReviewService;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Rates an order (delivery service, food quality, value for money) with a comment and posts the
 * review.
 */
@SuppressLint("ValidFragment")
public class ReviewDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    /**
     * Only its name is used, as the title.
     */
    private Branch branch;
    /**
     * Its id addresses the review, and it receives the saved review, so anyone holding the same
     * object sees it.
     */
    private CustomerOrder customerOrder;
    private ImageView imgBack;
    private RatingBar rateDeliveryService;
    private RatingBar rateFoodQuality;
    private RatingBar rateValueForMoney;
    private EditText edtComment;

    public ReviewDialog() {
    }

    public ReviewDialog(Branch branch, CustomerOrder customerOrder) {
        this.branch = branch;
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
        View view = inflater.inflate(R.layout.dialog_review, container, false);
        ((FrameLayout) view.findViewById(R.id.fr_title)).setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        ((TextView) view.findViewById(R.id.tv_title)).setText(branch.getName());
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        rateDeliveryService = (RatingBar) view.findViewById(R.id.rate_delivery_service);
        rateFoodQuality = (RatingBar) view.findViewById(R.id.rate_food_quality);
        rateValueForMoney = (RatingBar) view.findViewById(R.id.rate_value_for_money);
        edtComment = (EditText) view.findViewById(R.id.edt_comment);
        imgBack.setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (rateDeliveryService.getRating() == 0 || rateFoodQuality.getRating() == 0 || rateValueForMoney.getRating() == 0) {
            Toast.makeText(activity, R.string.please_rate, Toast.LENGTH_SHORT).show();
        } else {
            final Review review = new Review();
            review.setCustomerId(activity.customer.getId());
            // The customer comes from the activity, so a logged-in customer is needed for the id
            // and the "first last" name.
            review.setNameCustomer(activity.customer.getFirstName() + " " + activity.customer.getLastName());
            // Ratings are cast to int, which drops fractions: 3.5 becomes 3 if the bars allow half
            // steps.
            review.setDeliveryService((int) rateDeliveryService.getRating());
            review.setFoodQuality((int) rateFoodQuality.getRating());
            review.setValueForMoney((int) rateValueForMoney.getRating());
            review.setComment(edtComment.getText().toString());
            sendReview(review);
        }
    }

    private void sendReview(final Review review) {
        final ReviewService reviewService = new ReviewService();
        reviewService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Review>() {
            @Override
            protected Review doInBackground(Void... params) {
                try {
                    // The review is saved under the order's id; an exception is printed and
                    // becomes null.
                    return reviewService.save(customerOrder.getId(), review);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Review saved) {
                if (saved == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The order keeps the review returned by the service, not the one built locally.
                customerOrder.setReview(saved);
                Toast.makeText(activity, R.string.review_sent, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }.execute();
    }
}
