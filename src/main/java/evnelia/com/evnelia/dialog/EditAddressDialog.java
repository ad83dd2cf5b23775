/*
 * Builds an address form with one EditText per address-field rule that the company marks for
 * display, each prefilled from the given address by case-insensitive field name. City and area
 * inputs cannot be typed into. Tapping them opens SelectCityDialog or SelectAreaDialog as
 * children, and the public chooseAddress overloads fill those inputs; the area list needs a city
 * chosen in this dialog first. Save posts the fields to the address service on a background task,
 * then merges the result into the customer's addresses. It then saves the customer and notifies
 * open DeliveryAddressDialog and NewCheckOutDialog instances.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarex.R;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.service.api.v1.AddressService;

import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * The form of one delivery address, a new one when the address is null: one field for each
 * address field that the company shows. City and area are picked from their lists.
 */
@SuppressLint("ValidFragment")
public class EditAddressDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Open address forms, added in onCreate and removed in onDestroy, so other code can find one
     * through getInstances.
     */
    private static List<EditAddressDialog> instances = new ArrayList<>();

    private MainActivity activity;
    /**
     * Null for a new address: the title says new, the inputs start empty and the saved address
     * carries a null id.
     */
    private Address address;
    /**
     * Set only by chooseAddress(City), and it starts null even when editing an address that
     * already has a city. While it is null, tapping the area input opens the city list instead,
     * because areas are requested by city id.
     */
    private City city;
    /**
     * Maps field name to input in rule order; the LinkedHashMap keeps the saved fields in the
     * order they were shown. A later rule with the same name replaces the earlier entry.
     */
    private final Map<String, EditText> fields = new LinkedHashMap<>();
    /**
     * Both chooseAddress overloads write to these inputs, so they expect the company to display
     * both a City and an Area rule.
     */
    private EditText edtCity;
    private EditText edtArea;
    private ImageView imgBack;

    public EditAddressDialog() {
    }

    public EditAddressDialog(Address address) {
        this.address = address;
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

    public static List<EditAddressDialog> getInstances() {
        return instances;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_edit_address, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(address == null ? R.string.new_address : R.string.edit_address);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);

        LinearLayout lnFields = (LinearLayout) view.findViewById(R.id.ln_fields);
        for (AddressFieldRule rule : activity.company.getAddressFieldRules()) {
            if (!rule.isDisplay()) {
                continue;
            }
            EditText field = new EditText(activity);
            field.setHint(rule.getFieldName());
            field.setText(valueOf(rule.getFieldName()));
            // City and Area are matched ignoring case and made non-focusable, so no keyboard opens
            // on them and a tap reaches onClick instead.
            if (rule.getFieldName().equalsIgnoreCase("City") || rule.getFieldName().equalsIgnoreCase("Area")) {
                field.setFocusable(false);
                field.setOnClickListener(this);
                if (rule.getFieldName().equalsIgnoreCase("City")) {
                    edtCity = field;
                } else {
                    edtArea = field;
                }
            }
            // Every displayed input, city and area included, is saved under its rule's name.
            fields.put(rule.getFieldName(), field);
            lnFields.addView(field);
        }
        return view;
    }

    private String valueOf(String fieldName) {
        // Returns the first field whose name matches ignoring case, or "" when there is no address
        // or no match, so a new address shows empty inputs.
        if (address != null) {
            for (AddressField addressField : address.getAddressFields()) {
                if (addressField.getFieldName().equalsIgnoreCase(fieldName)) {
                    return addressField.getFieldValue();
                }
            }
        }
        return "";
    }

    /**
     * Clearing the area stops an area from the previous city staying with the new one. The City
     * itself is kept so the area list can be requested by its id.
     */
    public void chooseAddress(City city) {
        this.city = city;
        edtCity.setText(city.getCity());
        edtArea.setText("");
    }

    public void chooseAddress(Area area) {
        edtArea.setText(area.getArea());
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == edtCity || (v == edtArea && city == null)) {
            new SelectCityDialog(true).show(getChildFragmentManager(), "");
        } else if (v == edtArea) {
            new SelectAreaDialog(city.getId(), true).show(getChildFragmentManager(), "");
        } else {
            save();
        }
    }

    private void save() {
        // A new Address object is sent, carrying the original's id when editing and null for a new
        // address.
        final Address saved = new Address();
        saved.setId(address != null ? address.getId() : null);
        Collection<AddressField> addressFields = new ArrayList<>();
        for (Map.Entry<String, EditText> field : fields.entrySet()) {
            AddressField addressField = new AddressField();
            addressField.setFieldName(field.getKey());
            addressField.setFieldValue(field.getValue().getText().toString());
            addressFields.add(addressField);
        }
        saved.setAddressFields(addressFields);

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        // The network call runs in doInBackground, and any exception is printed and turned into
        // null. onPostExecute reports that as a response error and leaves the form open.
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                try {
                    return addressService.save(activity.customer.getId(), saved);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address result) {
                if (result == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved address takes the place of the one it changes, or comes last.
                Collection<Address> addresses = new ArrayList<>();
                // A customer with no address list counts as having none. Stored addresses are
                // matched by id, so each of them needs a non-null id here.
                for (Address old : activity.customer.getAddresses() != null ? activity.customer.getAddresses() : new ArrayList<Address>()) {
                    addresses.add(old.getId().equals(result.getId()) ? result : old);
                }
                // If an id matched, result itself is already in the list and is not added twice;
                // otherwise it is appended.
                if (!addresses.contains(result)) {
                    addresses.add(result);
                }
                activity.customer.setAddresses(addresses);
                activity.saveCustomer();
                for (DeliveryAddressDialog deliveryAddressDialog : DeliveryAddressDialog.getInstances()) {
                    deliveryAddressDialog.addAddress();
                }
                for (NewCheckOutDialog newCheckOutDialog : NewCheckOutDialog.getInstances()) {
                    // The index is the saved address's position in the merged list, which is the
                    // order set on the customer; appended after two older addresses, it is 2.
                    newCheckOutDialog.setAddress(new ArrayList<>(addresses).indexOf(result));
                }
                Toast.makeText(activity, R.string.address_saved, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }.execute();
    }
}
