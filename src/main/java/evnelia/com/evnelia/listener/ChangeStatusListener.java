package evnelia.com.evnelia.listener;

import java.util.ArrayList;

import evnelia.com.evnelia.dialog.OrderHistoryDialog;

/**
 * Hands an order's status change on to the open order-history lists, which load again.
 */
public class ChangeStatusListener {

    private static ChangeStatusListener instance;

    public static ChangeStatusListener getIntance() {
        if (instance == null) {
            instance = new ChangeStatusListener();
        }
        return instance;
    }

    public void changeStatus() {
        for (OrderHistoryDialog orderHistoryDialog : new ArrayList<>(OrderHistoryDialog.getInstances())) {
            orderHistoryDialog.changeStatus();
        }
    }
}
