/*
 * Tests the delivery-address screen of a logged-in customer by comparing the app's list with what
 * the address service returns for customer id 3. The setup stores that customer in the default
 * shared preferences before the app starts. It then opens the address fragment and waits until its
 * list has an adapter. Helpers render rows through the adapter, confirm deletions through the
 * latest alert dialog, and find the newest edit form and its city or area pickers. They poll with
 * waitFor because every load is asynchronous. The tests save and delete addresses on the server,
 * so counts are checked against a count read at the start of each test.
 */
package evnelia.com.evnelia;

import static evnelia.com.evnelia.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.Address;
import com.selnenix.core.service.api.v1.AddressService;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.EditAddressDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest extends RunningApp {


    /**
     * The address fragment's list, set in openAddresses. Every helper and test reads rows through
     * its adapter, so none can run before setup.
     */
    private ListView addresses;

    /** The customer whose addresses these tests change is logged in, and her list is open. */
    @Before
    public void openAddresses() throws Exception {
        // Written with commit before startApp, so the customer is stored when the app starts. Its
        // id 3 is the id onServer queries.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("customer", "{\"id\":3,\"firstName\":\"Sana\",\"lastName\":\"Malik\",\"email\":\"sana@example.com\"}").commit();
        startApp();
        // The address button is clicked only once the activity holds its company, so the screen
        // opens on a started app.
        waitFor(() -> activity.company != null);
        activity.findViewById(R.id.btn_delivery_address).performClick();
        // Both the fragment and its view must exist; findViewById on a view not yet created would
        // throw.
        waitFor(() -> fragment("delivery_address") != null && fragment("delivery_address").getView() != null);
        addresses = fragment("delivery_address").getView().findViewById(R.id.list_view);
        // The adapter is set only when the address list has arrived, and each test reads counts
        // from it.
        waitFor(() -> addresses.getAdapter() != null);
    }


    /**
     * Asks the address service directly with its own RestTemplate for customer 3, so assertions
     * see the server's state and not the app's cached list.
     */
    private Collection<Address> onServer() throws Exception {
        AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        return addressService.findAddresses(0, 20, 3);
    }

    /**
     * Builds a fresh row with no recycled view, so the text reflects the adapter's current data
     * even for rows not on screen.
     */
    private View row(int position) {
        return addresses.getAdapter().getView(position, null, addresses);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row's delete icon, then presses the positive button of the latest dialog, which
     * must be the confirmation that click just opened.
     */
    private void delete(int position) {
        row(position).findViewById(R.id.img_delete_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits until an instance exists and the newest one has its view, then returns the newest. A
     * form opened earlier in the run is never returned.
     */
    private EditAddressDialog form() throws Exception {
        waitFor(() -> !EditAddressDialog.getInstances().isEmpty()
                && EditAddressDialog.getInstances().get(EditAddressDialog.getInstances().size() - 1).getView() != null);
        return EditAddressDialog.getInstances().get(EditAddressDialog.getInstances().size() - 1);
    }

    /** The form's field for one of the company's address fields. */
    private static EditText field(EditAddressDialog form, String name) {
        // Matches fields by hint. Every child is cast to EditText, so any other child type throws.
        // If no hint matches, the result is null and the caller's setText throws.
        ViewGroup fields = form.getView().findViewById(R.id.ln_fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (((EditText) fields.getChildAt(i)).getHint().toString().equals(name)) {
                return (EditText) fields.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Waits until a child fragment of parent of the given type has a view whose list holds at
     * least one item. It then returns the list of the first fragment of that type.
     */
    private static <T extends DialogFragment> ListView picker(Fragment parent, Class<T> type) throws Exception {
        waitFor(() -> parent.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.getView() != null
                        && ((ListView) f.getView().findViewById(R.id.list_view)).getAdapter().getCount() > 0));
        Fragment picker = parent.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        return picker.getView().findViewById(R.id.list_view);
    }

    @Test
    public void listsTheCustomersAddresses() throws Exception {
        // The row shows its post code text as parts joined by ", ". For a text "A, B", split gives
        // ["A", "B"], and "B" must equal the value of the address's second field.
        Address first = onServer().iterator().next();
        assertEquals(onServer().size(), addresses.getAdapter().getCount());
        assertEquals(first.getAddressFields().toArray(new com.selnenix.core.model.AddressField[0])[1].getFieldValue(),
                text(row(0), R.id.tv_post_code).split(", ")[1]);
        // This test needs the server to hold at least two addresses for the customer.
        assertTrue(addresses.getAdapter().getCount() >= 2);
    }

    @Test
    public void deletingAnAddressFetchesTheListAgain() throws Exception {
        // The count is read first because earlier tests may already have changed the server's
        // list.
        int before = addresses.getAdapter().getCount();
        delete(0);
        // After a delete, the list is fetched again, so the adapter count drops by exactly one
        // once the reply arrives.
        waitFor(() -> addresses.getAdapter().getCount() == before - 1);
        assertEquals(activity.getString(R.string.alert_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1, onServer().size());
    }

    @Test
    public void anEditedAddressShowsItsNewValue() throws Exception {
        // Clicking the first row opens the edit form for the first address.
        addresses.performItemClick(row(0), 0, 0);
        EditAddressDialog form = form();
        field(form, "Street").setText("Jail Road");
        form.getView().findViewById(R.id.btn_save).performClick();
        // The row's post code text ends with the street value, so the saved street shows once the
        // list reloads.
        waitFor(() -> text(row(0), R.id.tv_post_code).endsWith("Jail Road"));
        // The change must also be on the server, in its first address.
        assertTrue(onServer().iterator().next().getAddressFields().stream().anyMatch(f -> f.getFieldValue().equals("Jail Road")));
    }

    @Test
    public void aNewAddressIsAddedWithItsPickedCityAndArea() throws Exception {
        int before = addresses.getAdapter().getCount();
        // The add button opens an empty form, found by form() as the newest instance.
        fragment("delivery_address").getView().findViewById(R.id.btn_add_new_address).performClick();
        EditAddressDialog form = form();
        field(form, "House No").setText("9");
        field(form, "Street").setText("Ferozepur Road");
        // Clicking the city field opens a SelectCityDialog as a child of the form, and picker
        // waits for its list.
        field(form, "city").performClick();
        pick(picker(form, SelectCityDialog.class), "Lahore");
        field(form, "Area").performClick();
        pick(picker(form, SelectAreaDialog.class), "Model Town");
        // The picked city is written back into the city field before saving.
        assertEquals("Lahore", field(form, "city").getText().toString());
        form.getView().findViewById(R.id.btn_save).performClick();

        waitFor(() -> addresses.getAdapter().getCount() == before + 1);
        // The new address is appended, so it sits at index before. Its name text is the city and
        // area joined by ", ".
        assertEquals("Lahore, Model Town", text(row(before), R.id.tv_address_name));
    }

    @Test
    public void theCityAndAreaSearchesFilterTheirLists() throws Exception {
        fragment("delivery_address").getView().findViewById(R.id.btn_add_new_address).performClick();
        EditAddressDialog form = form();
        field(form, "city").performClick();
        ListView cities = picker(form, SelectCityDialog.class);
        ((EditText) ((View) cities.getParent().getParent()).findViewById(R.id.edt_search)).setText("dera gh");
        waitFor(() -> cities.getAdapter().getCount() == 1);
        assertEquals("Dera Ghazi Khan", text(cities.getAdapter().getView(0, null, cities), R.id.tv_city_area_name));

        // The area picker is shown directly on the form's child manager, without picking a city
        // first.
        new SelectAreaDialog(1, true).show(form.getChildFragmentManager(), "");
        ListView areas = picker(form, SelectAreaDialog.class);
        ((EditText) ((View) areas.getParent().getParent()).findViewById(R.id.edt_search)).setText("model t");
        waitFor(() -> areas.getAdapter().getCount() == 1);
        assertEquals("Model Town", text(areas.getAdapter().getView(0, null, areas), R.id.tv_city_area_name));
    }

    @Test
    public void deletingAnAddressThatIsAlreadyGoneShowsTheDeleteError() throws Exception {
        int before = addresses.getAdapter().getCount();
        // A separate service changes the server behind the app's back.
        AddressService elsewhere = new AddressService();
        elsewhere.setRestTemplate(new RestTemplate());
        Address address = new Address();
        // Copies the first address's fields into a new Address, which is saved as a second address
        // for customer 3.
        address.setAddressFields(onServer().iterator().next().getAddressFields());
        Address gone = elsewhere.save(3, address);
        ((evnelia.com.evnelia.dialog.DeliveryAddressDialog) fragment("delivery_address")).findAddressList();
        waitFor(() -> addresses.getAdapter().getCount() == before + 1);
        // Deletes it on the server first. 204 is the HTTP status the delete returns.
        assertEquals(204, (int) elsewhere.deleteAddressByID(gone.getId()));

        // The app still shows the row, so its own delete fails and the delete-error toast is
        // expected.
        delete(before);
        waitFor(() -> activity.getString(R.string.alert_delete_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
