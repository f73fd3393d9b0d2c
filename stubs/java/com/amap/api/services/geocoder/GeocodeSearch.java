// Stand-in for AMap's search SDK class com.amap.api.services.geocoder.GeocodeSearch (the search jar
// is not in the build, and reverse geocoding needs AMap's servers, which can't be reached). It
// answers a reverse geocode on the main thread with an address made from the point itself
// ("lat, lon") and result code 0, the success code the caller tests for.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        final String text = String.format(Locale.US, "%.6f, %.6f", p.getLatitude(), p.getLongitude());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(text)), 0);
                }
            }
        });
    }
}
