/*
 * Describes a device entering or leaving a named region and turns that into a display sentence. It
 * extends MqttEvent, so it inherits sendEvent. It overrides the mtype accessors so they use its
 * own field.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  {"timestamp":"...","name":"小区","action":"enter","mtype":"saferegion"}
 */
public class MqttSafeRegionEvent extends MqttEvent {
    public static final String EventName = "saferegion";
    public static final String EventType = "Mqtt";
    private String timestamp;   // 时间
    private String name;    // 安全区名称
    private String action;  // enter 为进入，其他为离开
    /**
     * Shadows the parent's transient mtype. Being non-transient, this is the field Gson fills from
     * the payload.
     */
    private String mtype;   // 事件类型

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    /**
     * True only when action is exactly "enter". A null action throws NullPointerException, and
     * getString behaves the same way.
     */
    public boolean getActionType() {
        return action.equals("enter");
    }

    @Override
    public String getMtype() {
        return mtype;
    }

    public String getString() {
        if (action.equals("enter")) {
            return "宝贝进入了安全区域（" + name + "）";
        }
        return "宝贝离开了安全区域（" + name + "）";
    }
}
