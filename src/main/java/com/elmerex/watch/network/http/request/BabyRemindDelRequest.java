/*
 * Deletes one reminder by its id. The body carries only session and remindid, with no imei, and
 * goes to the RemindDel endpoint. Gson deserialises the server's reply into BabyRemindDelEvent,
 * which is broadcast on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRemindDelEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除提醒记录
 *
 */
public class BabyRemindDelRequest extends BaseRequest {

    private static final String requestURL = "/baby/RemindDel";

    private JSONObject requestJSON = new JSONObject();

    /**
     * The reminder id is sent as a string, so it reaches the server exactly as the caller formats
     * it.
     */
    private BabyRemindDelRequest(String session, String remindid) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("remindid", remindid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call builds a new instance, so no body is shared between two deletes.
     */
    public static JsonObjectRequest make(String session, String remindid) {
        return new BabyRemindDelRequest(session, remindid)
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
                gson.fromJson(response.toString(), BabyRemindDelEvent.class));
    }

}
