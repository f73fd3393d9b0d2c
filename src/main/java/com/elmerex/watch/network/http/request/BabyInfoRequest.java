/*
 * Fetches the child's profile. make builds a body with session and imei for /baby/Info, and
 * onResponse parses the reply with Gson into BabyInfoEvent and posts it on the default EventBus.
 * The constructor is private, so make is the only way in.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyInfoEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝资料
 */
public class BabyInfoRequest extends BaseRequest {
    private static final String requestURL = "/baby/Info";
    private JSONObject requestJSON = new JSONObject();
    /**
     * Both values are put as strings; a JSONException only prints its trace, leaving the keys put
     * before it.
     */
    private BabyInfoRequest(String session,String imei){
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static JsonObjectRequest make(String session,String imei){
        return new BabyInfoRequest(session, imei).getRequest();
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
     * The reply object is serialised to a string so that Gson can map it onto BabyInfoEvent before
     * it is posted.
     */
    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        EventBus.getDefault().post(gson.fromJson(response.toString(), BabyInfoEvent.class));
    }
}
