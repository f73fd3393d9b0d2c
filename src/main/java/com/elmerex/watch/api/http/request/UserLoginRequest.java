/*
 * Builds the login POST request in two forms: by phone number and password, or by an existing
 * session. Each static make call creates a UserLoginRequest, whose private constructor fills the
 * JSON body, and returns the Volley request from getRequest with this object as the listener. The
 * path is prefixed with HttpConfig.getApiPath(), and Volley's success or error result is passed
 * unchanged to the RequestListener given to make.
 */
package com.elmerex.watch.api.http.request;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.config.HttpConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends BaseRequest {

    /**
     * makeRequestURL appends this directly to HttpConfig.getApiPath() and adds no separator of its
     * own.
     */
    private static final String requestURL = "/user/Login";
    private JSONObject requestJSON = new JSONObject();
    /**
     * Must be non-null, because onResponse and onErrorResponse call it without a check.
     */
    RequestListener requestListener;

    /**
     * Session form: the body holds session, type "2" and locate_crypt "1", with no phone or
     * password.
     */
    private UserLoginRequest(String session, RequestListener requestListener) {
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("type", "2");
            requestJSON.put("locate_crypt", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestListener = requestListener;
    }

    /**
     * 登陆json对象
     *
     * @param phoneNumber    手机号码
     * @param password       密码
     * @param requestListener 结果处理器
     * @param is_encrypt     是否加密
     */
    private UserLoginRequest(String phoneNumber, String password, RequestListener requestListener, int is_encrypt) {
        // Phone form sets type "1" where the session form sets "2". is_encrypt goes in as a
        // number, while type and locate_crypt go in as strings.
        try {
            requestJSON = new JSONObject();
            requestJSON.put("phone", phoneNumber);
            requestJSON.put("password", password);
            requestJSON.put("type", "1");
            requestJSON.put("locate_crypt", "1");
            requestJSON.put("is_encrypt", is_encrypt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.requestListener = requestListener;
    }

    /**
     * Returns a new request on each call, and nothing is sent until the caller queues it.
     */
    public static JsonObjectRequest make(String phoneNumber, String password, RequestListener requestListener, int is_encrypt) {
        return new UserLoginRequest(phoneNumber, password, requestListener, is_encrypt).getRequest();
    }

    public static JsonObjectRequest make(String session, RequestListener requestListener) {
        return new UserLoginRequest(session, requestListener).getRequest();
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
        requestListener.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        requestListener.onErrorResponse(error);
    }
}
