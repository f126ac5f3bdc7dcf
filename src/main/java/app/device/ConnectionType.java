/*
 * Used by DeviceInfo; OTHER also stands for having no active network at all.
 */
package app.device;

/**
 * Kind of network the device is connected through.
 */
public enum ConnectionType {
    WIFI,
    CELLULAR,
    OTHER
}
