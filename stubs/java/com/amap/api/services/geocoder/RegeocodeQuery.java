// Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeQuery (the search
// jar is not in the build): the point to reverse geocode, the radius (metres) and coordinate
// type are accepted and not used.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
