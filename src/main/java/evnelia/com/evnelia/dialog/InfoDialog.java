/*
 * Shows a branch's name, first address line with post code, and phone, plus a rating bar and
 * review count when both are supplied. Reviews for the branch are fetched on a background task
 * each time the view is created. They are listed through a ReviewAdapter when they arrive; a
 * failed fetch shows a toast and leaves the list empty. Only the back arrow has a click listener.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarex.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.api.v1.ReviewService;

import org.springframework.web.client.RestTemplate;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.ReviewAdapter;

/**
 * The store's details, its rating when given, and its customers' reviews.
 */
@SuppressLint("ValidFragment")
public class InfoDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    /**
     * Read in onCreateView for all the texts and for the review query, so the three-argument
     * constructor must have been used.
     */
    private Branch branch;
    /**
     * Both this and numberStar must be non-null for the rating to show; if either is null the bar
     * and the count are hidden.
     */
    private Integer count;
    private Double numberStar;
    private ImageView imgBack;
    private RatingBar ratingBar;
    private TextView tvCountReviews;
    private ListView listReviews;

    public InfoDialog() {
    }

    public InfoDialog(Branch branch, Integer count, Double numberStar) {
        this.branch = branch;
        this.count = count;
        this.numberStar = numberStar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ((FrameLayout) view.findViewById(R.id.fr_title)).setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        ((TextView) view.findViewById(R.id.tv_title)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_name)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_address)).setText(branch.getAddressLine1() + ", " + branch.getPostCode());
        ((TextView) view.findViewById(R.id.tv_phone)).setText(branch.getPhone());
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        tvCountReviews = (TextView) view.findViewById(R.id.tv_count_reviews);
        listReviews = (ListView) view.findViewById(R.id.list_reviews);
        showRating();
        findReviews();
        return view;
    }

    private void showRating() {
        if (count != null && numberStar != null) {
            // For example, numberStar 4.5 and count 12 set the bar to 4.5 and the text to "(12)".
            ratingBar.setRating(numberStar.floatValue());
            tvCountReviews.setText("(" + count + ")");
        } else {
            ratingBar.setVisibility(View.GONE);
            tvCountReviews.setVisibility(View.GONE);
        }
    }

    private void findReviews() {
        // A new service and RestTemplate are made for each fetch, and the request runs off the
        // main thread.
        final ReviewService reviewService = new ReviewService();
        reviewService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Review>>() {
            @Override
            protected Collection<Review> doInBackground(Void... params) {
                try {
                    return reviewService.findReviews(branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Review> reviews) {
                // Null means the request threw; an empty collection counts as success and simply
                // gives an empty list.
                if (reviews == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The adapter is set only on success, so the list stays blank until then and after
                // a failure.
                listReviews.setAdapter(new ReviewAdapter(activity, reviews));
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
