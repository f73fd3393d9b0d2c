/*
 * One chat entry, built from a remind message (ChatItemMind), a sound message (ChatItemSound) or
 * an MQTT push event. The string constants name the message kinds held in type. Timestamps are in
 * seconds and are formatted into timestampText once, in the constructor. Identity comes from
 * messageid through equals and hashCode, while compareTo sorts by timestamp.
 */
package com.elmerex.watch.data.chat;

import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.mqtt.event.MqttMessageEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatItem implements Comparable<ChatItem> {

    /**
     * Computed once when the class loads, so a later change to the API path does not reach this
     * URL.
     */
    public static final String BaseUrl = HttpConfig.getApiPath() + "/family/MessageContent";

    public static final String BabyRemind = "BabyRemind";
    public static final String BabyTape = "BabyTape";
    public static final String UserAudio = "UserAudio";
    public static final String BabyAudio = "BabyAudio";
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss", Locale.getDefault());


    private String type;

    private long timestamp;

    private String sender;
    private long length;
    private String messageid;
    private String content;
    private String time;
    private String timestampText;

    private List<String> userlist;
    private String title;
    private String mood;
    private String modelid;
    private String remindid;
    /**
     * Copied from the reminddata's integer type, and separate from the string type field.
     */
    private int remindType;

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public ChatItem(ChatItemMind chatItemMind) {
        this.type = chatItemMind.getType();
        this.timestamp = chatItemMind.getTimestamp();
        this.sender = chatItemMind.getSender();
        this.length = chatItemMind.getLength();
        this.messageid = chatItemMind.getMessageid();
        // A remind message without reminddata throws NullPointerException here.
        this.userlist = chatItemMind.getReminddata().getUserlist();
        this.title = chatItemMind.getReminddata().getTitle();
        this.mood = chatItemMind.getReminddata().getMood();
        this.modelid = chatItemMind.getReminddata().getModelid();
        this.remindid = chatItemMind.getReminddata().getRemindid();
        this.remindType = chatItemMind.getReminddata().getType();

        // Seconds become milliseconds: 1,500,000,000 becomes 1,500,000,000,000. The field is long,
        // so ChatItemMind's int timestamp is widened before the multiplication.
        this.timestampText = sdf.format(new Date(timestamp * 1000));
    }

    public ChatItem(ChatItemSound chatItemSound) {
        this.type = chatItemSound.getType();
        this.timestamp = chatItemSound.getTimestamp();
        this.sender = chatItemSound.getSender();
        this.length = chatItemSound.getLength();
        this.messageid = chatItemSound.getMessageid();
        this.content = chatItemSound.getContent();
        this.timestampText = sdf.format(new Date(timestamp * 1000));

    }

    public ChatItem(MqttMessageEvent mqttMessageEvent) {
        this.type = mqttMessageEvent.getType();
        this.timestamp = mqttMessageEvent.getTimestamp();
        this.sender = mqttMessageEvent.getSender();
        this.length = mqttMessageEvent.getLength();
        // Both messageid and content take the event's content, so for MQTT items, equals compares
        // by that value.
        this.messageid = mqttMessageEvent.getContent();
        this.content = mqttMessageEvent.getContent();
        this.timestampText = sdf.format(new Date(timestamp * 1000));

    }


    public String getUrl() {
        // content is used as the audio id without URL encoding. With session "s1" and content
        // "a9", this gives BaseUrl?session=s1&audioid=a9. Remind items never set content, so they
        // give "audioid=null".
        return BaseUrl + "?session=" + AppData.getData().getSession() + "&audioid=" + this.content;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<String> userlist) {
        this.userlist = userlist;
    }

    public String getTitle() {

        // A null title comes back as "", so callers can display it without a null check.
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * No constructor sets this field; it only changes through setTime.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public String getRemindid() {
        return remindid;
    }

    public void setRemindid(String remindid) {
        this.remindid = remindid;
    }

    public String getTimestampText() {
        return timestampText;
    }

    public void setTimestampText(String timestampText) {
        this.timestampText = timestampText;
    }

    @Override
    public int compareTo(ChatItem another) {

        // Ascending by timestamp: 100 against 40 gives 60, a positive result, so the earlier item
        // sorts first.
        return (getTimestamp() == another.getTimestamp()) ? 0 : (int) (getTimestamp() - another.getTimestamp());

    }

    @Override
    public int hashCode() {
        // equals and hashCode both require a non-null messageid.
        return getMessageid().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatItem && getMessageid().equals(((ChatItem) o).getMessageid());
    }
}
