/*
 * Plain holder for a custom message: title, content and mtype strings matching the sample JSON
 * keys, each read and written through an unchecked getter and setter.
 */
package com.elmerex.watch.network.mqtt.event;

/*
  定义MQTT custom类型

  {"title":"Message title","content":"Message content","mtype":"custom"}
 */
public class MqttCustomEvent {

    /**
     * EventName equals the mtype value "custom" in the sample payload; EventType is the "Mqtt" tag
     * shared by the sibling event classes.
     */
    public static final String EventName = "custom";
    public static final String EventType = "Mqtt";
    private String title;   // 数据
    private String content;
    private String mtype;   // 事件类型

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getMtype() {
        return mtype;
    }
}
