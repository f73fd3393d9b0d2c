/*
 * Registers a new user at /user/Regist with phone, password, verification code and is_encrypt,
 * optionally adding a portrait. make reads the file at path and Base64-encodes it. If the read
 * throws an IOException, the data stays empty and the constructor leaves portrait out. The reply
 * is parsed into UserLoginResponse, the same type the login request posts, on the default
 * EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.config.HttpConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用户注册
 */
public class UserRegistRequest extends BaseRequest {
	private static final String requestURL = "/user/Regist";
	private JSONObject requestJSON = new JSONObject();

	private UserRegistRequest(String phoneNumber, String password, String verifycode, String portrait, int is_encrypt) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("phone", phoneNumber);
			requestJSON.put("password", password);
			requestJSON.put("verifycode", verifycode);
			requestJSON.put("is_encrypt", is_encrypt);
			// Relies on make never passing null: data starts as "" and is only replaced by an
			// encoded string.
			if(!portrait.equals("")){
				requestJSON.put("portrait", portrait);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String phoneNumber, String password, String verifycode, String path, int is_encrypt){
		String data = "";
		// A missing file raises FileNotFoundException, a subclass of IOException, so it is caught
		// here too and registration proceeds without a portrait.
		try {
			File file = new File(path);
			FileInputStream in = new FileInputStream(file);
			byte[] buff = new byte[(int) file.length() + 100];
			int rc;
			try {
				rc = in.read(buff);
			} finally {
				in.close();
			}
			data = Base64.encodeToString(buff, 0, rc, Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new UserRegistRequest(phoneNumber, password, verifycode, data, is_encrypt).getRequest();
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
