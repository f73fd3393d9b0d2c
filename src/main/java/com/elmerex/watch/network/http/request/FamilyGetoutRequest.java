/*
 * Sends only the session to "/family/Getout" and posts the Gson-parsed FamilyGetoutEvent on the
 * default EventBus. make builds the body in the private constructor and then calls getRequest, so
 * the JSON is ready before Volley reads it. Failed calls come back as BaseRequest's ErrorEvent.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyGetoutEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyGetoutRequest extends BaseRequest {

	private static final String requestURL = "/family/Getout";
	private JSONObject requestJSON=new JSONObject();

	private FamilyGetoutRequest(String session){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JsonObjectRequest make(String session){
		return new FamilyGetoutRequest(session).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyGetoutRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyGetoutEvent.class));
	}
}
