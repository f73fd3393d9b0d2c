/*
 * Carries the watch hardware description. Every DataEntity field is a display string, so the
 * model, battery, standby time, screen, size and the water and drop ratings arrive as text to show
 * as-is, not as numbers.
 */
package com.elmerex.watch.network.http.event;

//获取手表硬件信息
public class HardwareEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"model":"","time":"","voltage":"","standby":"","screen":"","size":"","waterproof":"","drop":""}}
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

    /**
     * Stays null unless the reply filled data, so read getStatus first and check for null before
     * calling the getters.
     */
    public DataEntity getData() {
        return data;
    }

    /**
     * Holds eight strings, each null when its key is missing. Guard them before concatenating into
     * labels, or Java string concatenation will show the text "null".
     */
    public static class DataEntity {
        private String model; //型号
        private String time;
        private String voltage; //电池
        private String standby; //待机
        private String screen; //屏幕
        private String size; //尺寸
        private String waterproof; //防水
        private String drop; //防摔

        public String getModel() {
            return model;
        }

        public String getTime() {
            return time;
        }

        public String getVoltage() {
            return voltage;
        }

        public String getStandby() {
            return standby;
        }

        public String getScreen() {
            return screen;
        }

        public String getSize() {
            return size;
        }

        public String getWaterproof() {
            return waterproof;
        }

        public String getDrop() {
            return drop;
        }
    }
}
