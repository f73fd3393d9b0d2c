/*
 * Checks the app's MQTT push handling against a broker, with Host publishing JSON pushes as the
 * backend would to the logged-in user's topic. Each test logs in as the admin, waits for the app
 * to subscribe, then pushes one or more message types and waits for the effect: posted events, a
 * changed unread count, a notification, refreshed babies or family members, or a re-login dialog.
 * For refresh pushes, the test first edits the backend state the app fetches again, so the app's
 * new data can only come from the refetch. Host keeps one publisher connection across the pushes
 * of a test, and end drops it after each test.
 */
package com.elmerex.watch.network.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.mqtt.event.MqttLocateEvent;
import com.elmerex.watch.network.mqtt.event.MqttStatusEvent;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import de.greenrobot.event.EventBus;

public class MqttTest extends AppTestBase {

    /** The backend's side of the pushes. */
    public static final class Host {
        /**
         * Connected lazily by the first push of a test and reused by later ones; null means no
         * connection.
         */
        static BlockingConnection publisher;

        public static void end() {
            try {
                if (publisher != null) publisher.disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Cleared even when the disconnect succeeds, so the next test's first push opens a new
            // connection.
            publisher = null;
        }

        /** Publishes a push (UTF-8 JSON) to the logged-in user's topic, as the backend does. */
        public static void push(String json) throws Exception {
            if (publisher == null) {
                MQTT mqtt = new MQTT();
                // The broker host comes from the system property watch.mqtt.host, on the plain
                // MQTT port 1883.
                mqtt.setHost("tcp://" + System.getProperty("watch.mqtt.host") + ":1883");
                mqtt.setClientId("test-publisher");
                publisher = mqtt.blockingConnection();
                publisher.connect();
            }
            // The topic is telling/<session>/<userid>/push, under the topic the app subscribes to;
            // QoS at least once, not retained.
            publisher.publish("telling/" + AppData.getData().getSession() + "/" + AppData.getData().getUser().getUserid() + "/push",
                    json.getBytes(StandardCharsets.UTF_8), QoS.AT_LEAST_ONCE, false);
        }
    }

    @After
    public void end() {
        Host.end();
    }

