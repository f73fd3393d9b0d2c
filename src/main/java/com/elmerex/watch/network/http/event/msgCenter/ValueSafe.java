/*
 * Holds a safe-zone report with longitude, latitude, zone name and action. getString turns it into
 * an entered or left message that names the zone.
 */
package com.elmerex.watch.network.http.event.msgCenter;

/**
 * 安全区域的值
 */
public class ValueSafe extends Value {
    /**
     * The coordinates are kept as strings and are not part of the getString message; only action
     * and name reach it.
     */
    private String lon ; //	经度
    private String name;//	        安全区域名称
    private String action;//	    enter：进入
    private String lat;//              纬度

    public ValueSafe(){

    }
    public void setLon(String lon) {
        this.lon = lon;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }
    public String getName() {
        return name;
    }
    public String getAction() {
        return action;
    }
    public String getLat() {
        return lat;
    }

    /**
     * Only the exact action "enter" gives the entered text. Every other action value is reported
     * as leaving the zone, and action must be non-null.
     */
    @Override
    public String getString(){
        if(action.equals("enter")){
            return "宝贝进入了安全区域（"+name+"）";
        }else{
            return "宝贝离开了安全区域（"+name+"）";
        }
    }
}
