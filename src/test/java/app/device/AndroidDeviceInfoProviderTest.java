/*
 * Checks AndroidDeviceInfoProvider against Robolectric's shadowed Android services. The connection
 * type is read through the shadow ConnectivityManager, and the app version through the shadow
 * PackageManager. Each test changes shadow state first, then asks the provider.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceInfoProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidDeviceInfoProvider provider = new AndroidDeviceInfoProvider(app);

    private ConnectionType connectedThrough(int type) {
        // A negative type means no network: null is set as the active network info instead of a
        // connected one.
        NetworkInfo network = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // Device info is read again after each change, so each assert sees the network that was
        // just set.
        return provider.getDeviceInfo().connectionType;
    }

    @Test
    public void connectionTypeFollowsTheActiveNetwork() {
        assertEquals(ConnectionType.WIFI, connectedThrough(ConnectivityManager.TYPE_WIFI));
        assertEquals(ConnectionType.CELLULAR, connectedThrough(ConnectivityManager.TYPE_MOBILE));
        assertEquals(ConnectionType.OTHER, connectedThrough(-1));
    }

    @Test
    public void appVersionIsTheRunningApplications() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The package's info gets a known versionName and is installed again, so the provider
        // reads that value.
        info.versionName = "1.2.3";
        shadowOf(app.getPackageManager()).installPackage(info);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("1.2.3", provider.getAppVersion(activity));
    }
}
