/*
 * Whether the device has a connected network, asked of the ConnectivityManager.
 */
package ir.cytalin.map.mobile.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.cytalin.map.mobile.app.AppController;

/**
 * Reports whether the device has a connected network. It asks the ConnectivityManager of the
 * app-wide AppController context.
 */
public class NetworkChecker {

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is read as having no active network, so the method returns false instead
        // of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as offline; only a connected one gives
        // true.
        return info != null && info.isConnected();
    }
}
