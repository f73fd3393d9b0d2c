/*
 * Holds the signed-in user's session and profile, copied from the data part of a login response,
 * and turns the stored relate key into a display label. The lookup uses a shared static map, so
 * every User, and every FamilyUser built from one, reads the same table.
 */
package com.elmerex.watch.data.mbean;

import com.elmerex.watch.api.http.response.UserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class User {
    /**
     * Built with double-brace initialisation, which creates an anonymous HashMap subclass. The map
     * is public, static and mutable, so a put anywhere changes the labels for all later getValue
     * calls. The empty key holds the same label as mother and serves as the fallback.
     */
    public static final Map<String, String> RelateList = new HashMap<String, String>() {{
        put("", "妈妈");
        put("mother", "妈妈");
        put("father", "爸爸");
        put("grandpa", "爷爷");
        put("grandma", "奶奶");
        put("uncle", "叔叔");
        put("aunt", "阿姨");
    }};

    /**
     * getData() is called once per field; if it returns null, the first line throws
     * NullPointerException and no User is created.
     */
    public User(UserLoginResponse userLoginResponse) {
        session = userLoginResponse.getData().getSession();
        userid = userLoginResponse.getData().getUserid();
        phone = userLoginResponse.getData().getPhone();
        relate = userLoginResponse.getData().getRelate();
        lasttime = userLoginResponse.getData().getLasttime();
        portrait = userLoginResponse.getData().getPortrait();
        admin = userLoginResponse.getData().getAdmin();
        family = userLoginResponse.getData().getFamily();
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    private String session;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    private String userid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String phone;

    public String getRelate() {
        return relate;
    }

    public void setRelate(String relate) {
        this.relate = relate;
    }

    private String relate;

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    private String lasttime;

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    private String portrait;

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    private int admin;

    public int getFamily() {
        return family;
    }

    public void setFamily(int family) {
        this.family = family;
    }

    private int family;

    public String getValue() {
        // A null or unknown relate falls back to the empty-key entry: father gives the father
        // label, while cousin or null gives the same label as mother.
        return relate != null && RelateList.containsKey(relate) ? RelateList.get(relate) : RelateList.get("");
    }
}
