package com.elmerex.watch.network.mqtt.event;

/*
  {"type":"UserAudio","timestamp":...,"sender":"...","length":...,"content":"...","mtype":"message"}
 */
public class MqttMessageEvent {

    private String type;    // UserAudio 为成员发出，其他为手表发出
    private long timestamp; // 秒
    private String sender;  // userid 或 imei
    private long length;    // 语音长度
    /**
     * The audio id; ChatItem also keeps it as the message id, so it must be present.
     */
    private String content;

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public long getLength() {
        return length;
    }

    public String getContent() {
        return content;
    }
}
