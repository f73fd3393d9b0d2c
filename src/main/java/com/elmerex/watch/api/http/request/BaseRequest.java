/*
 * Base for Volley JSON requests, where a subclass supplies the URL and body and handles both
 * outcomes. getRequest wraps them in a POST JsonObjectRequest and registers the instance as both
 * the success listener and the error listener, so Volley sends results to the subclass's
 * onResponse or onErrorResponse.
 */
package com.elmerex.watch.api.http.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public abstract class BaseRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * 获取JsonObjectRequest请求对象
     *
     * @return 该请求对象
     */
    JsonObjectRequest getRequest() {
        // Both abstract getters are called once for each getRequest call. The returned request is
        // sent only after it is added to a Volley RequestQueue.
        return new JsonObjectRequest(Request.Method.POST, makeRequestURL(), makeRequestJson(), this, this);
    }

    /**
     * 获取请求地址
     * @return 请求的地址
     */
    public abstract String makeRequestURL();

    /**
     * 获取请求需要发送的JSON数据
     * @return 请求需要的JSON
     */
    public abstract JSONObject makeRequestJson();

    @Override
    public abstract void onResponse(JSONObject response);

    @Override
    public abstract void onErrorResponse(VolleyError error);
}
