/*
 * Shared base for the app's JSON POST calls. Each subclass supplies a URL and a body, and
 * getRequest wraps them in a Volley JsonObjectRequest whose success and error listener is the same
 * object. Success handling is left to each subclass, while every failure is logged and posted as
 * an ErrorEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmerex.watch.network.http.event.ErrorEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public abstract class BaseRequest implements Response.Listener<JSONObject>,
		Response.ErrorListener {

	public abstract String makeRequestURL();

	public abstract JSONObject makeRequestJson();

	@Override
	public abstract void onResponse(JSONObject response);

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w(L.TAG, error.getMessage(), error);
		// Posted as an ErrorEvent, which the register and password screens wait for; it does not
		// say which request failed.
		EventBus.getDefault().post(new ErrorEvent(error));
	}

	/**
	 * Both hooks are called at this moment, so a subclass must have finished its body first. The
	 * returned request is not sent until the caller adds it to a Volley queue.
	 */
	protected JsonObjectRequest getRequest() {
		return new JsonObjectRequest(Request.Method.POST, makeRequestURL(),
				makeRequestJson(), this, this);

	}

}
