/*
 * Represents one member of a family account in a single shape, filled from any of three sources: a
 * login response user-list entry, a family user event entry, or the signed-in User. Each
 * constructor copies the same six fields, and the plain setters and getters expose them
 * afterwards.
 */
package com.elmerex.watch.data.mbean;

import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.network.http.event.FamilyUserEvent;

public class FamilyUser {
    private String relate;
    private String phone;
    private int admin;
    private String value;
    private String userid;
    private String portrait;

    public FamilyUser (UserLoginResponse.DataEntity.UserlistEntity user){
        relate =  user.getRelate();
        phone = user.getPhone();
        admin = user.getAdmin();
        value = user.getValue();
        userid = user.getUserid();
        portrait = user.getPortrait();
    }
    public FamilyUser (FamilyUserEvent.DataEntity user){
        relate =  user.getRelate();
        phone = user.getPhone();
        admin = user.getAdmin();
        value = user.getValue();
        userid = user.getUserid();
        portrait = user.getPortrait();
    }
    /**
     * Here value comes from User.getValue, which maps relate through RelateList to a display label
     * and falls back to the empty-key entry. For the other two sources, value is whatever that
     * entity reports.
     */
    public FamilyUser (User user){
        relate =  user.getRelate();
        phone = user.getPhone();
        admin = user.getAdmin();
        value = user.getValue();
        userid = user.getUserid();
        portrait = user.getPortrait();
    }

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
