package com.elmerex.watch.network.http.request;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRemindModEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改提醒记录(提醒开启、关闭设置)
 */
public class BabyRemindModRequest extends BaseRequest {

    private static final String requestURL = "/baby/RemindMod";

    private JSONObject requestJSON = new JSONObject();

    //remindid 提醒id
    //status 开启/关闭状态
    private BabyRemindModRequest(String session, String remindid, String status) {

        // Status-only change: just session, remindid and status are sent.
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("remindid", remindid);
            requestJSON.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Title, time, audio and length are skipped when null or empty (length goes with audio), but
     * weekday and userlist only when null, so an empty string is still sent for those two.
     */
    private BabyRemindModRequest(String session, String remindid,
                                 String title, String time, String weekday, String userlist, String audio,
                                 long length) {

        try {

            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            // 提醒id
            requestJSON.put("remindid", remindid);
            if (title != null && !title.equals("")) {
                requestJSON.put("title", title);
            }

            if (time != null && !time.equals("")) {
                requestJSON.put("time", time);
            }

            if (weekday != null) {
                requestJSON.put("weekday", weekday);
            }

            if (userlist != null) {
                requestJSON.put("userlist", userlist);
            }

            // Audio and length go only with a new recording, so an edit without one keeps the old.
            if (audio != null && !audio.equals("")) {
                requestJSON.put("audio", audio);
                requestJSON.put("length", length);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String remindid,
                                         String title, String time, String weekday, String userlist,
                                         String filePath, long fileTime) {
        String data = "";
        // data starts as the empty string and stays so when no path is given or the file cannot be
        // read; the constructor then leaves audio and length out.
        if (filePath != null && !filePath.equals("")) {

            try {
                File file = new File(filePath);
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[(int) file.length() + 100];
                int length = in.read(buffer);
                in.close();
                // Base64.DEFAULT wraps long output with line breaks.
                data = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // fileTime is sent as length, with the audio only.
        return new BabyRemindModRequest(session, remindid, title,
                time, weekday, userlist, data, fileTime).getRequest();
    }

    /**
     * Overload that sends only the on/off status for a reminder.
     */
    public static JsonObjectRequest make(String session, String remindid, String status) {
        return new BabyRemindModRequest(session, remindid, status)
                .getRequest();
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
        // The reply is parsed into BabyRemindModEvent and posted on the default EventBus.
        Gson gson = new Gson();
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyRemindModEvent.class));
    }
}
