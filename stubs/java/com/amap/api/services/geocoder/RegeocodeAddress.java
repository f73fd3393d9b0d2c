// Stand-in for AMap's search SDK class com.amap.api.services.geocoder.RegeocodeAddress (the search
// jar is not in the build): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
