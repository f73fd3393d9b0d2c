/*
 * Resets a forgotten password: phone, new password, verification code and the is_encrypt flag go
 * into the body for /user/ForgetPassword, and no session is sent. make is the only entry point and
 * returns the inherited getRequest result. The reply becomes a UserForgetPasswordEvent on the
 * default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.UserForgetPasswordEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class UserForgetPasswordRequest extends BaseRequest {
	private static final String requestURL = "/user/ForgetPassword";
	private JSONObject requestJSON = new JSONObject();

	/**
	 * The password string is placed as given, with no change here, beside the integer is_encrypt.
	 */
	private UserForgetPasswordRequest(String phoneNumber, String password, String verifycode, int is_encrypt){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("phone", phoneNumber);
			requestJSON.put("password", password);
			requestJSON.put("verifycode", verifycode);
			requestJSON.put("is_encrypt", is_encrypt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String phoneNumber, String password, String verifycode, int is_encrypt){
		return new UserForgetPasswordRequest(phoneNumber, password, verifycode, is_encrypt).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), UserForgetPasswordEvent.class));
	}
}
