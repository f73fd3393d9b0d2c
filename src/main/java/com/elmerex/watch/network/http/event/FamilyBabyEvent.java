/*
 * Holds the response listing a family's babies: a status, a message and a list of DataEntity
 * records. Each record carries descriptive strings, a theme number and a voltage. It also holds
 * two nested objects: an IndexEntity with activity counts and mood, and a LastlocateEntity with
 * the latest position. The message getter substitutes "" for null, while the nested objects are
 * returned as stored with no defaults.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取妈妈所有宝贝
public class FamilyBabyEvent extends HttpEvent {

    public static final String EventName = "FamilyBabyEvent";

    /**
     * status : 200
     * msg : ok
     * data : [{"name":"","phone":"","index":{"step":32,"keep":66,"mood":0},"imei":"","sex":"男","addtime":"","lastlocate":{"radius":1614,"timestamp":0,"lat":0,"type":"wifi","lon":0,"address":""},"voltage":"2.5","bluemac":"","portrait":"","version":"1.0.1"}]
     */

    private int status;
    private String msg;
    private List<DataEntity> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A missing message comes back as "", so getMsgString looks up the empty string instead of
     * null.
     */
    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * name :
         * phone :
         * index : {"step":32,"keep":66,"mood":0}
         * imei :
         * sex : 男
         * addtime :
         * lastlocate : {"radius":1614,"timestamp":0,"lat":0,"type":"wifi","lon":0,"address":""}
         * voltage : 2.5
         * bluemac :
         * portrait :
         * version : 1.0.1
         */

        private String name;
        private String phone;
        /**
         * getIndex returns this as stored, with no default instance, unlike the schedule entities
         * in BabyRegularGetEvent.
         */
        private IndexEntity index;
        private String imei;
        private String sex;
        private String addtime;
        private LastlocateEntity lastlocate;
        /**
         * Kept as a double, while the sample response above shows it as the quoted text "2.5".
         */
        private double voltage;
        private String bluemac;
        private int theme; //0-默认 1-小公主 2-小王子
        private String portrait;
        private String version;

        /**
         * Returns the raw theme number; values other than 0, 1 and 2 are not rejected here.
         */
        public int getTheme() {
            return theme;
        }

        public void setTheme(int theme) {
            this.theme = theme;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setIndex(IndexEntity index) {
            this.index = index;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setVoltage(double voltage) {
            this.voltage = voltage;
        }

        public void setLastlocate(LastlocateEntity lastlocate) {
            this.lastlocate = lastlocate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setBluemac(String bluemac) {
            this.bluemac = bluemac;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSex() {
            return sex;
        }

        public String getPhone() {
            return phone;
        }

        public IndexEntity getIndex() {
            return index;
        }

        public String getAddtime() {
            return addtime;
        }

        public double getVoltage() {
            return voltage;
        }

        public LastlocateEntity getLastlocate() {
            return lastlocate;
        }

        public String getName() {
            return name;
        }

        public String getImei() {
            return imei;
        }

        public String getBluemac() {
            return bluemac;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Activity summary with the same fields as BabyIndexEvent.DataEntity, but declared static,
         * so it can be created without an enclosing event. take is absent from the sample and
         * stays 0 when never set.
         */
        public static class IndexEntity {
            /**
             * step : 32
             * keep : 66
             * mood : 0
             */

            private int step;
            private int keep;
            /**
             * mood is a float while the counts are ints, matching BabyIndexEvent, where mood
             * arrives as a fractional value like 65.64.
             */
            private float mood;
            private int take;

            public void setTake(int take) {
                this.take = take;
            }

            public void setMood(float mood) {
                this.mood = mood;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public void setKeep(int keep) {
                this.keep = keep;
            }

            public int getTake() {
                return take;
            }

            public float getMood() {
                return mood;
            }

            public int getStep() {
                return step;
            }

            public int getKeep() {
                return keep;
            }
        }

        /**
         * Numeric fields default to 0 when not set, so a zero timestamp or zero coordinates, as in
         * the sample, cannot be told apart from a real reading at those values.
         */
        public static class LastlocateEntity {
            /**
             * radius : 1614
             * timestamp : 0
             * lat : 0
             * type : wifi
             * lon : 0
             * address :
             */

            private int radius;
            /**
             * Held as a long, unlike the string timestamps in BabyTrackLocateEvent.DataEntity, so
             * it compares numerically; the sample value is 0.
             */
            private long timestamp;
            private double lat;
            /**
             * Source of the position as a string, "wifi" in the sample; nothing here restricts its
             * values.
             */
            private String type;
            private double lon;
            private String address;

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setRadius(int radius) {
                this.radius = radius;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public double getLon() {
                return lon;
            }

            public String getAddress() {
                return address;
            }

            public int getRadius() {
                return radius;
            }

            public String getType() {
                return type;
            }

            public double getLat() {
                return lat;
            }
        }
    }
}
