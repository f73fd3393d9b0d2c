/*
 * Holds one watch wearer's profile in a single form, built from either of two server payloads: the
 * login response's baby list entry or a family baby event entry. Each constructor copies the
 * scalar fields first. It then builds a nested BabyIndex from the payload's index entity and a
 * BabyLocate from its last-location entity, passing along the imei it has already copied. Callers
 * read the result through getters, and a few setters return this so updates can be chained.
 */
package com.elmerex.watch.data.mbean;

import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.network.http.event.FamilyBabyEvent;

public class Baby {
    private String sex;
    private String phone;
    private String addtime;
    private double voltage;
    private String name;
    private String imei;
    private String bluemac;
    private String portrait;
    private String version;
    private BabyIndex index;
    private BabyLocate babyLocate;
    private int theme;

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Copies every field from the login entry. The imei is assigned before babyLocate is built
     * because BabyLocate takes it as an argument; building babyLocate above the imei assignment
     * would store null. A null index or last-location entity makes the nested constructors throw
     * NullPointerException.
     */
    public Baby(UserLoginResponse.DataEntity.BabylistEntity baby) {
        sex = baby.getSex();
        phone = baby.getPhone();
        addtime = baby.getAddtime();
        voltage = baby.getVoltage();
        name = baby.getName();
        imei = baby.getImei();
        bluemac = baby.getBluemac();
        portrait = baby.getPortrait();
        version = baby.getVersion();
        theme = baby.getTheme();
        index = new BabyIndex(baby.getIndex());
        babyLocate = new BabyLocate(imei,baby.getLastlocate());
    }
    /**
     * Runs the same copy sequence as the login-entry constructor, so a field added to one must
     * also be added here for both sources to yield the same Baby.
     */
    public Baby(FamilyBabyEvent.DataEntity baby) {
        sex = baby.getSex();
        phone = baby.getPhone();
        addtime = baby.getAddtime();
        voltage = baby.getVoltage();
        name = baby.getName();
        imei = baby.getImei();
        bluemac = baby.getBluemac();
        portrait = baby.getPortrait();
        version = baby.getVersion();
        theme = baby.getTheme();
        index = new BabyIndex(baby.getIndex());
        babyLocate = new BabyLocate(imei,baby.getLastlocate());
    }
    private String relate;
    private String birthday;
    private int weight;
    private String MuteStatus;
    private int height;
    private int age;
    private int steplen;



    public String getSex() {
        return sex;
    }

    public Baby setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public Baby setName(String name) {
        this.name = name;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddtime() {
        return addtime;
    }

    public double getVoltage() {
        return voltage;
    }

    public String getName() {
        return name;
    }

    /**
     * Picks the label from theme, not from sex: a theme of 2 gives one fixed label, and any other
     * value, including the default 0, gives the other.
     */
    public String getSexString() {
        return theme == 2 ? "女" : "男";
    }

    public String getImei() {
        return imei;
    }

    public String getBluemac() {
        return bluemac;
    }

    // Formats the 12-digit hex MAC as colon-separated upper-case pairs, using a default when none is set
    public String getBluetoothMac() {
        // A null or empty bluemac is replaced in the field itself, so getBluemac also returns the
        // default after this call.
        if (bluemac == null || bluemac.equals("")) {
            bluemac = "c4544458cb7a";
        }
        // The value needs at least 12 characters or substring throws
        // StringIndexOutOfBoundsException, and characters past the twelfth are dropped. For
        // example, a1b2c3d4e5f6 becomes A1:B2:C3:D4:E5:F6.
        String mac = bluemac.toUpperCase();
        String mac0 = mac.substring(0, 2);
        String mac1 = mac.substring(2, 4);
        String mac2 = mac.substring(4, 6);
        String mac3 = mac.substring(6, 8);
        String mac4 = mac.substring(8, 10);
        String mac5 = mac.substring(10, 12);
        return mac0 + ":" + mac1 + ":" + mac2 + ":" + mac3 + ":" + mac4 + ":" + mac5;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getVersion() {
        return version;
    }

    public BabyIndex getIndex() {
        return index;
    }

    public BabyLocate getBabyLocate() {
        return babyLocate;
    }

    /**
     * This is an inner, non-static class, so each instance keeps a reference to its enclosing Baby
     * and can only be created through one.
     */
    public class BabyIndex {
        private int keep;
        private int take;
        private float mood;
        private int step;

        public BabyIndex(UserLoginResponse.DataEntity.BabylistEntity.IndexEntity index) {
            keep = index.getKeep();
            take = index.getTake();
            mood = index.getMood();
            step = index.getStep();
        }
        public BabyIndex(FamilyBabyEvent.DataEntity.IndexEntity index) {
            keep = index.getKeep();
            take = index.getTake();
            mood = index.getMood();
            step = index.getStep();
        }

        /**
         * Setters return this so several can be chained, e.g. index.setKeep(1).setStep(200).
         */
        public BabyIndex setKeep(int keep) {
            this.keep = keep;
            return this;
        }

        public BabyIndex setTake(int take) {
            this.take = take;
            return this;
        }

        public BabyIndex setMood(float mood) {
            this.mood = mood;
            return this;
        }

        public BabyIndex setStep(int step) {
            this.step = step;
            return this;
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

    public String getRelate() {
        return relate;
    }

    public String getBirthday() {
        return birthday;
    }
    public int getWeight() {
        return weight;
    }

    public String getMuteStatus() {
        return MuteStatus;
    }

    public int getHeight() {
        return height;
    }


    public int getAge() {
        return age;
    }

    public int getSteplen() {
        return steplen;
    }
}
