/*
 * Builds a JSON request for the /custom/Del endpoint carrying a session and an id. Callers go
 * through make, which returns the JsonObjectRequest produced by getRequest. When a reply arrives,
 * onResponse parses it with Gson into ParkCustomDelEvent and posts it on the default EventBus, so
 * subscribers to that class receive the result.
 */
package com.elmerex.watch.network.http.event.msgCenter;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.request.BaseRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除备注点
 */
public class ParkCustomDeleteRequest extends BaseRequest {
    private static final String requestURL = "/custom/Del";
    private JSONObject requestJSON = new JSONObject();
    /**
     * Private, so instances come only from make. Both values are put as strings under session and
     * id. If put throws JSONException, the stack trace is printed and the body keeps whatever keys
     * were put before the failure.
     */
    private ParkCustomDeleteRequest(String session,String id){
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static JsonObjectRequest make(String session,String id) {
        return new ParkCustomDeleteRequest(session,id).getRequest();
    }
    @Override
    public String makeRequestURL() {
        return HttpConfig.getApiPath()+requestURL;
    }

    @Override
    public JSONObject makeRequestJson() {
        return requestJSON;
    }

    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        EventBus.getDefault().post(gson.fromJson(response.toString(), ParkCustomDelEvent.class));
    }
}
