/*
 * Sends session, phone and an optional name to "/family/PhoneAdd" and posts the reply as a
 * FamilyPhoneAddEvent on the default EventBus. Both make overloads share the constructor, and the
 * two-argument one passes a null name. Failures are reported through BaseRequest's ErrorEvent.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyPhoneAddEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyPhoneAddRequest extends BaseRequest {

	private static final String requestURL = "/family/PhoneAdd";
	private JSONObject requestJSON;

	private FamilyPhoneAddRequest(String session,String name, String phone) {
		requestJSON = new JSONObject();
		try {
			requestJSON.put("session", session);
			// The check trims first, so a name of null, "" or "  " is left out. A name that passes
			// is sent untrimmed.
			if (name!=null&&!name.trim().equals("")){
				requestJSON.put("name", name);
			}
			// phone is put without a check, and a null phone drops the key.
			requestJSON.put("phone", phone);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session,String phone) {
		return new FamilyPhoneAddRequest(session,null,phone).getRequest();
	}

	public static JsonObjectRequest make(String session,String name,String phone) {
		return new FamilyPhoneAddRequest(session,name,phone).getRequest();
	}



	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyPhoneAddRequest.requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g = new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyPhoneAddEvent.class));
	}
}
