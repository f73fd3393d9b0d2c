/*
 * Holds app-wide session state in one instance that is stored on MyApp and reached through
 * getData(). The session string, the verification-code time and the anti-lost flag are loaded from
 * SharedPreferencesHelper when the instance is built and written back by save(). Babies and family
 * members live only in memory, each kept both as a map keyed by IMEI or user ID and as an ordered
 * Vector that the login and refresh responses rebuild. nowBabyImei selects which baby getNowBaby()
 * and the anti-lost event refer to. setUser must come before setFamilyUsers, which puts the
 * logged-in user first.
 */
package com.elmerex.watch.data;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.data.mbean.Baby;
import com.elmerex.watch.data.mbean.FamilyUser;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.FamilyBabyEvent;
import com.elmerex.watch.network.http.event.FamilyUserEvent;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.SharedPreferencesHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AppData {
    private static final String KEY_SESSION = "KEY_SESSION";
    private static final String KEY_VCODE_TIME = "KEY_VCODE_TIME";
    private static final String KEY_ANTILOST = "KEY_ANTILOST";
    private static final String KEY_FIRST_USE = "KEY_FIRST_USE";
    private static final String KEY_FIRST_CHAT = "KEY_FIRST_CHAT";

    private User user;//用户信息
    private Map<String, Baby> babys;
    private List<UserLoginResponse.DataEntity .AuthlistEntity> authlist;
    private Map<String, FamilyUser> familyUsers;
    private String session;
    public boolean babyChange = false;
    public long vcodeTime = 0;
    private boolean antiLost;
    public int chatUnread = 0;
    public AMapLocation nowLocation = null;
    private double locate_offset;
    private Vector<Baby> babyArray;
    private Vector<FamilyUser> familyArray;
    /**
     * Starts empty so that the first setBabys call picks the first baby; getAdminBaby falls back
     * to this IMEI when adminBabyImei is null or empty.
     */
    private String nowBabyImei = "";
    private String adminBabyImei = "";
    private boolean isonline;
    private boolean firstUse;
    private boolean firstChat;
    /**
     * Persists the flag at once, and posts an Antilost event only when the current baby exists and
     * has a Bluetooth MAC; otherwise only the flag changes.
     */
    public AppData setAntiLost(boolean antiLost) {
        this.antiLost = antiLost;
        sph.set(KEY_ANTILOST, antiLost);
        if (getNowBaby() != null && getNowBaby().getBluetoothMac() != null) {
            EventBus.getDefault().post(new Antilost(antiLost, getNowBaby().getBluetoothMac()));
        }
        return this;
    }

    public boolean isAntiLost() {
        return antiLost;
    }

    /**
     * Returns true only the first time across app runs, because reading it stores false; a second
     * check in the same run already sees false.
     */
    public boolean isFirstUse() {
        firstUse = sph.getBoolean(KEY_FIRST_USE, true);
        if (firstUse) {
            sph.set(KEY_FIRST_USE, false);
        }
        return firstUse;
    }

    /**
     * Same one-time behaviour as isFirstUse, kept under its own key.
     */
    public boolean isFirstChat() {
        firstChat = sph.getBoolean(KEY_FIRST_CHAT, true);
        if (firstChat) {
            sph.set(KEY_FIRST_CHAT, false);
        }
        return firstChat;
    }

    /**
     * Field initializers run before the constructor body, so readData() in the constructor can use
     * sph even though it is declared after the other fields.
     */
    private SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();


    /**
     * Event posted on the default EventBus, carrying the new flag and the current baby's Bluetooth
     * MAC.
     */
    public class Antilost {
        public boolean antiLost;
        public String address;

        public Antilost(boolean antiLost, String address) {
            this.antiLost = antiLost;
            this.address = address;
        }
    }

    public void readData() {
        session = sph.getStr(KEY_SESSION, "");
        vcodeTime = sph.getLong(KEY_VCODE_TIME, 0L);
        antiLost = sph.getBoolean(KEY_ANTILOST, false);
    }

    /**
     * Writes only the three persisted fields; everything else is held in memory only.
     */
    public void save() {
        sph.set(KEY_SESSION, session);
        sph.set(KEY_VCODE_TIME, vcodeTime);
        sph.set(KEY_ANTILOST, antiLost);
    }

    /**
     * Empties the session and persists that, which keeps the stored code time and anti-lost flag;
     * babyArray, familyArray and the selected IMEIs are left as they are.
     */
    public void cleanData() {
        session = "";
        save();
        user = null;
        babys = null;
        authlist = null;
        familyUsers = null;
        chatUnread = 0;
    }

    public String getSession() {
        return session;
    }

    public AppData setSession(String session) {
        L.e("Set" +session);
        this.session = session;
        save();
        return this;
    }

    public AppData setLocate_offset(double locate_offset) {
        this.locate_offset = locate_offset;
        return this;
    }

    public double getLocate_offset() {
        return locate_offset;
    }

    public User getUser() {
        return user;
    }

    public AppData setUser(User user) {
        this.user = user;
        return this;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the instance is held
     * on MyApp, not in a static field here.
     */
    public static synchronized AppData getData() {
        if (MyApp.getInstance().appData == null) {
            MyApp.getInstance().appData = new AppData();
        }
        return MyApp.getInstance().appData;
    }

    public AppData() {
        readData();
    }


    public Map<String, Baby> getBabys() {
        return babys;
    }

    public Vector<Baby> getBabyArray() {
        return babyArray;
    }

    /**
     * Returns null, not an empty array, when no baby list has been loaded.
     */
    public String[] getBabyNameArray() {
        String s[] = null;
        if (babyArray != null) {
            s = new String[babyArray.size()];
            for (int i = 0; i < babyArray.size(); i++) {
                s[i] = babyArray.get(i).getName();
            }
        }
        return s;
    }

    public void clearbabyArray(){
        if (babyArray != null) {
            babyArray.clear();
        }
    }

    /**
     * Replaces only the map; babyArray and nowBabyImei keep their values.
     */
    public AppData setBabys(Map<String, Baby> babys) {
        this.babys = babys;
        return this;
    }

    /**
     * Rebuilds both collections from the login response, and a repeated IMEI leaves the later baby
     * in the map but both babies in the Vector. The selection survives if its IMEI is still
     * present; otherwise it moves to the first baby, so with selection A and babies [B, C],
     * nowBabyImei becomes B. An empty list keeps the old selection, which then finds nothing.
     */
    public AppData setBabys(UserLoginResponse data) {
        babys = new ConcurrentHashMap<>();
        babyArray = new Vector<>();
        for (UserLoginResponse.DataEntity.BabylistEntity mbaby : data.getData().getBabylist()) {
            Baby baby = new Baby(mbaby);
            babys.put(mbaby.getImei(), baby);
            babyArray.add(baby);
        }
        if (!babyArray.isEmpty() && (nowBabyImei.equals("") || babys.get(nowBabyImei) == null)) {
            nowBabyImei = babyArray.get(0).getImei();
        }
        return this;
    }

    /**
     * Same rebuild and selection rule as the login overload, fed from a family baby event.
     */
    public AppData setBabys(FamilyBabyEvent data) {
        babys = new ConcurrentHashMap<>();
        babyArray = new Vector<>();
        for (FamilyBabyEvent.DataEntity mbaby : data.getData()) {
            Baby baby = new Baby(mbaby);
            babys.put(mbaby.getImei(), baby);
            babyArray.add(baby);
        }
        if (!babyArray.isEmpty() && (nowBabyImei.equals("") || babys.get(nowBabyImei) == null)) {
            nowBabyImei = babyArray.get(0).getImei();
        }
        return this;
    }

    public List<UserLoginResponse.DataEntity.AuthlistEntity> getAuthList() {
        return authlist;
    }

    public AppData setAuthList(List<UserLoginResponse.DataEntity.AuthlistEntity> authlist) {
        this.authlist = authlist;
        return this;
    }


    public Map<String, FamilyUser> getFamilyUsers() {
        return familyUsers;
    }

    public AppData setFamilyUsers(Map<String, FamilyUser> familyUsers) {
        this.familyUsers = familyUsers;
        return this;
    }


    /**
     * Needs user to be set. The logged-in user goes in first, so familyArray index 0 is that user,
     * followed by the response list in order; a repeated user ID keeps the last entry in the map.
     */
    public AppData setFamilyUsers(UserLoginResponse resp) {
        familyUsers = new ConcurrentHashMap<>();
        familyArray = new Vector<>();
        FamilyUser u = new FamilyUser(user);
        familyUsers.put(user.getUserid(), u);
        familyArray.add(u);
        for (UserLoginResponse.DataEntity.UserlistEntity fu: resp.getData().getUserlist()) {
            FamilyUser familyUser = new FamilyUser(fu);
            familyUsers.put(familyUser.getUserid(), familyUser);
            familyArray.add(familyUser);
        }
        return this;
    }

    /**
     * Same rebuild as the login overload, fed from a family user event.
     */
    public AppData setFamilyUsers(FamilyUserEvent resp) {
        familyUsers = new ConcurrentHashMap<>();
        familyArray = new Vector<>();
        FamilyUser u = new FamilyUser(user);
        familyUsers.put(user.getUserid(), u);
        familyArray.add(u);
        for (FamilyUserEvent.DataEntity fu: resp.getData()) {
            FamilyUser familyUser = new FamilyUser(fu);
            familyUsers.put(familyUser.getUserid(), familyUser);
            familyArray.add(familyUser);
        }
        return this;
    }

    public long getVcodeTime() {
        return vcodeTime;
    }

    public AppData setVcodeTime(long vcodeTime) {
        this.vcodeTime = vcodeTime;
        save();
        return this;
    }

    public String getNowBabyImei() {
        return nowBabyImei;
    }

    public AppData setNowBabyImei(String nowBabyImei) {
        this.nowBabyImei = nowBabyImei;
        return this;
    }

    /**
     * Null when no baby map is loaded or the selected IMEI is not in it.
     */
    public Baby getNowBaby() {
        return babys != null ? babys.get(nowBabyImei) : null;
    }

    public Baby getAdminBaby() {
        // Needs babys to be set; a null or empty adminBabyImei falls back to the current baby.
        return (adminBabyImei == null || adminBabyImei.equals("")) ? babys.get(nowBabyImei) : babys.get(adminBabyImei);
    }

    public String getFamilyName(String id) {
        return familyUsers.containsKey(id) ? familyUsers.get(id).getValue() : "";
    }

    public String getFamilyName(int pos) {
        // Any pos at or past the list size gives an empty string.
        return pos < familyArray.size() ? familyArray.get(pos).getValue() : "";
    }

    public String[] getFamilyListStr() {
        String[] fs = new String[familyArray.size()];
        for (int i = 0; i < familyArray.size(); i++) {
            // Null or empty relations become empty strings, so the array holds one non-null entry
            // per family member, in familyArray order.
            if (TextUtils.isEmpty(familyArray.get(i).getRelate())) {
                fs[i] = "";
            } else {
                fs[i] = familyArray.get(i).getRelate();
            }
        }
        return fs;
    }

    public String getAdminBabyImei() {
        return adminBabyImei;
    }

    public AppData setAdminBabyImei(String adminBabyImei) {
        this.adminBabyImei = adminBabyImei;
        return this;
    }

    public Vector<FamilyUser> getFamilyArray() {
        return familyArray;
    }

    /**
     * Yields telling/<session>/<userid>/#, where # is the MQTT multi-level wildcard; an empty
     * session still builds a topic with an empty level.
     */
    public String getTopic() {
        if (user == null || getSession() == null) {
            return "";
        }
        return "telling/" + getSession() + "/" + user.getUserid() + "/#";
    }

    private SendHistory sendHistory = new SendHistory();

    public void addSendHistory(boolean status, String title, long time) {
        sendHistory.addHistory(status, title, time);
    }
}
