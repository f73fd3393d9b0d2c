/*
 * Receives either a request's JSON result or its Volley error.
 */
package com.elmerex.watch.api.http;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface RequestListener {
    void onResponse(JSONObject response);

    void onErrorResponse(VolleyError error);
}
