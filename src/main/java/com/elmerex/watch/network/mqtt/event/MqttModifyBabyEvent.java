/*
 * Holder for a "modifybaby" notice that names one device by imei. MqttEvent maps the "modifybaby"
 * key to this class, so Gson fills imei and mtype from that payload.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  宝贝基本信息变动
  {"imei":"...",
   "mtype":"modifybaby"}
 */
public class MqttModifyBabyEvent {

    public static final String EventName = "modifybaby";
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
