/*
 * Sends one device event report to the server. The session, IMEI, type, value and timestamp are
 * packed into a JSON body that goes to the upload-event path under the configured API base. The
 * JSON reply is turned into a UserUploadEvent and posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.UserUploadEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

//事件上报
public class UserUploadEventRequest extends BaseRequest {

    private static final String requestURL = "/app/UploadEvent";
    private JSONObject requestJSON = new JSONObject();

    /**
     * Private, so callers go through make. If a put throws JSONException, the trace is printed and
     * the body keeps only the keys added before the failure.
     */
    private UserUploadEventRequest(String session, String imei, String type, String value, String timestamp) {
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("type", type);
            requestJSON.put("value", value);
            requestJSON.put("timestamp", timestamp);

            L.e("requestJSON:" + requestJSON.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JsonObjectRequest make(String session, String imei, String type, String value, String timestamp) {
        return new UserUploadEventRequest(session, imei, type, value, timestamp).getRequest();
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

        L.e("UserUploadEventRequest" + response.toString());

        Gson gson = new Gson();
        // Gson maps the reply's fields onto UserUploadEvent, and fields missing from the reply
        // stay unset. Every subscriber to that type on the default bus receives the result.
        EventBus.getDefault().post(gson.fromJson(response.toString(), UserUploadEvent.class));
    }

}
