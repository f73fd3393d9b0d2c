/*
 * Holder for a "newbaby" payload: the new device's imei and the mtype tag. MqttEvent dispatches
 * the "newbaby" key to this class through Gson.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"imei":"...",
   "mtype":"newbaby"}
 */
public class MqttNewBabyEvent {

    public static final String EventName = "newbaby";
    public static final String EventType = "Mqtt";
    private String mtype;   // 事件类型
    private String imei;    // 设备号

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getImei() {
        return imei;
    }

    public String getMtype() {
        return mtype;
    }
}
