/*
 * Shows a fixed instruction layout whose OK button closes it; it keeps no state, uses the default
 * dialog style and needs no constructor arguments.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlarex.R;

/**
 * How to pay an order with M-PESA.
 */
public class MPesaPopupDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mpesa_popup, container, false);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
