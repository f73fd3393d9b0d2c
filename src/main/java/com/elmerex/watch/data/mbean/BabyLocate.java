/*
 * Holds a wearer's most recent position, copied from the last-location entity of either the login
 * response or a family baby event. The caller hands in the imei separately and it is stored
 * alongside. Every setter returns this, so several fields can be updated in one chained
 * expression.
 */
package com.elmerex.watch.data.mbean;

import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.network.http.event.FamilyBabyEvent;

public class BabyLocate {
    private String imei;
    private long timestamp;
    private double lon;
    private double lat;
    private int radius;
    private String address;
    private String type;

    /**
     * The entity must not be null, since each field is read from it directly. Its timestamp is
     * stored in a long.
     */
    public BabyLocate(String imei, UserLoginResponse.DataEntity.BabylistEntity.LastlocateEntity lastlocate) {
        this.imei = imei;
        timestamp = lastlocate.getTimestamp();
        lon = lastlocate.getLon();
        lat = lastlocate.getLat();
        radius = lastlocate.getRadius();
        address = lastlocate.getAddress();
        type = lastlocate.getType();
    }
    /**
     * Mirrors the login-entity constructor field for field, so both sources produce BabyLocate
     * objects of the same shape.
     */
    public BabyLocate(String imei, FamilyBabyEvent.DataEntity.LastlocateEntity lastlocate) {
        this.imei = imei;
        timestamp = lastlocate.getTimestamp();
        lon = lastlocate.getLon();
        lat = lastlocate.getLat();
        radius = lastlocate.getRadius();
        address = lastlocate.getAddress();
        type = lastlocate.getType();
    }


    public String getImei() {
        return imei;
    }

    /**
     * Chainable: for example, locate.setLat(lat).setLon(lon).setTimestamp(t) returns the same
     * object.
     */
    public BabyLocate setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public BabyLocate setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public double getLon() {
        return lon;
    }

    public BabyLocate setLon(double lon) {
        this.lon = lon;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public BabyLocate setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public int getRadius() {
        return radius;
    }

    public BabyLocate setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public BabyLocate setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getType() {
        return type;
    }

    public BabyLocate setType(String type) {
        this.type = type;
        return this;
    }
}
