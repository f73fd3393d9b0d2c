/*
 * Holder for an "outfamily" notice with one userid and the mtype tag. Its EventName key is absent
 * from MqttEvent's table, so sendEvent never produces it.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  成员被移除
 */
public class MqttOutFamilyEvent {
    public static final String EventName = "outfamily";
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
