/*
 * Carries the list of safe regions. Each DataEntity is one circle, given by a centre lat and lon
 * and a radius in metres, plus a name, an address and an int id.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取安全区域
public class BabySaferegionGetEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"id":1,"name":"","address":"","radius":500,"lat":0,"lon":0}]}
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

    /**
     * Stays null unless the reply filled data, so check it before iterating.
     */
    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private int id;
        private String name;
        private String address;
        /**
         * The sample radius 500 covers points up to 500 m from (lat, lon), a circle about 1 km
         * across.
         */
        private int radius; //米
        private double lat;
        private double lon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public int getRadius() {
            return radius;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
