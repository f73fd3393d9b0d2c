/*
 * Holds a login response as a plain bean: a numeric status, a msg code string, and a DataEntity
 * with account fields, a session and five lists of nested records. Fields are private and are
 * changed only through their setters, and nothing here parses JSON. getMsgString turns msg into
 * display text through the inherited ERROR_MSG_STRING table. Nested static classes mirror nested
 * objects, and each child record carries an index block and a last-location block. Unset fields
 * stay null for objects and zero for numbers.
 */
package com.elmerex.watch.api.http.response;

import java.util.List;

/**
 * In this class, the only use of BaseResponse is the inherited ERROR_MSG_STRING that getMsgString
 * reads.
 */
public class UserLoginResponse extends BaseResponse {
    /**
     * Stays zero when never set, so zero cannot be told apart from a missing status.
     */
    private int status;
    /**
     * Null until setData runs, so callers of getData must check it before reading nested fields.
     */
    private DataEntity data;
    /**
     * Holds a code string rather than text, and getMsgString uses it as the key into
     * ERROR_MSG_STRING.
     */
    private String msg;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Looks msg up in ERROR_MSG_STRING, so msg "10011" returns the wrong-password entry and
     * "20000" returns the success entry. When msg is null or is not one of the keys, HashMap.get
     * returns null, and callers need their own fallback text.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    /**
     * Login payload: its scalar fields describe the logged-in account, and each list field stays
     * null until its setter runs.
     */
    public static class DataEntity {

        private String relate;
        private String phone;
        private String userid;
        /**
         * Stored as a double and returned unchanged; nothing in this class applies it to any
         * coordinate.
         */
        private double locate_offset;
        private String portrait;
        /**
         * Kept as the raw string received, with no date parsing here.
         */
        private String lasttime;
        /**
         * Same key name as the field the session form of UserLoginRequest puts in its body.
         */
        private String session;
        /**
         * An absent admin or family value reads as zero, because ints default to zero.
         */
        private int admin;
        private int family;
        /**
         * Setters store the given list reference and getters return it as is, so the caller and
         * this object share one list and see each other's changes.
         */
        private List<AuthlistEntity> authlist;
        private List<AuthresultEntity> authresult;
        private List<UserlistEntity> userlist;
        private List<AuthingEntity> authing;
        private List<BabylistEntity> babylist;

