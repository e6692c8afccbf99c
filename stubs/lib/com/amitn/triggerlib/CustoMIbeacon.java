/*
 * Stand-in for the BLE beacon scanner library (a device): one beacon sighting, as the scanner
 * broadcasts it under "message" with the action "MyBroadCast".
 */
package com.amitn.triggerlib;

import java.io.Serializable;

public class CustoMIbeacon implements Serializable {

    private int major;
    private int minor;
    private int rssi;
    private String macAddress;

    public CustoMIbeacon() {
    }

    public CustoMIbeacon(int major, int minor, int rssi, String macAddress) {
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.macAddress = macAddress;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
