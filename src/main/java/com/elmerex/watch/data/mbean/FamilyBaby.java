/*
 * Plain mutable holder for a family baby record, with nested index and last-location objects held
 * by reference. Values enter through the void setters and leave through the getters, with no
 * conversion or validation. The nested types store take as double, mood as int and timestamp as
 * int, unlike Baby.BabyIndex and BabyLocate. So narrowing moves between them, such as a double
 * take into an int, need an explicit cast.
 */
package com.elmerex.watch.data.mbean;

public class FamilyBaby {
    private String sex;
    private String phone;
    private IndexEntity index;
    private String addtime;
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

    /**
     * The object is stored as given, not copied. Later changes made through the caller's reference
     * show up here, and getIndex returns that same instance.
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
     * Same reference semantics as setIndex; a null passed here is kept and returned by
     * getLastlocate.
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
     * Non-static inner class: creating one needs an enclosing instance, as in familyBaby.new
     * IndexEntity(), and each instance keeps a hidden reference to that FamilyBaby.
     */
    public class IndexEntity {
        private int keep;
        private int mood;
        private int step;
        private double take;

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
     * Also an inner class. Its timestamp is an int, so a value past Integer.MAX_VALUE cannot be
     * held without overflow.
     */
    public class LastlocateEntity {
        private String address;
        private double lat;
        private double lon;
        private int radius;
        private int timestamp;
        private String type;

        /**
         * Takes the int directly; a caller narrowing a long with a cast, e.g. (int) 4294967296L,
         * stores 0.
         */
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