    /** Whether a notification with this "title|text" is shown. */
    static boolean shown(String text) {
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT))) return true;
        return false;
    }

    @Test
    public void subscribesAfterLoginAndAgainAfterTheBrokerDropsTheLink() throws Exception {
        login(ADMIN);
        // The app's topic is the session followed by the admin's user id 1 and a wildcard,
        // covering the push topic Host uses.
        assertEquals("telling/" + AppData.getData().getSession() + "/1/#", AppData.getData().getTopic());
        subscribed(1);
        int seen = subscriptions();
        // The broker drops the app's client by its client id; the app must subscribe once more,
        // then a push must still reach it.
        brokerServer.disconnectClient("02:00:00:00:00:00");
        subscribed(seen + 1);
        Host.push("{\"mtype\":\"custom\",\"title\":\"t\",\"content\":\"after the drop\"}");
        waitFor("notification", () -> shown("t|after the drop"));
    }

    @Test
    public void keepAliveAlarmPublishesTheClientId() {
        login(ADMIN);
        subscribed(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The keep-alive repeats every 28 minutes: 28 × 60 × 1000 = 1,680,000 ms.
        assertEquals(28 * 60 * 1000, alarm.interval);
        alarms.fireAlarm(alarm);
        // Firing the alarm only queues a service start, so queued services are run here to do the
        // publish.
        runStartedServices();
        // The broker log must show the client publishing its own id to <clientid>/keepalive.
        waitFor("keep-alive", () -> broker.contains("pub 02:00:00:00:00:00 02:00:00:00:00:00/keepalive 02:00:00:00:00:00"));
    }

    /**
     * Set by the onEvent handlers below; each holds the last event of its type.
     */
    MqttLocateEvent locate;
    MqttStatusEvent status;

    public void onEvent(MqttLocateEvent e) {
        locate = e;
    }

    public void onEvent(MqttStatusEvent e) {
        status = e;
    }

    @Test
    public void locateAndStatusPushesArePosted() throws Exception {
        login(ADMIN);
        subscribed(1);
        // Registered after login, so only events from the pushes below are caught.
        EventBus.getDefault().register(this);
        Host.push("{\"mtype\":\"status\",\"imei\":\"861234567890123\",\"status\":\"online\"}");
        Host.push("{\"mtype\":\"locate\",\"address\":\"人民广场\",\"imei\":\"861234567890123\",\"lat\":31.2,\"lon\":121.4,"
                + "\"timestamp\":1700000000,\"radius\":50,\"type\":\"GPS\"}");
        waitFor("events", () -> locate != null && status != null);
        assertEquals("online", status.getStatus());
        assertEquals("人民广场", locate.getAddress());
    }

    @Test
    public void messagePushRaisesTheUnreadCount() throws Exception {
        MainActivity main = login(ADMIN);
        subscribed(1);
        int take = AppData.getData().getNowBaby().getIndex().getTake();
        // Starting from 99 shows the label's cap: 100 unread is displayed as "99+".
        AppData.getData().chatUnread = 99;
        Host.push("{\"mtype\":\"message\",\"type\":\"UserAudio\",\"sender\":\"2\",\"timestamp\":1700000000,\"length\":3,\"content\":\"9\"}");
        waitFor("unread", () -> AppData.getData().chatUnread == 100);
        assertEquals("99+", ((Button) main.findViewById(R.id.main_chat_unread1)).getText().toString());
        // A voice message from another family member also raises the current baby's take count by
        // one.
        assertEquals(take + 1, AppData.getData().getNowBaby().getIndex().getTake());

        // the app in the background: since Android 5 its own task is still the one listed
        mainScreen.pause().stop();
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
        self.pid = android.os.Process.myPid();
        // The process counts as cached while its task still lists the main screen on top, so only
        // the process importance can show that the app is in the background.
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(self));
        shadowOf(am).setTasks(Collections.singletonList(task));
        Host.push("{\"mtype\":\"message\",\"type\":\"UserAudio\",\"sender\":\"2\",\"timestamp\":1700000001,\"length\":3,\"content\":\"9\"}");
        // In the background the message appears as a notification whose text names the sender's
        // relation.
        waitFor("notification", () -> shown("新消息|来自" + AppData.getData().getFamilyUsers().get("2").getRelate()));
    }

    @Test
    public void babyPushesRefreshTheBabies() throws Exception {
        MainActivity main = login(ADMIN);
        subscribed(1);
        JsonObject babies = state("babies"), family = state("families").getAsJsonObject("1");
        // The second baby is a copy of the first with its own IMEI, added to both the babies list
        // and family 1.
        JsonObject second = babies.getAsJsonObject("861234567890123").deepCopy();
        second.addProperty("imei", "861234567890124");
        babies.add("861234567890124", second);
        family.getAsJsonArray("babies").add("861234567890124");
        Host.push("{\"mtype\":\"newbaby\",\"imei\":\"861234567890124\"}");
        waitFor("new baby", () -> AppData.getData().getBabys().size() == 2);

        // Renaming the first baby on the backend and pushing modifybaby must reach the name shown
        // on the home screen.
        babies.getAsJsonObject("861234567890123").addProperty("name", "小强");
        Host.push("{\"mtype\":\"modifybaby\",\"imei\":\"861234567890123\"}");
        waitFor("new name on the home", () -> ((TextView) main.findViewById(R.id.babyname1)).getText().toString().equals("小强"));

        // The baby is removed from the family before outbaby is pushed, so the refetch returns a
        // single baby.
        family.getAsJsonArray("babies").remove(new JsonPrimitive("861234567890124"));
        Host.push("{\"mtype\":\"outbaby\",\"imei\":\"861234567890124\"}");
        waitFor("baby gone", () -> AppData.getData().getBabys().size() == 1);
    }

    @Test
    public void familyPushesRefreshTheMembersAndOutfamilyForSelfLogsOut() throws Exception {
        MainActivity main = login(ADMIN);
        subscribed(1);
        JsonObject family = state("families").getAsJsonObject("1");
        // The new member 3 copies user 2 with its own id and phone, and joins family 1.
        JsonObject third = state("users").getAsJsonObject("2").deepCopy();
        third.addProperty("userid", "3");
        third.addProperty("phone", "13800000003");
        state("users").add("3", third);
        family.getAsJsonArray("members").add("3");
        Host.push("{\"mtype\":\"newfamily\",\"userid\":\"3\"}");
        waitFor("new member", () -> AppData.getData().getFamilyUsers().containsKey("3"));

        family.getAsJsonArray("members").remove(new JsonPrimitive("2"));
        Host.push("{\"mtype\":\"outfamily\",\"userid\":\"2\"}");
        waitFor("member gone", () -> !AppData.getData().getFamilyUsers().containsKey("2"));

        // Userid 1 is the logged-in admin, so this outfamily is about the app's own user: it must
        // show a dialog, lead back to the login screen and clear the session.
        Host.push("{\"mtype\":\"outfamily\",\"userid\":\"1\"}");
        waitFor("re-login dialog", () -> lastDialog() != null && texts(lastDialog().getWindow().getDecorView()).contains("您已被管理员删除"));
        click(lastDialog().getWindow().getDecorView(), "同意");
        follow(main, LoginActivity.class);
        assertEquals("", AppData.getData().getSession());
    }

    @Test
    public void customVoltageAndSaferegionPushesShowNotifications() throws Exception {
        login(ADMIN);
        subscribed(1);
        Host.push("{\"mtype\":\"custom\",\"title\":\"通知\",\"content\":\"明天放假\"}");
        waitFor("custom", () -> shown("通知|明天放假"));
        // The voltage value, 15, appears in the low-battery notification text as a percentage.
        Host.push("{\"mtype\":\"voltage\",\"imei\":\"861234567890123\",\"voltage\":\"15\"}");
        waitFor("voltage", () -> shown("电量过低|剩余电量：15%"));
        // The saferegion push names the region and the action, and both show up in the
        // notification text.
        Host.push("{\"mtype\":\"saferegion\",\"timestamp\":\"1700000000\",\"name\":\"学校\",\"action\":\"enter\"}");
        waitFor("saferegion", () -> shown("安全|宝贝进入了安全区域（学校）"));
    }
}
