/*
 * Lists the customer's addresses as single-choice rows, one per address, and checks the row at the
 * index given to the constructor. Each row joins that address's field values with commas. Tapping
 * a row hands its index to the parent fragment, which is cast to NewCheckOutDialog, and closes the
 * list. The add button asks the activity to open the new-address form and also closes the list,
 * while the back arrow only closes it.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Picks the checkout's delivery address among the customer's, or adds a new one.
 */
@SuppressLint("ValidFragment")
public class AddressBookDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    /**
     * Read in onCreateView, so it must be set through the two-argument constructor before the
     * dialog is shown; the no-argument constructor leaves it null.
     */
    private Collection<Address> addresses;
    /**
     * Index of the row checked when the list first appears, counted in the collection's iteration
     * order.
     */
    private int position;
    private ImageView imgBack;

    public AddressBookDialog() {
    }

    public AddressBookDialog(Collection<Address> addresses, int position) {
        this.addresses = addresses;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_address_book, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.choose_address);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        view.findViewById(R.id.btn_add_new_address).setOnClickListener(this);

        // One display line per address, in the collection's order, so a row's position is also
        // that address's index. For field values "12 High St" and "Leeds" the line is "12 High St,
        // Leeds"; an address with no fields gives an empty line.
        List<String> lines = new ArrayList<>();
        for (Address address : addresses) {
            StringBuilder line = new StringBuilder();
            for (AddressField addressField : address.getAddressFields()) {
                // The separator is added only once the line already holds text, so a line never
                // starts with a comma.
                line.append(line.length() > 0 ? ", " : "").append(addressField.getFieldValue());
            }
            lines.add(line.toString());
        }
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, lines));
        listView.setItemChecked(position, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked position indexes the same order as the lines, so it is passed on
            // unchanged as the chosen address's index. This dialog therefore has to be shown from
            // a NewCheckOutDialog's child fragment manager for the cast to succeed.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((NewCheckOutDialog) getParentFragment()).setAddress(position);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the back arrow comes from the add-new-address button, the only
        // other view given this listener; the dialog closes in both cases.
        if (v != imgBack) {
            activity.openAddNewAddress();
        }
        dismiss();
    }
}
