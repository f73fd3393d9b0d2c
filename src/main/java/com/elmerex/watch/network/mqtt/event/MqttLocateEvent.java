/*
 * Holds one device location report: address, imei, coordinates, timestamp, radius in metres and
 * location type, all behind plain accessors, with a default for the type.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"address":"...",
   "imei":"...","lat":...,
   "lon":...,"timestamp":...,"mtype":"locate"}
 */
public class MqttLocateEvent {

    public static final String EventName = "locate";
    public static final String EventType = "Mqtt";
    private String mtype;   // 事件类型
    private String address;   // 数据
    private String imei;
    /**
     * lat, lon, timestamp and radius are primitives, so a payload that lacks them leaves 0 rather
     * than null, and callers cannot tell a missing value from a real zero.
     */
    private double lat;
    private double lon;
    private long timestamp;
    private int radius;     // 半径 米
    private String type;    // 定位类型，默认 LBS

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getMtype() {
        return mtype;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Returns "LBS" whenever type is null, for example when the payload has no "type" key; any
     * value that was sent is returned unchanged.
     */
    public String getType() {
        if (type == null) {
            return "LBS";
        }
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    public String getImei() {
        return imei;
    }

    public int getRadius() {
        return radius;
    }

    public double getLat() {
        return lat;
    }
}
