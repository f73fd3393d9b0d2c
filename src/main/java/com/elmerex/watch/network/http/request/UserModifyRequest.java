/*
 * Updates the user's profile. make optionally reads an image file, Base64-encodes it as the
 * portrait, and passes it with the session, relate, passwords and is_encrypt to the constructor,
 * which adds each optional field only when it has content. session and is_encrypt are always sent
 * to /user/Modify, and the reply becomes a UserModifyEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.UserModifyEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：修改用户信息
 */
public class UserModifyRequest extends BaseRequest {
	private static final String requestURL = "/user/Modify";
	private JSONObject requestJSON = new JSONObject();

	private UserModifyRequest(String session, String relate, String oldpassword, String password, String portrait, int is_encrypt) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("is_encrypt", is_encrypt);
			if(relate != null && !relate.equals("")){
				requestJSON.put("relate", relate);
			}
			if(relate != null && !relate.equals("")){
				requestJSON.put("relate", relate);
			}
			// The password pair is sent only when both old and new are non-null and non-empty. If
			// either is missing, neither key goes out, so one is never sent without the other.
			if(oldpassword != null && !oldpassword.equals("") && password != null && !password.equals("")){
				requestJSON.put("oldpassword", oldpassword);
				requestJSON.put("password", password);
			}
			// portrait is empty when make had no path or could not read the file, so a failed read
			// drops the field instead of sending an empty image.
			if(portrait != null && !portrait.equals("")){
				requestJSON.put("portrait", portrait);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session, String relate, String oldpassword, String password, String path, int is_encrypt){
		String data = "";
		if(path != null && !path.equals("")){
			try {
				File file = new File(path);
				FileInputStream in = new FileInputStream(file);
				// The buffer is sized 100 bytes past the file length; one read fills it, and only
				// the rc bytes read are encoded.
				byte[] buff = new byte[(int) file.length() + 100];
				int rc;
				try {
					rc = in.read(buff);
				} finally {
					in.close();
				}
				data = Base64.encodeToString(buff, 0, rc, Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new UserModifyRequest(session, relate, oldpassword, password, data, is_encrypt).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), UserModifyEvent.class));
	}
}
