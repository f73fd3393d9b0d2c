package com.elmerex.watch.network.http.event;

import java.util.List;

//获取指数详情
public class BabyIndexMoreEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"count":30,"timestamp":1450000000}]}  (12 entries = months of the year, more than 24 = days of the month, otherwise points of the day)
     */

    private int status;
    private String msg;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        // Returns "" in place of null, so getMsgString never looks up a null key.
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private float count;
        private double timestamp; //秒

        public float getCount() {
            return count;
        }

        public double getTimestamp() {
            return timestamp;
        }
    }
}
