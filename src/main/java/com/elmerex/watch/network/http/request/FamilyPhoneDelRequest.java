/*
 * Sends session and phone to "/family/PhoneDel" and posts the Gson-parsed FamilyPhoneDelEvent on
 * the default EventBus. The constructor creates and fills the body before make calls getRequest,
 * so Volley gets the complete JSON. Failed calls produce an ErrorEvent through BaseRequest instead
 * of reaching onResponse.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyPhoneDelEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyPhoneDelRequest extends BaseRequest {

	private static final String requestURL = "/family/PhoneDel";
	private JSONObject requestJSON;

	private FamilyPhoneDelRequest(String session, String phone) {
		requestJSON = new JSONObject();
		try {
			requestJSON.put("session", session);
			requestJSON.put("phone", phone);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session,String phone) {
		return new FamilyPhoneDelRequest(session,phone).getRequest();
	}


	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyPhoneDelRequest.requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g = new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyPhoneDelEvent.class));
	}
}
