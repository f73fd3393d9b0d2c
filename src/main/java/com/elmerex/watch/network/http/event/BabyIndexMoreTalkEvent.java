/*
 * Holds the reply to a voice-record query: a status, a msg code and a list of entries that each
 * pair a sender marker with a time. getMsgString looks the code up in ERROR_MSG_STRING, reading it
 * through getMsg so that a missing msg becomes an empty key instead of null.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取语音记录
public class BabyIndexMoreTalkEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"count":"baby","timestamp":1450000000}]}
     */

    private int status;
    private String msg;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String count; //"baby" 为手表发出，其他为APP发出
        private double timestamp; //秒

        public String getCount() {
            return count;
        }

        public double getTimestamp() {
            return timestamp;
        }
    }
}
