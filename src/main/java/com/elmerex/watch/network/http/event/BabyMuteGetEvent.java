/*
 * Carries the class-time mute setting. The outer int status is the reply code. DataEntity has its
 * own String status for the switch, plus start and end times kept as text.
 */
package com.elmerex.watch.network.http.event;

//获取上课静音设置
public class BabyMuteGetEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"status":"on","starttime":"08:00","endtime":"16:00"}}
     */

    private int status;
    private String msg;
    private DataEntity data;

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

    public DataEntity getData() {
        return data;
    }

    /**
     * Times stay as HH:mm text, such as "08:00" to "16:00", and nothing here checks that the end
     * comes after the start.
     */
    public static class DataEntity {
        private String status; //"on" 为开启
        private String starttime; //HH:mm
        private String endtime; //HH:mm

        /**
         * Distinct from the outer getStatus: this returns the switch text, such as "on", not the
         * reply code.
         */
        public String getStatus() {
            return status;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }
    }
}
