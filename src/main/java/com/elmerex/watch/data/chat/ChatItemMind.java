/*
 * Gson target for one "BabyRemind" entry of the chat list, with ReminddataEntity holding the
 * remind details nested under "reminddata". Gson fills the private fields by name. typeName is the
 * value ChatList compares against an entry's "type" to pick this class; ChatItem then copies the
 * fields into a common entry.
 */
package com.elmerex.watch.data.chat;

import java.util.List;

public class ChatItemMind {
    public static final String typeName = "BabyRemind";

    private String type;
    /**
     * In seconds. As an int, it is widened to long in ChatItem before being turned into
     * milliseconds.
     */
    private int timestamp;
    private String sender;
    /**
     * This outer length is the one ChatItem keeps.
     */
    private long length;
    private String messageid;
    private ReminddataEntity reminddata;

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReminddata(ReminddataEntity reminddata) {
        this.reminddata = reminddata;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public ReminddataEntity getReminddata() {
        return reminddata;
    }

    public long getLength() {
        return length;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getType() {
        return type;
    }

    /**
     * Static, so it can be created without an enclosing ChatItemMind.
     */
    public static class ReminddataEntity {
        private List<String> userlist;
        private String title;
        /**
         * time and length are read here, but ChatItem copies neither of them.
         */
        private String time;
        private String mood;
        private int length;
        private String modelid;
        private String remindid;
        /**
         * An integer code, unlike the outer string type. ChatItem stores it as remindType.
         */
        private int type;

        public void setUserlist(List<String> userlist) {
            this.userlist = userlist;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setMood(String mood) {
            this.mood = mood;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setModelid(String modelid) {
            this.modelid = modelid;
        }

        public void setRemindid(String remindid) {
            this.remindid = remindid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getUserlist() {
            return userlist;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getMood() {
            return mood;
        }

        public int getLength() {
            return length;
        }

        public String getModelid() {
            return modelid;
        }

        public String getRemindid() {
            return remindid;
        }

        public int getType() {
            return type;
        }
    }
}
