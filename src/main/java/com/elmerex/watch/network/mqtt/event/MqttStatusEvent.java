/*
 * Holds a device online-status report (imei, status and mtype) and derives a boolean from the
 * status string.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"imei":"...","status":"online","mtype":"status"}
 */
public class MqttStatusEvent {

    public static final String EventName = "status";
    public static final String EventType = "Mqtt";
    private String mtype;   // 事件类型
    private String imei;
    private String status;  // online 为在线

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    /**
     * Exact, case-sensitive match on "online", so "Online" or "offline" give false. A null status
     * throws NullPointerException.
     */
    public boolean isOnline() {
        return getStatus().equals("online");
    }

    public String getStatus() {
        return status;
    }

    public String getImei() {
        return imei;
    }

    public String getMtype() {
        return mtype;
    }
}
