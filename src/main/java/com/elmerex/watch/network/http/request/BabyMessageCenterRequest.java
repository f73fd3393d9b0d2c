/*
 * Requests the message-center list for one device and one date. make builds a body of session,
 * imei and date for /baby/MessageCenter. onResponse parses the reply with Gson into
 * BabyMessageCenterEvent and posts it on the default EventBus, where subscribers of that class
 * pick it up.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyMessageCenterEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心列表请求
 */
public class BabyMessageCenterRequest extends BaseRequest{
    private static final String requestURL = "/baby/MessageCenter";
    private JSONObject requestJSON = new JSONObject();
    /**
     * All three values are put as strings. date is passed through unchanged, with no format check,
     * so its format must already match what the server expects. A JSONException prints its trace
     * and leaves the keys put so far.
     */
    private BabyMessageCenterRequest(String session,String imei,String date){
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static JsonObjectRequest make(String session,String imei,String date){
        return new BabyMessageCenterRequest(session,imei,date).getRequest();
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
     * The reply is serialised to a string, and Gson maps that string onto BabyMessageCenterEvent
     * before it is posted.
     */
    @Override
    public void onResponse(JSONObject response) {
        L.e("BabyMessageCenterRequest:"+response.toString());
        Gson gson = new Gson();
        EventBus.getDefault().post(gson.fromJson(response.toString(), BabyMessageCenterEvent.class));
    }
}
