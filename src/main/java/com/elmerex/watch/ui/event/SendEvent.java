/*
 * Carries a type, meant to be one of the five constants, plus a style, a title, a progress pair
 * and a reason. The setters return this, so calls chain, e.g. new SendEvent(SEND_ING,
 * s).setProgress(3).setProgress_all(10). The constructor always overwrites style, even with null;
 * title defaults to "" while reason stays null unless set.
 */
package com.elmerex.watch.ui.event;

public class SendEvent {
    public int type;
    public String style = "";
    public String title = "";
    public int progress;
    public int progress_all;
    public String reason;

    public static final int SHOW_TOAST = 1;
    public static final int SEND_START = 2;
    public static final int SEND_FAILD = 3;
    public static final int SEND_FINISH = 4;
    public static final int SEND_ING = 5;

    public SendEvent(int type, String style) {
        this.type = type;
        this.style = style;
    }

    public SendEvent setTitle(String title){
        this.title = title;
        return this;
    }

    public SendEvent setProgress(int progress){
        this.progress = progress;
        return this;
    }

    public SendEvent setProgress_all(int progress_all){
        this.progress_all = progress_all;
        return this;
    }

    public SendEvent setReason(String reason){
        this.reason = reason;
        return this;
    }
}
