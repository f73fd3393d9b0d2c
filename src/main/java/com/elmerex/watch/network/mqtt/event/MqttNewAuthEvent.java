/*
 * Holder for a "newauth" payload with relate, phone and userid strings; MqttEvent dispatches that
 * key to this class through Gson.
 */
package com.elmerex.watch.network.mqtt.event;

/*  新成员需要认证

  {"relate":"...","phone":"...","userid":"...","mtype":"newauth"}
 */
public class MqttNewAuthEvent {

    /**
     * This class has no mtype field, so the payload's mtype key is simply skipped during binding.
     */
    public static final String EventName = "newauth";
    public static final String EventType = "Mqtt";
    private String relate;   // 关系
    private String phone;   // 账户
    private String userid;

    public void setRelate(String relate) {
        this.relate = relate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRelate() {
        return relate;
    }

    /**
     * Returns exactly what getRelate() returns, with no mapping or formatting.
     */
    public String getRelateString() {
        return getRelate();
    }

    public String getPhone() {
        return phone;
    }

    public String getUserid() {
        return userid;
    }
}
