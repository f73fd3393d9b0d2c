/*
 * Carries the watch's last known position. DataEntity gives a latitude and longitude, an accuracy
 * radius, an address string, a timestamp and the kind of fix, so callers can place and label a
 * point on a map.
 */
package com.elmerex.watch.network.http.event;

//获取宝贝最后位置
public class BabyLastLocateEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"lat":0,"lon":0,"radius":0,"address":"","timestamp":0,"type":"LBS"}}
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
     * Primitive fields default to 0 when their key is missing, which reads the same as the no-fix
     * and unknown-time values.
     */
    public static class DataEntity {
        private double lat; //0 表示没有定位
        private double lon;
        private int radius; //米
        private String address;
        private long timestamp; //秒, 0 表示未知
        private String type; //LBS 或 GPS

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public int getRadius() {
            return radius;
        }

        public String getAddress() {
            return address;
        }

        /**
         * The value is in seconds; multiply by 1000 for java.util.Date, so 1450000000 becomes
         * 1450000000000L.
         */
        public long getTimestamp() {
            return timestamp;
        }

        public String getType() {
            return type;
        }
    }
}
