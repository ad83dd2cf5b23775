/*
 * Shows the customer's saved delivery addresses in a full-screen dialog and keeps them in sync
 * with the server and local storage. About 300 ms after the view is built, a timer triggers
 * findAddressList, which fetches the addresses off the main thread, copies them into both the
 * activity's customer and this dialog's customer, saves the customer as JSON and fills the list.
 * Tapping a row opens EditAddressDialog, and the delete icon asks for confirmation before
 * deleteAddress removes the entry on the server and findAddresses reloads the list. Adding an
 * address is handed to the activity, and addAddress then pulls the activity's updated collection
 * into the list.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.service.api.v1.AddressService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * The Customer must come through the second constructor, because the fetch, the row taps and the
 * save all read it, and the no-argument constructor leaves it null.
 */
@SuppressLint("ValidFragment")
public class DeliveryAddressDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it holds every dialog between onCreate and onDestroy or onDetach; removing an
     * object that is already gone does nothing, so the second removal is harmless.
     */
    private static List<DeliveryAddressDialog> instances = new ArrayList<DeliveryAddressDialog>();

    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private ListView listView;
    private Customer customer;
    private DeliveryAddressAdapter adapter;
    private Button btnAddNewAddress;
    private RelativeLayout layoutLoading;
    /**
     * Schedules the first fetch; kept in a field so onDetach and a rebuilt view can cancel it
     * before it fires against a stale activity.
     */
    private CountDownTimer addressCountDownTimer;
    /**
     * Shared by findAddressList and deleteAddress; each call replaces it, so later callbacks
     * cancel the most recently shown dialog.
     */
    private ProgressDialog mProgressBar;

    public DeliveryAddressDialog() {
    }

    @SuppressLint("ValidFragment")
    public DeliveryAddressDialog(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, before the platform builds the dialog, for the style to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
        // Without this the pending onFinish could call findAddressList after the fragment has left
        // its activity.
        if (addressCountDownTimer != null)
            addressCountDownTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is only
        // touched when one exists.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Has to run before content is attached to the dialog window, which DialogFragment does
        // only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The host must be a MainActivity; other hosts fail this cast, and later code reads its
        // customer and company fields.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_delivery_address, container, false);

        frTitle = (FrameLayout) view.findViewById(R.id.title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));
        listView = (ListView) view.findViewById(R.id.list_view);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnAddNewAddress = (Button) view.findViewById(R.id.btn_add_new_address);
        layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        checkConnectInternet = new CheckConnectInternet(activity);
        imgBack.setOnClickListener(this);
        btnAddNewAddress.setOnClickListener(this);

        // If the view is rebuilt, the earlier timer is cancelled so only one fetch is scheduled.
        if (addressCountDownTimer != null)
            addressCountDownTimer.cancel();

        // Because the 300 ms total is shorter than the 1000 ms interval, no tick is delivered and
        // onFinish runs once, about 300 ms after start.
        addressCountDownTimer = new CountDownTimer(300, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                findAddressList();
            }
        }.start();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the customer's own collection, which matches the adapter's
                // rows because both are set from the same collection on every load.
                EditAddressDialog addressDialog = new EditAddressDialog((Address) customer.getAddresses().toArray()[position]);
                addressDialog.show(activity.getSupportFragmentManager(), "");

                // Blocks further taps for two seconds so a quick double tap cannot open two edit
                // dialogs.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 2000L);
            }
        });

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

        // One term compares the literal with itself, so its negation is false, the whole condition
        // is false and the chat button stays visible.
        if (!"SALT N PEPPER".equals("HIFOOD") && !"SALT N PEPPER".equals("DES PARDES") && !"SALT N PEPPER".equals("WANG FU")
                && !"SALT N PEPPER".equals("SUBWAY") && !"SALT N PEPPER".equals("SALT N PEPPER") && !"SALT N PEPPER".equals("SHROPSHIRE TAKEAWAYS")
                && !"SALT N PEPPER".equals("CHECKERS COFFEE EATERY") && !"SALT N PEPPER".equals("KINGOO") && !"SALT N PEPPER".equals("MALE"))
            fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        return view;
    }

    /**
     * Shows a progress dialog that cannot be dismissed, fetches with the fixed arguments 0 and 20,
     * and on success stores, saves and displays the result; a null result closes the progress
     * dialog and shows an error toast.
     */
    public void findAddressList() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
        mProgressBar.show();

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {
            @Override
            protected Collection<Address> doInBackground(Void... params) {
                try {
                    // Any exception, network failure included, is swallowed here and turned into
                    // null, which onPostExecute treats as the error case.
                    return addressService.findAddresses(0, 20, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Address> addresses) {
                if (addresses != null) {
                    mProgressBar.cancel();
                    // Both customer objects are updated because the activity's copy is what
                    // addAddress and findAddresses read later.
                    activity.customer.setAddresses(addresses);
                    customer.setAddresses(addresses);
                    saveSharedPreferences(customer);
                    // Creates the adapter; addAddress and findAddresses call into it, so they need
                    // at least one successful load first.
                    adapter = new DeliveryAddressAdapter(addresses);
                    listView.setAdapter(adapter);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnAddNewAddress) {
            // The activity owns the add flow; this dialog only refreshes when addAddress is
            // called.
            activity.openAddNewAddress();
        }
    }

    /**
     * Takes the collection from the activity's customer without a network call or saving it; it
     * needs the adapter that findAddressList creates.
     */
    public void addAddress() {
        Collection<Address> addresses = activity.customer.getAddresses();
        customer.setAddresses(addresses);
        adapter.updateAddressList(addresses);
    }

    private class DeliveryAddressAdapter extends BaseAdapter {
        private Collection<Address> addresses;

        public DeliveryAddressAdapter(Collection<Address> addresses) {
            this.addresses = addresses;
        }

        @Override
        public int getCount() {
            // A null collection shows as an empty list rather than failing.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Address getItem(int position) {
            // Builds a fresh array on each call, so row order follows the collection's iteration
            // order.
            return (Address) addresses.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void updateAddressList(Collection<Address> addressList) {
            // Copies the elements into a new list, so later adds to or removals from the passed
            // collection do not change the rows.
            this.addresses = new LinkedList<Address>();
            this.addresses.addAll(addressList);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_delivery_address, parent, false);

                holder.lnContainer = (LinearLayout) convertView.findViewById(R.id.ln_container);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_address_name);
                holder.tvPostCode = (TextView) convertView.findViewById(R.id.tv_post_code);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if ("SALT N PEPPER".equals("FERAS SWEETS")) {
                Util.overrideFonts(activity, convertView);
            }

            if ("SALT N PEPPER".equals("MERGELLINA")) {
                Util.overrideFontsBodoni(activity, convertView);
            }
            if ("SALT N PEPPER".equals("MELANZANA")) {
                Util.overrideFontsBaskerville(activity, convertView);
            }
            String addressName = "", addressNo = "";
            Collection<AddressFieldRule> addressFieldRules = activity.company.getAddressFieldRules();
            // The rule index decides the target line, and hidden rules still take an index. For
            // example, four displayed rules whose fields hold "a", "b", "c" and "d" give addressNo
            // "a, b" and addressName "c, d"; if rule 0 were hidden, addressNo would be just "b".
            for (int i = 0; i < addressFieldRules.size(); i++) {
                AddressFieldRule addrRule = (AddressFieldRule) addressFieldRules.toArray()[i];
                if (addrRule.isDisplay()) {
                    for (AddressField addrField : getItem(position).getAddressFields()) {
                        // Field names match without regard to case, and the search stops at the
                        // first match, so a duplicate field adds its value once and a matching
                        // empty field adds nothing.
                        if (addrField.getFieldName().toLowerCase().equals(addrRule.getFieldName().toLowerCase())) {
                            if (addrField.getFieldValue() != null && !addrField.getFieldValue().equals("")) {
                                // the first two rules go to the second line, the rest to the first
                                if (i == 0 || i == 1) {
                                    addressNo = addressNo.equals("") ? addrField.getFieldValue() : (addressNo + ", " + addrField.getFieldValue());
                                } else {
                                    addressName = addressName.equals("") ? addrField.getFieldValue() : (addressName + ", " + addrField.getFieldValue());
                                }
                            }
                            break;
                        }
                    }
                }
            }

            if (!addressName.equals("")) {
                holder.tvName.setVisibility(View.VISIBLE);
                // The words Home, Apartment and Office are swapped for their localized strings
                // wherever they appear in the joined text.
                holder.tvName.setText(addressName.replace("Home", getResources().getString(R.string.home))
                        .replace("Apartment", getResources().getString(R.string.apartment))
                        .replace("Office", getResources().getString(R.string.office)));
            } else
                holder.tvName.setVisibility(View.GONE);
            if (!addressNo.equals("")) {
                holder.tvPostCode.setVisibility(View.VISIBLE);
                holder.tvPostCode.setText(addressNo);
            } else
                holder.tvPostCode.setVisibility(View.GONE);

            // The listener is set again on every bind, so a recycled row always deletes the
            // position it currently shows.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setMessage(getResources().getString(R.string.delete_address))
                            .setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item is looked up when YES is pressed, against the
                                    // adapter's collection at that moment.
                                    Address item = getItem(position);
                                    deleteAddress(item);
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    alertDialog.show();
                }
            });

            return convertView;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvName;
            TextView tvPostCode;
            ImageView imgDelete;
        }
    }

    /**
     * Returns the shared list itself, so callers see, and can change, the live set of dialogs.
     */
    public static List<DeliveryAddressDialog> getInstances() {
        return instances;
    }

    /**
     * Only an HTTP 204 counts as success and triggers a reload, which keeps the progress dialog
     * open until it finishes; any other status, or an exception reported as null, closes it with
     * an error toast.
     */
    private void deleteAddress(final Address item) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.alert_delete));
        mProgressBar.show();

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return addressService.deleteAddressByID(item.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                if (statusCode != null) {
                    if (statusCode == 204) {
                        // The progress dialog is not cancelled here because findAddresses cancels
                        // it once the reload finishes.
                        findAddresses();
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.alert_delete_error), Toast.LENGTH_LONG).show();
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "REPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Used only after a successful delete: it reads the activity's customer id, updates the
     * existing adapter in place and shows the deleted message, so the adapter must already exist.
     */
    private void findAddresses() {
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Address>>() {
            @Override
            protected Collection<Address> doInBackground(Void... params) {
                try {
                    return addressService.findAddresses(0, 20, activity.customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Address> addresses) {
                if (addresses != null) {
                    activity.customer.setAddresses(addresses);
                    customer.setAddresses(addresses);
                    adapter.updateAddressList(addresses);
                    // The list is updated before the save, so the screen refreshes even if the
                    // save fails.
                    saveSharedPreferences(customer);

                    Toast.makeText(activity, getResources().getString(R.string.alert_deleted), Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Stores the whole customer as Gson JSON under the key "customer"; commit writes synchronously
     * and its boolean result is not checked.
     */
    private void saveSharedPreferences(Customer customer) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("customer", new Gson().toJson(customer));
        editor.commit();
    }
}
