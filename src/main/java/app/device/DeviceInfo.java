/*
 * Holds the device fields that requestWaterfall copies into the waterfall request's device
 * section.
 */
package app.device;

public class DeviceInfo {
    public final String manufacturer;
    public final String model;
    /**
     * Android API level, which the waterfall request sends as a decimal string.
     */
    public final int sdkVersion;
    public final String osVersion;
    public final ConnectionType connectionType;

    public DeviceInfo(String manufacturer, String model, int sdkVersion,
        String osVersion, ConnectionType connectionType) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
        this.connectionType = connectionType;
    }
}
