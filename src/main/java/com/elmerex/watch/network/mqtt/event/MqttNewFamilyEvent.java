/*
 * Holder for a "newfamily" payload carrying one userid and the mtype tag. MqttEvent's dispatch
 * table has no "newfamily" key, so sendEvent never builds this type.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"userid":"...","mtype":"newfamily"}
 */
public class MqttNewFamilyEvent {

    public static final String EventName = "newfamily";
    public static final String EventType = "Mqtt";
    private String mtype;   // 事件类型
    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getUserid() {
        return userid;
    }

    public String getMtype() {
        return mtype;
    }
}
