/*
 * Implements DeviceInfoProvider on top of Android system services. The app version comes from the
 * PackageManager, Unity presence from a reflective class lookup, and getDeviceInfo builds a
 * DeviceInfo from Build fields plus a connection type worked out by isOnWifi and the active
 * network. Null Build strings become empty strings, so the string fields it produces are never
 * null.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unity3d.mediation.logger.Logger;

public class AndroidDeviceInfoProvider implements DeviceInfoProvider {
    public final Context context;

    public AndroidDeviceInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getSdkVersion() {
        return "0.0.13";
    }

    /**
     * Get the application's version number
     */
    @Override
    public String getAppVersion(Activity activity) {
        // Stays empty when the package lookup fails, because the exception is only logged.
        String appVersion = "";

        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.fine("Failed to find package name for current application: " + e);
        }

        return appVersion;
    }

    /**
     * Returns true if the Unity SDK is detected.
     * @return true if Unity detected, false if not
     */
    @Override
    public boolean isUnityPresent() {
        try {
            // Class.forName returns a class or throws, so a missing class ends in the catch and
            // the method returns false.
            return null != Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException ignored) { }
        return false;
    }

    public final boolean isOnWifi() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Wi-Fi is reported only when the active network is connected, is TYPE_WIFI, and a
        // TelephonyManager also exists. A device with no telephony service therefore returns false
        // even while it is on Wi-Fi.
        return activeNetwork != null
            && activeNetwork.isConnected()
            && telephonyManager != null
            && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
            && activeNetwork.isConnected();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        int sdkVersion = Build.VERSION.SDK_INT;
        String osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
        ConnectionType connectionType;

        if (isOnWifi()) {
            connectionType = ConnectionType.WIFI;
        } else {
            // When isOnWifi is false, any other connected active network counts as CELLULAR. For
            // example, a connected Wi-Fi network with no TelephonyManager is reported as CELLULAR.
            // No ConnectivityManager, or no connected network, gives OTHER.
            ConnectivityManager connectivityManager = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
            NetworkInfo netInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            if (netInfo != null && netInfo.isConnected()) {
                connectionType = ConnectionType.CELLULAR;
            } else {
                connectionType = ConnectionType.OTHER;
            }
        }

        return new DeviceInfo(manufacturer, model, sdkVersion, osVersion, connectionType);
    }
}
