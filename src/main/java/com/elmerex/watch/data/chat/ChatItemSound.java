package com.elmerex.watch.data.chat;

/**
 * Gson target for voice messages (every type other than BabyRemind). Its field names must match
 * the JSON keys; content is the audio id.
 */
public class ChatItemSound {
    private String type;
    /**
     * The time is in seconds.
     */
    private long timestamp;
    private String sender;
    private long length;
    private String messageid;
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

    public String getMessageid() {
        return messageid;
    }

    public String getContent() {
        return content;
    }
}
