/*
 * Shows menu names as plain text in a spinner, using the platform's simple layouts for the closed
 * item and for the dropdown rows.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The menu names of the menu spinner.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
