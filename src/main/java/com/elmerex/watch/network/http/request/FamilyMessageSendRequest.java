/*
 * Sends the bytes of a file to "/family/MessageSend". make reads the file at filePath,
 * Base64-encodes it into content, and sends it with the session and time as the string length. The
 * private constructor only assembles those three keys. The reply is logged and then posted as a
 * FamilyMessageSendEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyMessageSendEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送留言 申请
 */
public class FamilyMessageSendRequest extends BaseRequest {

	private static final String requestURL = "/family/MessageSend";
	private JSONObject requestJSON=new JSONObject();

	private FamilyMessageSendRequest(String session, String content,String length){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("content", content);
			requestJSON.put("length", length);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JsonObjectRequest make(String session, String filePath,int time){
		String content="";
		try {
			File file = new java.io.File(filePath);
			FileInputStream in = new FileInputStream(file);
			// The buffer is 100 bytes longer than the file and is filled by a single read call,
			// whose return value len sets how much gets encoded.
			byte[] fileBytes = new byte[(int) file.length()+100];
			int len = in.read(fileBytes);
			in.close();
			// Only the len bytes actually read are encoded, not the spare room in the buffer.
			// Base64.DEFAULT inserts line breaks into content.
			content = Base64.encodeToString(fileBytes, 0, len, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			// If the file can't be opened or read, the trace is printed, content keeps its initial
			// value, and the request is still built and returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// time becomes text by concatenation, so 5 is sent as "5" under length.
		return new FamilyMessageSendRequest(session, content,time+"").getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyMessageSendRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		L.e("FamilyMessageSendRequest"+response.toString());
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyMessageSendEvent.class));
	}
}
