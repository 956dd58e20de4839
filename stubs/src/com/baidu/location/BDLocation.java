/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served by any registry): one location fix with the
 * getters the app reads.
 */
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final String city;
    private final String time;

    public BDLocation(int locType, String city, String time) {
        this.locType = locType;
        this.city = city;
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    /** 61 GPS, 161 network, 66 offline; 62, 63, 167 failures */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public float getRadius() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public double getAltitude() {
        return 0;
    }

    public float getDirection() {
        return 0;
    }

    public String getAddrStr() {
        return city;
    }

    public int getOperators() {
        return 0;
    }

    public String getLocationDescribe() {
        return city;
    }

    public String getCity() {
        return city;
    }
}
