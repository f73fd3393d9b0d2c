/*
 * Gets the phone's position through a single process-wide AMap client. That client is set to
 * one-shot mode, so each reLocation gives one result. onLocationChanged drops failed results and
 * passes the rest to the listener. Each getInstance call replaces that listener, so only the last
 * caller receives fixes.
 */
package com.elmerex.watch.util.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elmerex.watch.util.L;

/**
 * Gets the phone's position through AMap, one fix per reLocation(), and hands each good fix to
 * the listener.
 */
public class LocationUtils implements AMapLocationListener {
    private static LocationUtils instance;

    private AMapLocationClient mLocationClient;
    private OnLocationListener mListener;

    private LocationUtils(Context context) {
        // The application context is used because the client lives as long as the static instance.
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One-shot mode: a client started once reports once, so every new fix needs another
        // reLocation.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
    }

    /**
     * The listener replaces the one given before.
     */
    public static synchronized LocationUtils getInstance(Context context, OnLocationListener listener) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        instance.mListener = listener;
        return instance;
    }

    /**
     * Starts a fix, or restarts one still running.
     */
    public void reLocation() {
        // Stopping first ends any fix still in progress, so the new one starts fresh.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Failed fixes are only logged and the listener hears nothing. A null location passes this
        // check and reaches the listener as null.
        if (amapLocation != null && amapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            L.e("location error " + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            return;
        }
        if (mListener != null) {
            mListener.onLocationChange(amapLocation);
        }
    }
}
