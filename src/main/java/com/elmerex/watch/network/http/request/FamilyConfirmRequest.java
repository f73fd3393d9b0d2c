/*
 * Sends session and userid to "/family/Confirm" and republishes the reply as a FamilyConfirmEvent
 * on the default EventBus. make runs the constructor, which fills the body, before getRequest, so
 * the JSON is ready when BaseRequest hands it to Volley. Failures become an ErrorEvent.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyConfirmEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定添加 会员
 */
public class FamilyConfirmRequest extends BaseRequest {

	private static final String requestURL = "/family/Confirm";
	/**
	 * This field has no initializer, but the constructor assigns it before any put, so
	 * makeRequestJson never sees null when called through make.
	 */
	private JSONObject requestJSON;

	private FamilyConfirmRequest(String session, String userid) {
		requestJSON = new JSONObject();
		try {
			requestJSON.put("session", session);
			requestJSON.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session,String userid) {
		return new FamilyConfirmRequest(session,userid).getRequest();
	}


	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyConfirmRequest.requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g = new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyConfirmEvent.class));
	}
}
