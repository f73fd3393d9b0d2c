/*
 * Sends real Volley requests through the app's queue and checks that a reply becomes an EventBus
 * event. It logs in with the MD5 of the password and takes the session from the reply's data
 * object. Then it asks for the baby index twice: with that session the posted event has status 200
 * and the step count, and with "expired" it has status 300.
 */
package com.elmerex.watch.network.http;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;
import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.api.http.request.UserLoginRequest;
import com.elmerex.watch.network.http.event.BabyIndexEvent;
import com.elmerex.watch.network.http.request.BabyIndexRequest;
import com.elmerex.watch.util.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;

import de.greenrobot.event.EventBus;

public class RequestTest extends AppTestBase {
    /**
     * Set by the login listener when the reply arrives, which waitFor polls.
     */
    JSONObject login;
    /**
     * Filled by onEvent from whichever BabyIndexEvent was posted last.
     */
    BabyIndexEvent index;

    /**
     * EventBus calls this by its name, on the posting thread, while this instance is registered.
     */
    public void onEvent(BabyIndexEvent e) {
        index = e;
    }

    @Test
    public void requestPostsItsEventFromTheServersReply() throws Exception {
        MyApp.getInstance().addToRequestQueue(UserLoginRequest.make(ADMIN, Md5Utils.encode(PASSWORD), new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                login = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 1));
        waitFor("login reply", () -> login != null);
        String session = login.getJSONObject("data").getString("session");
        EventBus.getDefault().register(this);
        try {
            MyApp.getInstance().addToRequestQueue(BabyIndexRequest.make(session, "861234567890123"));
            waitFor("index event", () -> index != null);
            assertEquals(200, index.getStatus());
            assertEquals(3200, index.getData().getStep());

            // Reset so the second wait cannot pass on the first request's event.
            index = null;
            MyApp.getInstance().addToRequestQueue(BabyIndexRequest.make("expired", "861234567890123"));
            waitFor("index event", () -> index != null);
            assertEquals(300, index.getStatus());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
