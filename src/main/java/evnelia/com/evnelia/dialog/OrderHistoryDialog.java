/*
 * Shows the customer's order history as a paged list inside a full-screen dialog, and opens a
 * detail dialog for a tapped order. onCreateView starts the first load only when the activity
 * reports a login. getOrder waits briefly through a timer and fetches one page of orders in the
 * background. getBranches then appends that page and looks up each order's branch in parallel.
 * Paging state (offset, isDataReturned, isLoadedAll, isRefreshing) is shared by the scroll
 * listener, the swipe refresh, changeStatus and the async callbacks, all of which run on the main
 * thread, and a static list tracks the dialogs between onCreate and onDestroy or onDetach.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerOrderService;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderHistoryAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Lint is suppressed because the class has a non-default constructor; its values are held only in
 * fields, so a copy the system re-creates through the empty constructor has customer null and
 * isSendOrder false.
 */
@SuppressLint("ValidFragment")
public class OrderHistoryDialog extends DialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Dialogs are added in onCreate and removed in onDestroy or onDetach; getInstances returns
     * this same list, not a copy.
     */
    private static List<OrderHistoryDialog> instances = new ArrayList<OrderHistoryDialog>();
    private MainActivity activity;
    private OrderHistoryAdapter adapter;
    private FrameLayout frTitle;
    private ListView listView;
    private LinearLayout lnNotLogin, lnNoOrder;
    private Button btnLogin;
    private ImageView imgBack;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CheckConnectInternet checkConnectInternet;
    private ProgressDialog mProgressBar;
    private CountDownTimer orderCountDownTimer;

    /**
     * Orders and branches are kept as two parallel lists read by position; both must stay
     * LinkedList because getBranches casts them to trim from the end.
     */
    private Collection<Branch> branches = new LinkedList<>();
    private Collection<CustomerOrder> customerOrders = new LinkedList<>();

    /**
     * offset is the count of orders already accepted and the start of the next page; it grows by
     * LIMIT only after every branch of a page has arrived, e.g. 0, then 10, then 20.
     */
    private int offset, LIMIT = 10;

    /**
     * isDataReturned blocks scroll loads while a request is in flight, isLoadedAll stops them
     * after the last page, isRefreshing makes the next page replace the lists instead of adding to
     * them, and isSendOrder only turns off the fade animation.
     */
    private boolean isDataReturned = false, isLoadedAll = false, isRefreshing = false, isSendOrder = false;

    private Customer customer;

    public OrderHistoryDialog() {
    }

    /**
     * customer must be non-null before any load, since getOrder reads its id inside the background
     * task.
     */
    public OrderHistoryDialog(Customer customer, boolean isSendOrder) {
        this.customer = customer;
        this.isSendOrder = isSendOrder;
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

    /**
     * Cancelling the timer here stops a pending page request from starting after the dialog has
     * left its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
        if (orderCountDownTimer != null) {
            orderCountDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The fade animation is applied only when the dialog is not opened with isSendOrder
            // set.
            if (!isSendOrder) {
                getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity; its login flag, company and login screen are used
        // throughout.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);

        View view = inflater.inflate(R.layout.dialog_history_order, container, false);
        init(view);

        // When logged out, the list is hidden, the login prompt is shown, and no request is made.
        if (activity.isLogin) {
            lnNotLogin.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            offset = 0;
            isDataReturned = false;

            if (checkConnectInternet.checkMobileInternetConnect()) {
                getOrder();
            } else {
                Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            }
        }else {
            lnNotLogin.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));

        lnNotLogin = (LinearLayout) view.findViewById(R.id.ln_not_login);
        lnNoOrder = (LinearLayout) view.findViewById(R.id.ln_no_order);
        listView = (ListView) view.findViewById(R.id.list_view);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter holds the same collections that getBranches fills, so notifyDataSetChanged
        // is enough to show each new page.
        adapter = new OrderHistoryAdapter(activity, customerOrders, branches, activity.company);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position picks the matching element of both collections; the list is
                // then disabled for 2500 ms so a double tap cannot start a second detail request.
                getCustomerOrderById((Branch) branches.toArray()[position], (CustomerOrder) customerOrders.toArray()[position]);
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 2500);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires when the last item is visible, e.g. first 5 plus 6 visible equals 11
                // of 11 items; a page is requested only if the previous one returned and more may
                // exist.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    if (isDataReturned && !isLoadedAll) {
                        getOrder();
                    }
                }

                // Pull-to-refresh is allowed only while the first row sits at the top edge, so
                // scrolling up inside the list is not taken as a refresh.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        imgBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // Each font override applies only when the fixed name string equals the given name.
        if ("SALT N PEPPER".equals("FERAS SWEETS")) {
            Util.overrideFonts(activity, view);
        }
        if ("SALT N PEPPER".equals("MERGELLINA")) {
            Util.overrideFontsBodoni(activity, view);
        }
        if ("SALT N PEPPER".equals("MELANZANA")) {
            Util.overrideFontsBaskerville(activity, view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The chat button stays visible only when the fixed name string equals one of these names;
        // tapping it starts the chat activity.
        if (!("SALT N PEPPER".equals("HIFOOD")
                || "SALT N PEPPER".equals("DES PARDES")
                || "SALT N PEPPER".equals("WANG FU")
                || "SALT N PEPPER".equals("SUBWAY")
                || "SALT N PEPPER".equals("SALT N PEPPER")
                || "SALT N PEPPER".equals("SHROPSHIRE TAKEAWAYS")
                || "SALT N PEPPER".equals("KINGOO")
                || "SALT N PEPPER".equals("MALE"))) {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
    }

    /**
     * Fetches the full order by id in the background behind a non-cancelable progress dialog, then
     * shows it with its branch in a detail dialog; a null result from a caught exception shows an
     * error toast instead.
     */
    private void getCustomerOrderById(final Branch branch, final CustomerOrder listedOrder){
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(final Void... params) {
                try {
                    return customerOrderService.findById(listedOrder.getId());
                } catch (final Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final CustomerOrder customerOrder) {
                // Once closed or detached there is no activity to show UI in, so the result is
                // ignored.
                if (!isAdded()) {
                    return;
                }
                mProgressBar.cancel();
                if (customerOrder != null) {
                    new OrderHistoryDetailDialog(branch, customerOrder).show(activity.getSupportFragmentManager(), "order_history_detail");
                } else {

                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Requests the page that starts at offset. The 300 ms timer, whose tick interval is longer
     * than its length, only delays the work, and because each call cancels the previous timer,
     * calls within 300 ms of each other lead to a single request.
     */
    private void getOrder() {
        // Cleared first so that scroll events cannot queue another page until this one ends.
        isDataReturned = false;
        swipeRefreshLayout.setRefreshing(true);
        // Cancel our previous count down timer if there is one.
        if (orderCountDownTimer != null) {
            orderCountDownTimer.cancel();
        }

        orderCountDownTimer = new CountDownTimer(300, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Nothing to do here.
            }

            @Override
            public void onFinish() {
                mProgressBar = new ProgressDialog(activity);
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();

                final CustomerOrderService customerOrderService = new CustomerOrderService();
                customerOrderService.setRestTemplate(new RestTemplate());

                new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
                    @Override
                    protected Collection<CustomerOrder> doInBackground(final Void... params) {
                        try {
                            // Page bounds come from offset and LIMIT, and the request is filtered
                            // by the activity's company and this dialog's customer.
                            return customerOrderService.findCustomerOrders(offset, LIMIT, activity.company.getId(),
                                    null, customer.getId(), null,
                                    null, null, "PROCESSED", null, null, null, null, null, null, "orderitems");
                        } catch (final Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(final Collection<CustomerOrder> customerOrderCollection) {
                        if (!isAdded()) {
                            return;
                        }

                        // On a failure (null after a caught exception) offset is untouched and
                        // isDataReturned stays false, so scroll loads remain blocked until
                        // onRefresh or changeStatus calls getOrder again.
                        if (customerOrderCollection != null) {
                            getBranches(customerOrderCollection);
                        } else {
                            mProgressBar.cancel();
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        };

        orderCountDownTimer.start();
    }

    /**
     * Merges a page of orders into the lists and resolves each order's branch in its own
     * background task; the page counts as loaded only once the branch count reaches the order
     * count.
     */
    private void getBranches(final Collection<CustomerOrder> customerOrderCollection) {
        // A refresh starts from empty lists, so its first page replaces every earlier order.
        if (isRefreshing) {
            customerOrders.clear();
            branches.clear();
        }
        // A page asked for again after one of its branch lookups failed replaces what it left
        // the first time, so no order is listed twice.
        while (customerOrders.size() > offset) {
            ((LinkedList<CustomerOrder>) customerOrders).removeLast();
        }
        // For example, with offset 10, 14 orders and 12 branches left from a failed page, both
        // lists drop back to 10 before the page is added again.
        while (branches.size() > offset) {
            ((LinkedList<Branch>) branches).removeLast();
        }

        customerOrders.addAll(customerOrderCollection);
        // This is the total number of orders after this page, and branch callbacks compare against
        // it, e.g. offset 10 plus a page of 7 gives 17.
        final int sizeCustomerOrder = customerOrders.size();
        // No orders at all: show the empty state instead of the list, with nothing more to load
        // until a refresh.
        if (sizeCustomerOrder == 0) {
            mProgressBar.cancel();
            listView.setVisibility(View.GONE);
            lnNoOrder.setVisibility(View.VISIBLE);
            isLoadedAll = true;
            isDataReturned = true;
            swipeRefreshLayout.setRefreshing(false);
            return;
        }else if (customerOrderCollection.size() == 0) {
            // An empty later page: everything is loaded.
            mProgressBar.cancel();
            isLoadedAll = true;
            isDataReturned = true;
            swipeRefreshLayout.setRefreshing(false);
        }
        // An empty later page also reaches here, but the loop below then has nothing to look up.
        listView.setVisibility(View.VISIBLE);
        lnNoOrder.setVisibility(View.GONE);

        // Branch tasks may finish in any order; each appends its branch when it arrives.
        for (final CustomerOrder customerOrder : customerOrderCollection) {
            final BranchService branchService = new BranchService();
            branchService.setRestTemplate(new RestTemplate());

            new AsyncTask<Void, Void, Branch>() {
                @Override
                protected Branch doInBackground(final Void... params) {
                    try {
                        return branchService.findById(customerOrder.getBranchId());
                    } catch (final Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final Branch branch) {
                    if (!isAdded()) {
                        return;
                    }
                    if (branch != null) {
                        branches.add(branch);
                        // Only the last branch to arrive finishes the page: it hides the progress
                        // dialog, redraws the list and advances offset by LIMIT, e.g. from 10 to
                        // 20.
                        if (branches.size() == sizeCustomerOrder) {
                            mProgressBar.cancel();
                            adapter.notifyDataSetChanged();
                            offset += LIMIT;
                            // A page shorter than LIMIT is the last one, which stops scroll
                            // loads.
                            isLoadedAll = customerOrderCollection.size() < LIMIT;
                            isDataReturned = true;
                            isRefreshing = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // One failed branch lookup allows loading again but leaves offset
                        // unchanged, so the next scroll load asks for the same page, which
                        // replaces what this one left.
                        mProgressBar.cancel();
                        Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                        isDataReturned = true;
                    }
                }
            }.execute();
        }
    }

    /**
     * Back closes the dialog; login closes it and then opens the login screen.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnLogin) {
            dismiss();
            activity.openLogin();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads from the first page, and isRefreshing makes getBranches clear the lists;
        // the gesture stays disabled until the scroll listener enables it again.
        swipeRefreshLayout.setEnabled(false);
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        isLoadedAll = false;
        offset = 0;

        getOrder();
    }

    /**
     * Returns the shared list itself, so callers see later additions and removals.
     */
    public static List<OrderHistoryDialog> getInstances() {
        return instances;
    }

    /**
     * Runs the same reload as onRefresh, from outside the dialog, e.g. on each entry returned by
     * getInstances.
     */
    public void changeStatus() {
        swipeRefreshLayout.setEnabled(false);
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        isLoadedAll = false;
        offset = 0;

        getOrder();
    }
}
