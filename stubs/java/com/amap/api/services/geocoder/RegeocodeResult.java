// Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeResult (the search
// jar is not in the build): the address found.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
