/*
 * Sets the device's location interval. make passes session, imei and a minute count to
 * /baby/LocateIntervalSet, and onResponse parses the reply with Gson into
 * BabyLocateIntervalSetEvent and posts it on the default EventBus. Whether the change took effect
 * is known only from that event.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyLocateIntervalSetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置设备定位时间间隔
 */
public class BabyLocateIntervalSetRequest extends BaseRequest {
    private static final String requestURL = "/baby/LocateIntervalSet";
    private JSONObject requestJSON = new JSONObject();
    /**
     * minute goes in as a JSON number, not a string; for example, 5 gives a body of session, imei
     * and "minute":5. No range check is made here, so zero or negative values are sent as given.
     */
    private BabyLocateIntervalSetRequest(String session,String imei,int minute){
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("minute", minute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static JsonObjectRequest make(String session,String imei,int minute) {
        return new BabyLocateIntervalSetRequest(session,imei,minute).getRequest();
    }
    @Override
    public String makeRequestURL() {
        return HttpConfig.getApiPath()+requestURL;
    }

    @Override
    public JSONObject makeRequestJson() {
        return requestJSON;
    }

    /**
     * The reply string is mapped by Gson onto BabyLocateIntervalSetEvent and posted to that
     * class's subscribers.
     */
    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        EventBus.getDefault().post(gson.fromJson(response.toString(), BabyLocateIntervalSetEvent.class));
    }
}
