/*
 * Asks the server for a verification code for a phone number. The number goes into a one-key JSON
 * body posted to the verify-code path under the configured API base. The reply is parsed into a
 * UserVerifycodeEvent and posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.UserVerifycodeEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifycodeRequest extends BaseRequest {
    private static final String requestURL = "/user/Verifycode";
    private JSONObject requestJSON = new JSONObject();

    private UserVerifycodeRequest(String phoneNumber) {
        try {
            requestJSON = new JSONObject();
            requestJSON.put("phone", phoneNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JsonObjectRequest make(String phoneNumber) {
        return new UserVerifycodeRequest(phoneNumber).getRequest();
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
        // No status check is made here, so judging success from the parsed reply is left to the
        // UserVerifycodeEvent subscribers.
        EventBus.getDefault().post(gson.fromJson(response.toString(), UserVerifycodeEvent.class));
    }

}
