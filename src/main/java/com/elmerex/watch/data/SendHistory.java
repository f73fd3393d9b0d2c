/*
 * In-memory list of send records, each with a success flag, a title and a time in milliseconds.
 * SP_NAME and SP_KEY hold the same string for naming a shared preferences file and key, but this
 * class itself reads and writes nothing.
 */
package com.elmerex.watch.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendHistory {
    public static final String SP_NAME = "SendHistory";
    public static final String SP_KEY = "SendHistory";

    /**
     * The class is inner, not static, so each item needs an enclosing SendHistory. The setters
     * return the item so calls can be chained.
     */
    public class HistoryItem {
        boolean status;
        String title;
        long time;

        public HistoryItem(boolean status, String title, long time) {
            this.status = status;
            this.title = title;
            this.time = time;
        }

        public boolean isStatus() {
            return status;
        }

        public HistoryItem setStatus(boolean status) {
            this.status = status;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public HistoryItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public long getTime() {
            return time;
        }

        public HistoryItem setTime(long time) {
            this.time = time;
            return this;
        }

        public String getTimeText() {
            // The time is already in milliseconds, unlike ChatItem, which multiplies seconds by
            // 1000. A time of 0 prints as 1970-01-01 in the local zone.
            return sdf.format(new Date(time));
        }

    }

    /**
     * A no-break space joins the date and the time, so the text does not wrap between them.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss", Locale.getDefault());


    public void addHistory(boolean status, String title, long time) {
        historyList.add(new HistoryItem(status, title, time));
    }


    public List<HistoryItem> getHistoryList() {
        return historyList;
    }

    public SendHistory setHistoryList(List<HistoryItem> historyList) {
        // Keeps the caller's list itself, so later addHistory calls append to that list.
        this.historyList = historyList;
        return this;
    }

    /**
     * Initialised on construction, so a new history starts empty rather than null.
     */
    public List<HistoryItem> historyList = new ArrayList<>();
}
