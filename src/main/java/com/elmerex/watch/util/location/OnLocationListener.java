/*
 * Gets each fix LocationUtils passes on: a successful one or null.
 */
package com.elmerex.watch.util.location;

import com.amap.api.location.AMapLocation;

public interface OnLocationListener {
    void onLocationChange(AMapLocation amapLocation);
}
