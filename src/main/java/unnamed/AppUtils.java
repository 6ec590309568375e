/*
 * Static helpers with no state besides the privacy-policy URL. isNetworkAvailable asks
 * ConnectivityManager for the active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers shared by the splash, home and promo screens.
 */
public final class AppUtils {
    /**
     * The app's privacy-policy page, on the same site as MainActivity.configUrl.
     */
    public static String privacyUrl = "http://www.apps.example/privacy_policy.html";

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
