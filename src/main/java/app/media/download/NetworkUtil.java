/*
 * Classifies the device's active network and builds the user agent string for HTTP requests.
 */
package app.media.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.device.DeviceInfo;
import com.jalvotro.libbaf.application.BBApplication;

public class NetworkUtil {

    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so isOnline can be true before
        // traffic flows.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            return ConnectionType.NONE;
        }

        // The type name "MOBILE" in any case marks mobile data; every other type, such as Wi-Fi,
        // is ANY_BUT_MOBILE_DATA.
        boolean isOnMobileData = "MOBILE".equalsIgnoreCase(activeNetwork.getTypeName());
        return isOnMobileData ? ConnectionType.MOBILE_DATA : ConnectionType.ANY_BUT_MOBILE_DATA;
    }

    public static String getUserAgent(Context context) {
        BBApplication app = BBApplication.get(context);
        String device = DeviceInfo.getDeviceSummary();
        // Shape: "Android / <name> <version> / <device>"; HttpFetcher replaces non-ASCII
        // characters in it before sending.
        return "Android / " + app.getAppName() + " " + app.getVersionString() + " / " + device;
    }

    public static boolean isOnline(Context context) {
        return (getConnectionType(context) != ConnectionType.NONE);
    }

    enum ConnectionType {
        NONE,
        MOBILE_DATA,
        ANY_BUT_MOBILE_DATA
    }
}
