/*
 * Builds the mute-period request for one watch. The JSON body holds session, imei, start and end
 * time, status and weekday, and is sent to the MuteSet path under HttpConfig's API path. The
 * private constructor leaves the static make as the only way in; make fills the body and returns
 * the Volley JsonObjectRequest from getRequest. A reply is parsed by Gson into BabyMuteSetEvent
 * and posted on the default EventBus, so results reach subscribers rather than the caller.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyMuteSetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁音/取消禁音设置
 *
 */
public class BabyMuteSetRequest extends BaseRequest {

    private static final String requestURL = "/baby/MuteSet";

    /**
     * The constructor replaces this object. All six values go in as strings, and Android's
     * JSONObject.put drops a key whose value is null.
     */
    private JSONObject requestJSON = new JSONObject();

    private BabyMuteSetRequest(String session, String imei, String starttime,
                               String endtime, String status, String weekday) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            //代表开始时间
            requestJSON.put("starttime", starttime);
            //代表结束时间
            requestJSON.put("endtime", endtime);
            //代表状态
            requestJSON.put("status", status);
            //代表周天
            requestJSON.put("weekday", weekday);
        } catch (JSONException e) {
            // With literal keys and string values put does not throw here. If it did, the body
            // would keep the keys put before the failure and the request would still be built.
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei,
                                         String starttime, String endtime, String status, String weekday) {
        return new BabyMuteSetRequest(session, imei, starttime, endtime, status, weekday)
                .getRequest();
    }

    @Override
    public String makeRequestURL() {
        return HttpConfig.getApiPath() + requestURL;
    }

    @Override
    public JSONObject makeRequestJson() {

        return requestJSON;
    }

    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyMuteSetEvent.class));
    }
}
