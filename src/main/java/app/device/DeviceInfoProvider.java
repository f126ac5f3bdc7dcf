/*
 * Abstracts where SDK, app, Unity and device details come from.
 */
package app.device;

import android.app.Activity;

public interface DeviceInfoProvider {
    String getSdkVersion();
    String getAppVersion(Activity activity);
    boolean isUnityPresent();
    DeviceInfo getDeviceInfo();
}
