package com.elmerex.watch.network.http.event;

import com.android.volley.VolleyError;

//网络请求失败（超时、无连接、非 2xx 或非 JSON 的回复）
/**
 * Posted by BaseRequest in place of a reply when Volley reports an error.
 */
public class ErrorEvent extends HttpEvent {

    private String msg;

    public ErrorEvent(VolleyError error) {
        // Volley leaves the message null for timeouts and HTTP error codes.
        msg = error.getMessage();
    }

    public String getMsgString() {
        return msg != null ? "网络连接异常（" + msg + "）" : "网络连接异常";
    }
}
