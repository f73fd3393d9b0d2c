/*
 * Holder for an "outbaby" payload that names a device by imei, plus the mtype tag. MqttEvent
 * dispatches the "outbaby" key to this class via Gson.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"imei":"...",
   "mtype":"outbaby"}
 */
public class MqttOutBabyEvent {

    public static final String EventName = "outbaby";
    public static final String EventType = "Mqtt";
    private String mtype;   // 事件类型
    private String imei;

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
