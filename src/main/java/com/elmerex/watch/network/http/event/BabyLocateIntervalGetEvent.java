/*
 * Holds the reply to a locate-interval query: a status, a msg code and, inside data, the interval
 * in minutes.
 */
package com.elmerex.watch.network.http.event;

//获取定位间隔
public class BabyLocateIntervalGetEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"minute":10}}
     */

    private int status;
    private String msg;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    /**
     * Null when the reply has no data object; a data object without minute yields 0.
     */
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int minute;

        public int getMinute() {
            return minute;
        }
    }
}
