// Stand-in for AMap's search SDK class com.amap.api.services.core.LatLonPoint (the search jar is
// not in the build; reverse geocoding needs AMap's servers): a latitude/longitude pair.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
