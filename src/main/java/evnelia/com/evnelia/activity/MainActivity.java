/*
 * Drives the app's start. onCreate restores any stored customer; then a background task fetches
 * the company, its first branch and that branch's reviews, and only when all three succeed does it
 * show the branch name and open the menu dialog. The buttons open the other dialogs, and the
 * delivery-address button sends a customer who is not logged in to the login prompt instead. Login
 * runs on its own background task and stores the returned customer so the next start restores it.
 * setCity followed by setArea leads from a city pick back to the menu.
 */
package evnelia.com.evnelia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlarex.R;
import com.google.android.gms.maps.model.LatLng;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.CompanyService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.service.api.v1.ReviewService;
import com.selnenix.evnelia.util.Constants;

import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.dialog.DeliveryAddressDialog;
import evnelia.com.evnelia.dialog.EditAddressDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;
import evnelia.com.evnelia.dialog.PrivacyPolicyDialog;
import evnelia.com.evnelia.dialog.PrivacyTermsDetailDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;

/**
 * The main screen. It loads the company and its branch, keeps the logged-in customer and hosts
 * the app's dialogs, which read its fields.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the loading task succeeds; it is set on the main thread together with branch.
     */
    public Company company;
    /**
     * onClick and setArea check this for null, so nothing opens the menu before loading has
     * finished.
     */
    public Branch branch;
    /** The branch of the basket's items; -1 while the basket has none from any branch yet. */
    public int branchId = -1;
    public int menuId;
    /**
     * Restored from the default preferences in onCreate and replaced on login; null while nobody
     * has logged in.
     */
    public Customer customer;
    /**
     * Becomes true when a customer is restored or a login succeeds; nothing in this class sets it
     * back to false.
     */
    public boolean isLogin;
    /**
     * MenuAdapter shows name2 for 2, name3 for 3 and name1 for any other value, so the default 1
     * selects the first name.
     */
    public int intLanguage = 1;
    public String languageCountry;
    /**
     * Within this class the basket changes only through addBasket, updateBasket and
     * clearAllBasket, though the list itself is public.
     */
    public List<OrderItem> orderItems = new ArrayList<>();
    public String postCode;
    public City city;
    public Area area;
    public Collection<City> cities = new ArrayList<>();
    public Collection<Area> areas = new ArrayList<>();
    public LatLng latLngPicker;

    private TextView tvBranch;
    /** The branch's ENABLED reviews: their number and mean score, both null while it has none. */
    private Integer reviewCount;
    /**
     * rate writes both fields on the loading task's background thread. openMenu reads them on the
     * main thread after onPostExecute, by which point the write is visible.
     */
    private Double reviewStars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs are built with the data they show and cannot be rebuilt from a saved state,
        // so a restored activity starts afresh, as the basket does.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        tvBranch = findViewById(R.id.tv_branch);
        // The activity is the single listener for every button, and onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.btn_menu, R.id.btn_delivery_area, R.id.btn_order_history, R.id.btn_delivery_address, R.id.btn_login, R.id.btn_privacy_policy, R.id.btn_terms_conditions,
                R.id.btn_privacy_terms, R.id.btn_cookies_policy, R.id.btn_eula}) {
            findViewById(id).setOnClickListener(this);
        }

        languageCountry = getResources().getConfiguration().locale.getLanguage();
        // With no stored entry the string is null and Gson returns null, which leaves isLogin
        // false.
        customer = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this).getString("customer", null), Customer.class);
        isLogin = customer != null;
        loadCompany();
    }

    private void loadCompany() {
        // Each service gets its own RestTemplate before use; calling one without it would throw on
        // the null template.
        final CompanyService companyService = new CompanyService();
        companyService.setRestTemplate(new RestTemplate());
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        final ReviewService reviewService = new ReviewService();
        reviewService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Company>() {
            // Holds the fetched branch until onPostExecute, so the branch field changes only on
            // the main thread and only after a full success.
            private Branch companyBranch;

            @Override
            protected Company doInBackground(Void... params) {
                try {
                    Company company = companyService.findById(Constants.COMPANY_ID);
                    // Takes the first branch in the server's order. With no branches, next()
                    // throws NoSuchElementException, which the catch below turns into the error
                    // toast.
                    companyBranch = branchService.findBranches(Constants.COMPANY_ID).iterator().next();
                    // Must follow the branch lookup, because the reviews are fetched by that
                    // branch's id.
                    rate(reviewService.findReviews(companyBranch.getId()));
                    return company;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Company result) {
                if (result == null) {
                    Toast.makeText(MainActivity.this, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                company = result;
                branch = companyBranch;
                tvBranch.setText(branch.getName());
                openMenu();
            }
        }.execute();
    }

    /**
     * Counts the ENABLED reviews and takes the mean of their scores, each score the mean of its
     * review's three ratings.
     */
    private void rate(Collection<Review> reviews) {
        int count = 0;
        double sum = 0;
        for (Review review : reviews) {
            if ("ENABLED".equals(review.getStatus())) {
                count++;
                // e.g. ratings 5, 4 and 4 score 13 / 3.0 = 4.33. With a second enabled review
                // scoring 3.0, reviewStars becomes 7.33 / 2 = 3.67 and reviewCount becomes 2.
                sum += (review.getDeliveryService() + review.getFoodQuality() + review.getValueForMoney()) / 3.0;
            }
        }
        // With no enabled review both fields stay null, rather than dividing 0 by 0, which would
        // give NaN.
        if (count > 0) {
            reviewCount = count;
            reviewStars = sum / count;
        }
    }

    private void openMenu() {
        new MenuDialog(branch, reviewCount, reviewStars).show(getSupportFragmentManager(), "menu");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_menu && branch != null) {
            openMenu();
        } else if (id == R.id.btn_delivery_area) {
            new SelectCityDialog(false).show(getSupportFragmentManager(), "select_city");
        } else if (id == R.id.btn_order_history) {
            // The customer is passed as it is, so it is null when nobody is logged in.
            new OrderHistoryDialog(customer, false).show(getSupportFragmentManager(), "order_history");
        } else if (id == R.id.btn_delivery_address) {
            // The address list needs a customer, so without a login the prompt opens instead.
            if (isLogin) {
                new DeliveryAddressDialog(customer).show(getSupportFragmentManager(), "delivery_address");
            } else {
                openLogin();
            }
        } else if (id == R.id.btn_login) {
            openLogin();
        } else if (id == R.id.btn_privacy_policy) {
            new PrivacyPolicyDialog().show(getSupportFragmentManager(), "");
        } else if (id == R.id.btn_terms_conditions) {
            // The four legal buttons open the same dialog and differ only in the numbers 1 to 4
            // they pass.
            new PrivacyTermsDetailDialog(1).show(getSupportFragmentManager(), "");
        } else if (id == R.id.btn_privacy_terms) {
            new PrivacyTermsDetailDialog(2).show(getSupportFragmentManager(), "");
        } else if (id == R.id.btn_cookies_policy) {
            new PrivacyTermsDetailDialog(3).show(getSupportFragmentManager(), "");
        } else if (id == R.id.btn_eula) {
            new PrivacyTermsDetailDialog(4).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Asks for the customer's email and password and logs in with the backend; the customer is
     * kept under "customer" in the default preferences.
     */
    public void openLogin() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.login)
                .setView(view)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read only when the login button is tapped; cancel just
                        // closes the dialog.
                        login(((EditText) view.findViewById(R.id.edt_email)).getText().toString(),
                                ((EditText) view.findViewById(R.id.edt_password)).getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void login(final String email, final String password) {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                try {
                    // A refused login comes back as null, and any other failure is caught below,
                    // so both end in the login_failed toast.
                    return customerService.login(email, password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Customer result) {
                if (result == null) {
                    Toast.makeText(MainActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // customer must be set before saveCustomer, which serialises the field rather than
                // a parameter.
                customer = result;
                isLogin = true;
                saveCustomer();
                Toast.makeText(MainActivity.this, getString(R.string.welcome, customer.getFirstName()), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Keeps the customer as JSON under "customer" in the default preferences.
     */
    public void saveCustomer() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("customer", new Gson().toJson(customer));
        // commit writes before returning, so the entry is stored by the time this method ends.
        editor.commit();
    }

    /**
     * Opens the address form for a new address of the customer.
     */
    public void openAddNewAddress() {
        new EditAddressDialog(null).show(getSupportFragmentManager(), "new_address");
    }

    /**
     * Keeps the city picked for delivery and asks for its area.
     */
    public void setCity(City city) {
        this.city = city;
        // The area dialog receives only the city's id; a null city would throw here.
        new SelectAreaDialog(city.getId(), false).show(getSupportFragmentManager(), "select_area");
    }

    /**
     * Keeps the area picked for delivery and opens the menu, which shows that area's zone.
     */
    public void setArea(Area area) {
        this.area = area;
        // Before the branch has loaded, the area is only kept and the menu does not open.
        if (branch != null) {
            openMenu();
        }
    }

    public void addBasket(OrderItem orderItem) {
        orderItems.add(orderItem);
    }

    /**
     * Puts the changed line in place of the basket's line at position.
     */
    public void updateBasket(OrderItem orderItem, int position) {
        // position must lie in 0 to size - 1, or List.set throws IndexOutOfBoundsException.
        orderItems.set(position, orderItem);
    }

    public void clearAllBasket() {
        orderItems.clear();
    }

    /**
     * Starts a phone dial of the branch's number.
     */
    public void checkPerCallSuport(Branch branch) {
        // ACTION_DIAL only opens the dialler with the number filled in, so no call permission is
        // needed and the user places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + branch.getPhone())));
    }
}