        public void setRelate(String relate) {
            this.relate = relate;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setLocate_offset(double locate_offset) {
            this.locate_offset = locate_offset;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * Passing null here makes getAuthlist return null again, since no empty list is
         * substituted.
         */
        public void setAuthlist(List<AuthlistEntity> authlist) {
            this.authlist = authlist;
        }

        public void setAuthresult(List<AuthresultEntity> authresult) {
            this.authresult = authresult;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setUserlist(List<UserlistEntity> userlist) {
            this.userlist = userlist;
        }

        public void setLasttime(String lasttime) {
            this.lasttime = lasttime;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public void setAdmin(int admin) {
            this.admin = admin;
        }

        public void setFamily(int family) {
            this.family = family;
        }

        public void setAuthing(List<AuthingEntity> authing) {
            this.authing = authing;
        }

        public void setBabylist(List<BabylistEntity> babylist) {
            this.babylist = babylist;
        }

        public String getRelate() {
            return relate;
        }

        public String getPhone() {
            return phone;
        }

        public String getUserid() {
            return userid;
        }

        public double getLocate_offset() {
            return locate_offset;
        }

        /**
         * Returns the stored list itself, so adding or removing through it changes this object's
         * state.
         */
        public List<AuthlistEntity> getAuthlist() {
            return authlist;
        }

        public List<AuthresultEntity> getAuthresult() {
            return authresult;
        }

        public String getPortrait() {
            return portrait;
        }

        public List<UserlistEntity> getUserlist() {
            return userlist;
        }

        public String getLasttime() {
            return lasttime;
        }

        public String getSession() {
            return session;
        }

        public int getAdmin() {
            return admin;
        }

        public int getFamily() {
            return family;
        }

        public List<AuthingEntity> getAuthing() {
            return authing;
        }

        public List<BabylistEntity> getBabylist() {
            return babylist;
        }

        // 授权列表里谁可查看我
        public static class AuthlistEntity {

            /**
             * Carries the same relate, phone and userid names as DataEntity, plus a time string.
             */
            private String relate;
            private String phone;
            /**
             * Text as received, so order by it only after parsing it yourself.
             */
            private String time;
            private String userid;

            public void setRelate(String relate) {
                this.relate = relate;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public String getRelate() {
                return relate;
            }

            public String getPhone() {
                return phone;
            }

            public String getTime() {
                return time;
            }

            public String getUserid() {
                return userid;
            }
        }

        // 授权结果列表自己查看别人
        public static class AuthresultEntity {

            /**
             * id and result are strings, so a numeric value must be parsed before any arithmetic
             * or range check.
             */
            private String id;
            private String result;
            private String time;
            private String phone;

            public void setId(String id) {
                this.id = id;
            }

            public void setResult(String result) {
                this.result = result;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getId() {
                return id;
            }

            public String getResult() {
                return result;
            }

            public String getTime() {
                return time;
            }

            public String getPhone() {
                return phone;
            }
        }

        // 用户所属家庭圈基本信息
        public static class UserlistEntity {

            /**
             * Shares relate, phone, userid and portrait with DataEntity, and holds admin as an int
             * as DataEntity does.
             */
            private String relate;
            private String phone;
            private int admin;
            private String value;
            private String userid;
            private String portrait;

            public void setRelate(String relate) {
                this.relate = relate;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setAdmin(int admin) {
                this.admin = admin;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public void setPortrait(String portrait) {
                this.portrait = portrait;
            }

            public String getRelate() {
                return relate;
            }

            public String getPhone() {
                return phone;
            }

            public int getAdmin() {
                return admin;
            }

            public String getValue() {
                return value;
            }

            public String getUserid() {
                return userid;
            }

            public String getPortrait() {
                return portrait;
            }
        }

        // 授权结果列表别人查看自己
        public static class AuthingEntity {

            private String phone;
            /**
             * Typed String here, although DataEntity and UserlistEntity hold admin as an int, so
             * checks against it need equals rather than ==.
             */
            private String admin;

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setAdmin(String admin) {
                this.admin = admin;
            }

            public String getPhone() {
                return phone;
            }

            public String getAdmin() {
                return admin;
            }
        }

        // 宝贝信息列表
        public static class BabylistEntity {

            /**
             * One child record: sex and version are strings, voltage is a double and theme is an
             * int, all held unchanged.
             */
            private String sex;
            private String phone;
            /**
             * Nested objects stay null when absent, so getIndex and getLastlocate need null checks
             * before their fields are read.
             */
            private IndexEntity index;
            private String addtime;
            /**
             * A double, so fractional readings are kept, and 0.0 also stands for an unset value.
             */
            private double voltage;
            private LastlocateEntity lastlocate;
            private String name;
            private String imei;
            private String version;
            private String bluemac;
            private String portrait;
            private int theme;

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

            /**
             * Stores the reference given, so later edits to that IndexEntity show through
             * getIndex.
             */
            public void setIndex(IndexEntity index) {
                this.index = index;
            }

            public void setAddtime(String addtime) {
                this.addtime = addtime;
            }

            public void setVoltage(double voltage) {
                this.voltage = voltage;
            }

            /**
             * Stores the reference given, so the caller and this record share one
             * LastlocateEntity.
             */
            public void setLastlocate(LastlocateEntity lastlocate) {
                this.lastlocate = lastlocate;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setImei(String imei) {
                this.imei = imei;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public void setBluemac(String bluemac) {
                this.bluemac = bluemac;
            }

            public void setPortrait(String portrait) {
                this.portrait = portrait;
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

            public String getVersion() {
                return version;
            }

            public String getBluemac() {
                return bluemac;
            }

            public String getPortrait() {
                return portrait;
            }

            /**
             * Four counters: take, step and keep are ints and mood is a float, so only mood can
             * hold fractions.
             */
            public static class IndexEntity {

                private int take;
                private float mood;
                private int step;
                private int keep;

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
             * Last known position: lat and lon as doubles, radius as an int, timestamp as a long,
             * and type and address as strings.
             */
            public static class LastlocateEntity {

                /**
                 * A long, so values past the int range fit without overflow.
                 */
                private long timestamp;
                private double lon;
                private String address;
                private int radius;
                private String type;
                /**
                 * lat and lon default to 0.0, which is itself a valid coordinate, so check that
                 * lastlocate was set instead of testing the coordinates.
                 */
                private double lat;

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

                /**
                 * Returns the stored long unchanged, with no unit conversion here.
                 */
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
}
