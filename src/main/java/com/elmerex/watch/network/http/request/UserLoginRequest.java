/*
 * Builds a login request in one of two forms: phone and password, or phone and an existing
 * session. The constructor chooses the form by whether password is null and tags the body with
 * type "1" or "2"; make and makeSession each pass null for the field they do not use. Both forms
 * go to /user/Login, and the reply is parsed into UserLoginResponse and posted on the default
 * EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.config.HttpConfig;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用户登录
 */
public class UserLoginRequest extends BaseRequest {
	private static final String requestURL = "/user/Login";
	private JSONObject requestJSON = new JSONObject();

	private UserLoginRequest(String phoneNumber, String password, String session) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("phone", phoneNumber);
			// Any non-null password, even an empty string, takes this branch, and the session
			// argument is then ignored. Only this form sets is_encrypt to 1.
			if(password != null){
				requestJSON.put("password", password);
				requestJSON.put("is_encrypt", 1);
				requestJSON.put("type", "1");
			}else{
				requestJSON.put("session", session);
				requestJSON.put("type", "2");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String phoneNumber, String password){
		return new UserLoginRequest(phoneNumber, password, null).getRequest();
	}

	public static JsonObjectRequest makeSession(String phoneNumber, String session){
		return new UserLoginRequest(phoneNumber, null, session).getRequest();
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
		Gson gson = new Gson();
		EventBus.getDefault().post(gson.fromJson(response.toString(), UserLoginResponse.class));
	}
}
