/*
 * Sends a basket change to every open menu and basket dialog through one lazily created instance.
 * setBasket refreshes both kinds, while deleteItem goes only to the basket dialogs.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.OrderItem;

import java.util.ArrayList;
import java.util.Collection;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.MenuDialog;

/**
 * Hands a basket change on to the open menus (their basket bar) and the open baskets.
 */
public class AddItemListener {

    private static AddItemListener instance;

    public static AddItemListener getIntance() {
        if (instance == null) {
            instance = new AddItemListener();
        }
        return instance;
    }

    public void setBasket() {
        // The loop runs over a copy, so dialogs added to or dropped from getInstances() during a
        // callback do not disturb it.
        for (MenuDialog menuDialog : new ArrayList<>(MenuDialog.getInstances())) {
            menuDialog.setBasket();
        }
        for (BasketDialog basketDialog : new ArrayList<>(BasketDialog.getInstances())) {
            basketDialog.setBasket();
        }
    }

    public void deleteItem(Collection<OrderItem> orderItems) {
        for (BasketDialog basketDialog : new ArrayList<>(BasketDialog.getInstances())) {
            basketDialog.deleteItem(orderItems);
        }
    }
}
