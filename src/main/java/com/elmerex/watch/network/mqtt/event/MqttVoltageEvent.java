/*
 * Holds a "voltage" payload, which reaches this class through MqttEvent's dispatch table: the
 * device imei and the reading kept as the string that was sent, e.g. "21".
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"voltage":"21","imei":"...","mtype":"voltage"}
 */
public class MqttVoltageEvent {

    public static final String EventName = "voltage";
    public static final String EventType = "Mqtt";
    private String imei;
    private String mtype;   // 事件类型
    /**
     * Stored as text, so callers must parse it themselves; no range or format check is made here.
     */
    private String voltage;  // 电压

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getImei() {
        return imei;
    }

    public String getMtype() {
        return mtype;
    }
}
