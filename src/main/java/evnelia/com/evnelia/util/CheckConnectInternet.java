/*
 * Reports whether the active default network is connected, using the ConnectivityManager of the
 * context given at construction.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnectInternet {

    private final Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    /**
     * Whether the device has a connected network (mobile data or Wi-Fi).
     */
    public boolean checkMobileInternetConnect() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        return network != null && network.isConnected();
    }
}
