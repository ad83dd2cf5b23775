/*
 * Passes a chosen City or Area to every open EditAddressDialog through one lazily created
 * instance; the argument's type picks the overload, which decides which chooseAddress each dialog
 * gets.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;

import java.util.ArrayList;

import evnelia.com.evnelia.dialog.EditAddressDialog;

/**
 * Hands the city or area picked for an address on to the open address forms.
 */
public class ChooseCityAreaListener {

    private static ChooseCityAreaListener instance;

    public static ChooseCityAreaListener getIntance() {
        if (instance == null) {
            instance = new ChooseCityAreaListener();
        }
        return instance;
    }

    public void chooseAddress(City city) {
        // Looping over a snapshot keeps the iteration steady if a dialog opens or closes while it
        // handles the choice.
        for (EditAddressDialog editAddressDialog : new ArrayList<>(EditAddressDialog.getInstances())) {
            editAddressDialog.chooseAddress(city);
        }
    }

    public void chooseAddress(Area area) {
        for (EditAddressDialog editAddressDialog : new ArrayList<>(EditAddressDialog.getInstances())) {
            editAddressDialog.chooseAddress(area);
        }
    }
}
