/*
 * Builds a JSON request that creates an account for a family member from a phone number, relation
 * and password, with an optional portrait read from a file. make reads and encodes the portrait
 * and passes everything to the private constructor, which fills requestJSON. getRequest from
 * BaseRequest then uses makeRequestURL and makeRequestJson. onResponse parses the reply with Gson
 * and posts it on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyInviteEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：邀请家庭成员（以手机号和密码为其建立账号）
 */
public class FamilyInviteRequest extends BaseRequest {
	private static final String requestURL = "/family/Invite";
	private JSONObject requestJSON = new JSONObject();

	/**
	 * portrait is sent only when non-empty.
	 */
	private FamilyInviteRequest(String session, String phone, String relate, String password, String portrait, int is_encrypt) {
		// All puts share one try block. If a put throws JSONException, the fields after it are
		// left out, yet the request is still built and returned.
		try {
			requestJSON.put("session", session);
			requestJSON.put("phone", phone);
			requestJSON.put("relate", relate);
			requestJSON.put("password", password);
			requestJSON.put("is_encrypt", is_encrypt);
			if(!portrait.equals("")){
				requestJSON.put("portrait", portrait);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base64-encodes the file at path as the portrait, as UserModifyRequest does. A null or empty
	 * path, or an unreadable file, leaves the portrait out.
	 */
	public static JsonObjectRequest make(Context context, String session, String phone, String relate, String password, String path, int is_encrypt){
		String data = "";
		if(path != null && !path.equals("")){
			try {
				File file = new File(path);
				FileInputStream in = new FileInputStream(file);
				// The buffer is the file length plus 100 bytes, and one read fills it. rc is the
				// count actually read, so only bytes 0..rc are encoded. For example, a 2,000-byte
				// file gets a 2,100-byte buffer and rc is at most 2,000.
				byte[] buff = new byte[(int) file.length() + 100];
				int rc = in.read(buff);
				in.close();
				data = Base64.encodeToString(buff, 0, rc, Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The constructor is private, so make is the only way in. It always hands over a non-null
		// data string, so the constructor's equals check cannot hit null.
		return new FamilyInviteRequest(session, phone, relate, password, data, is_encrypt).getRequest();
	}

	@Override
	public String makeRequestURL() {
		// The fixed path is appended to whatever root HttpConfig.getApiPath returns.
		return HttpConfig.getApiPath() + requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	/**
	 * The reply is posted as a FamilyInviteEvent.
	 */
	@Override
	public void onResponse(JSONObject response) {
		Gson gson = new Gson();
		EventBus.getDefault().post(gson.fromJson(response.toString(), FamilyInviteEvent.class));
	}
}
