/*
 * Holds the result of a login request: a numeric status, a message code string and a nested data
 * tree with lists named for users, babies, authing entries and authorisation results. Every class
 * is a plain mutable bean whose setters store their arguments as given and whose getters return
 * them unchanged. The one exception is getMsg, which turns a null code into an empty string so
 * that getMsgString can look it up in the inherited ERROR_MSG_STRING table. All nested classes are
 * inner (non-static), so each instance is tied to an instance of its enclosing class.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

public class UserLoginEvent extends HttpEvent{
    /**
     * Numeric result status; an int that reads 0 until setStatus is called.
     */
    private int status;

    /**
     * Hides HttpEvent.EventName: UserLoginEvent.EventName reads this value, while access through
     * the HttpEvent type still yields the base value.
     */
    public static final String EventName = "UserLoginEvent";

    /**
     * Accepts any int; no range of status values is enforced here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Turns a null code into an empty string so callers, and getMsgString, never see null from
     * here; a non-null value is returned unchanged.
     */
    public String getMsg() {
        return msg != null ? msg : "";
    }

    /**
     * Looks the message code up in the inherited table. For example, a code of 10011 yields the
     * wrong-password text, an unset code yields the entry for the empty key, and a code absent
     * from the table yields null.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    /**
     * Raw message code as last set; it may be null, which getMsg masks.
     */
    private String msg;

    /**
     * Stores the reference as given, with no copy and no null check.
     */
    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Root of the nested payload; it stays null until setData is called, so readers must allow for
     * null.
     */
    private DataEntity data;

    /**
     * Inner (non-static) class, so creating one needs an enclosing UserLoginEvent, as in event.new
     * DataEntity(); each class nested below is likewise tied to its direct enclosing instance.
     */
    public class DataEntity {
        private String session;
        /**
         * Stored as an int here and in UserlistEntity but as a String in AuthingEntity, so values
         * cannot be compared between them without conversion.
         */
        private int admin;

        public void setRelate(String relate) {
            this.relate = relate;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * List setters keep the caller's own list, so later changes to that list show through the
         * getters, and null is kept as null.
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

        /**
         * Getters return the stored references directly; a list returned here is the same object
         * that was passed to its setter.
         */
        public String getRelate() {
            return relate;
        }

        public String getPhone() {
            return phone;
        }

        public String getUserid() {
            return userid;
        }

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

        /**
         * Fields that are never set keep Java defaults: 0 for family and admin, and null for every
         * string and list.
         */
        private int family;
        private List<AuthingEntity> authing;
        private List<BabylistEntity> babylist;
        private String relate;
        private String phone;
        private String userid;
        private List<AuthlistEntity> authlist;
        private List<AuthresultEntity> authresult;
        private String portrait;
        private List<UserlistEntity> userlist;
        private String lasttime;

        /**
         * Entry of the authing list, with both phone and admin held as strings.
         */
        public class AuthingEntity {
            private String phone;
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

        /**
         * Entry of the babylist; it holds identifiers such as imei and bluemac, plus two nested
         * objects, index and lastlocate, which stay null until set.
         */
        public class BabylistEntity {
            private String sex;
            private String phone;
            private IndexEntity index;
            private String addtime;
            /**
             * A double that reads 0.0 when never set, which getVoltage cannot tell apart from a
             * real reading of zero.
             */
            private double voltage;
            private LastlocateEntity lastlocate;
            private String name;
            private String imei;
            private String bluemac;
            private String portrait;
            private String version;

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
             * Counters for one babylist entry; take is a double while mood, step and keep are
             * ints, and all read 0 until set.
             */
            public class IndexEntity {
                private double take;
                private int mood;
                private int step;
                private int keep;

                public void setTake(double take) {
                    this.take = take;
                }

                public void setMood(int mood) {
                    this.mood = mood;
                }

                public void setStep(int step) {
                    this.step = step;
                }

                public void setKeep(int keep) {
                    this.keep = keep;
                }

                public double getTake() {
                    return take;
                }

                public int getMood() {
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
             * Last known position for one babylist entry: latitude and longitude as doubles, plus
             * radius, address and a type string.
             */
            public class LastlocateEntity {
                /**
                 * Held in a 32-bit int, so the largest storable value is 2147483647; anything
                 * larger cannot be held here.
                 */
                private int timestamp;
                private double lon;
                private String address;
                private int radius;
                private String type;
                /**
                 * Pairs with lon above; neither is range-checked, so any double is accepted.
                 */
                private double lat;

                public void setTimestamp(int timestamp) {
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

                public int getTimestamp() {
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

        /**
         * Entry of the userlist; unlike AuthingEntity, admin here is an int.
         */
        public class UserlistEntity {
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

        /**
         * Entry of the authlist; time is kept as a string and is never parsed here.
         */
        public class AuthlistEntity {
            private String relate;
            private String phone;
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

        /**
         * Entry of the authresult list; result, id, phone and time are all plain strings.
         */
        public class AuthresultEntity {
            private String result;
            private String id;

            public void setResult(String result) {
                this.result = result;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * Phone and time are declared at the end of the class, after the accessors that use
             * them; field order in Java does not affect this.
             */
            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getResult() {
                return result;
            }

            public String getId() {
                return id;
            }

            public String getPhone() {
                return phone;
            }

            public String getTime() {
                return time;
            }

            private String phone;
            private String time;
        }
    }
}
