/*
 * Holds a reminder title and its delivery status, and getString builds a delivered or
 * not-delivered sentence around the title.
 */
package com.elmerex.watch.network.http.event.msgCenter;

/**
 * 代办提醒的值
 */
public class ValueRemind extends Value {
    private String title;
    private String status;//是否成功
    public ValueRemind(){

    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
    /**
     * Only the exact status "success" counts as delivered; any other value gives the failure
     * sentence. status must be non-null, and a null title is inserted as the text null.
     */
    @Override
    public String getString(){
        if(status.equals("success")){
            return "您预设的提醒【" +title+"】已成功送达手表";
        }else {
            return "您预设的提醒【"+title+"】未能送达手表";
        }
    }
}
