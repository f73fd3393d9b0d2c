// Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeResult (the search jar
// is not in the build): only named by OnGeocodeSearchListener; forward geocoding is never asked for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
