/*
 * Edits the first name, last name, email and phone of the Customer passed in. Save writes the four
 * inputs straight into that object and copies the name, email and phone into the parent fragment's
 * view. It must therefore be shown as a child of a fragment whose layout has tv_name, tv_email and
 * tv_phone. Back closes the dialog without changing anything.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.Customer;

/**
 * Edits the contact details that the checkout shows and puts on the order.
 */
@SuppressLint("ValidFragment")
public class UserInfoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Changed in place on save; nothing is sent or stored here, so whoever holds the same object
     * sees the new values.
     */
    private Customer customer;
    private ImageView imgBack;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtPhone;

    public UserInfoDialog() {
    }

    public UserInfoDialog(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_info, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.contact_details);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        edtFirstName.setText(customer.getFirstName());
        edtLastName.setText(customer.getLastName());
        edtEmail.setText(customer.getEmail());
        edtPhone.setText(customer.getPhone());
        imgBack.setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not back is the save button.
        if (v != imgBack) {
            // Inputs are stored as typed, so an empty input stores an empty string.
            customer.setFirstName(edtFirstName.getText().toString());
            customer.setLastName(edtLastName.getText().toString());
            customer.setEmail(edtEmail.getText().toString());
            customer.setPhone(edtPhone.getText().toString());
            // The checkout shows the details it puts on the order.
            View checkout = getParentFragment().getView();
            ((TextView) checkout.findViewById(R.id.tv_name)).setText(customer.getFirstName() + " " + customer.getLastName());
            ((TextView) checkout.findViewById(R.id.tv_email)).setText(customer.getEmail());
            ((TextView) checkout.findViewById(R.id.tv_phone)).setText(customer.getPhone());
        }
        // Both buttons close the dialog.
        dismiss();
    }
}
