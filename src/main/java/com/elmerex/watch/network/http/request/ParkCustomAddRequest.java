/*
 * Uploads a custom story or song. make reads the audio file named by filePath, Base64-encodes its
 * bytes, and puts them with session, title, type and length into the JSON body for /custom/Add. A
 * null or empty path, or a file that cannot be opened or read, leaves audio as the empty string,
 * and the request is still built. The reply becomes a ParkCustomAddEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomAddEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：上传编辑儿歌和故事
 */
public class ParkCustomAddRequest extends BaseRequest {
	RequestListener requestListener;
	private static final String requestURL = "/custom/Add";
	private JSONObject requestJSON = new JSONObject();

	private ParkCustomAddRequest(String session, String title, int type, int length, String audio) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("title", title);
			requestJSON.put("type", type);
			requestJSON.put("length", length);
			requestJSON.put("audio", audio);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session, String title, int type, int length, String filePath){
		String audio = "";
		if(filePath != null && !filePath.equals("")){
			try {
				File file = new File(filePath);
				FileInputStream in = new FileInputStream(file);
				// The buffer is 100 bytes larger than the file length reported at this moment, and
				// one read fills it. rc is the count actually read, so only those bytes are
				// encoded; for a 2000-byte file the buffer holds 2100 bytes and rc is 2000.
				byte[] buff = new byte[(int) file.length() + 100];
				int rc;
				try {
					rc = in.read(buff);
				} finally {
					in.close();
				}
				audio = Base64.encodeToString(buff, 0, rc, Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new ParkCustomAddRequest(session, title, type, length, audio).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), ParkCustomAddEvent.class));
	}
}
