/*
 * Sends session and imei to "/family/DelBaby" and posts the Gson-parsed reply as a
 * FamilyDelBabyEvent on the default EventBus. The body is built in the constructor that make calls
 * just before getRequest. Network failures skip onResponse, and BaseRequest posts an ErrorEvent
 * instead.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyDelBabyEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDelBabyRequest extends BaseRequest {

	private static final String requestURL = "/family/DelBaby";
	private JSONObject requestJSON=new JSONObject();

	private FamilyDelBabyRequest(String session, String imei){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JsonObjectRequest make(String session, String imei){
		return new FamilyDelBabyRequest(session, imei).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyDelBabyRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		// Any reply Volley accepts as JSON is posted here whatever its content, so subscribers
		// must read the outcome from the event itself.
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyDelBabyEvent.class));
	}
}
