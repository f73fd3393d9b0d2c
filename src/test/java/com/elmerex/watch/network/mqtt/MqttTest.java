package com.elmerex.watch.network.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.util.L;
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
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

public class MqttTest extends AppTestBase {

    /**
     * The host's part as Android plays it: one instance per service, started again with each
     * intent, destroyed by stopService; and a fresh event bus per test, so nothing from an earlier
     * test (activities, services) still answers events.
     */
    public static final class Host {
        /** What the broker saw: "sub <client> <filter>" and "pub <client> <topic> <payload>". */
        public static final List<String> broker = new CopyOnWriteArrayList<>();
        /** The services the app stopped, by class name. */
        public static final List<String> stopped = stoppedServices;
        static Server server;
        /** The main screen the last login opened. */
        public static ActivityController<MainActivity> main;

        public static void begin() throws Exception {
            Field f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
            broker.clear();
            Field b = Class.forName("standin.Mqtt").getDeclaredField("broker");
            b.setAccessible(true);
            if (server != b.get(null)) {
                server = (Server) b.get(null);
                server.addInterceptHandler(new AbstractInterceptHandler() {
                    @Override
                    public String getID() {
                        return "test";
                    }

                    @Override
                    public void onSessionLoopError(Throwable error) {
                    }

                    @Override
                    public void onSubscribe(InterceptSubscribeMessage m) {
                        broker.add("sub " + m.getClientID() + " " + m.getTopicFilter());
                    }

                    @Override
                    public void onPublish(InterceptPublishMessage m) {
                        broker.add("pub " + m.getClientID() + " " + m.getTopicName() + " " + m.getPayload().toString(StandardCharsets.UTF_8));
                    }
                });
            }
        }

        public static void end() {
            try {
                if (publisher != null) publisher.disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            publisher = null;
        }

        static BlockingConnection publisher;

        /** Publishes a push (UTF-8 JSON) to the logged-in user's topic, as the backend does. */
        public static void push(String json) throws Exception {
            if (publisher == null) {
                MQTT mqtt = new MQTT();
                mqtt.setHost("tcp://" + System.getProperty("watch.mqtt.host") + ":1883");
                mqtt.setClientId("test-publisher");
                publisher = mqtt.blockingConnection();
                publisher.connect();
            }
            publisher.publish("telling/" + AppData.getData().getSession() + "/" + AppData.getData().getUser().getUserid() + "/push",
                    json.getBytes(StandardCharsets.UTF_8), QoS.AT_LEAST_ONCE, false);
        }

        public static void runServices() {
            runStartedServices();
        }

        /** As AppTestBase.login, with the services run as above. */
        public static MainActivity login(String phone) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("KEY_FIRST_USE", false).commit();
            runServices();
            LoginActivity login = launch(LoginActivity.class);
            waitFor("login form", () -> login.findViewById(R.id.login_phone_edit) != null);
            ((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
            ((EditText) login.findViewById(R.id.login_passwd_edit)).setText(PASSWORD);
            login.findViewById(R.id.login_login_button).performClick();
            waitFor("main screen", login::isFinishing);
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            runServices();
            return main.get();
        }

        public static int subscriptions() {
            String sub = "sub 02:00:00:00:00:00 " + AppData.getData().getTopic();
            return (int) broker.stream().filter(sub::equals).count();
        }

        /** Clicks the view in the dialog that shows this text (CustomDialog's buttons have no ids). */
        public static void click(Dialog dialog, String text) {
            View v = find(dialog.getWindow().getDecorView(), text);
            assertTrue("no " + text + " in the dialog", v != null);
            v.performClick();
        }

        static View find(View v, String text) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
            return null;
        }

        /** A part of the server stand-in's state (users, families, babies), to change before a push. */
        public static JsonObject state(String part) {
            try {
                Field st = Class.forName("standin.BackendServer").getDeclaredField("st");
                st.setAccessible(true);
                Object state = st.get(null);
                Field f = state.getClass().getDeclaredField(part);
                f.setAccessible(true);
                return (JsonObject) f.get(state);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /** Waits until the broker has seen the app subscribe to its topic n times in this test. */
        public static void subscribed(int n) {
            waitFor("subscription " + n, () -> subscriptions() >= n);
            // The broker reports a subscribe before it serves it; the app's log tells its acknowledgement.
            waitFor("acknowledged subscription " + n, () -> ShadowLog.getLogsForTag(L.TAG).stream()
                    .filter(l -> l.msg.equals("mqtt 订阅主题成功")).count() >= n);
        }
    }

    @Before
    public void begin() throws Exception {
        Host.begin();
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
        Host.login(ADMIN);
        assertEquals("telling/" + AppData.getData().getSession() + "/1/#", AppData.getData().getTopic());
        Host.subscribed(1);
        int seen = Host.subscriptions();
        Host.server.disconnectClient("02:00:00:00:00:00");
        waitFor("subscription after the drop", () -> Host.subscriptions() > seen);
        Host.push("{\"mtype\":\"custom\",\"title\":\"t\",\"content\":\"after the drop\"}");
        waitFor("notification", () -> shown("t|after the drop"));
    }

    @Test
    public void keepAliveAlarmPublishesTheClientId() {
        Host.login(ADMIN);
        Host.subscribed(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(28 * 60 * 1000, alarm.interval);
        alarms.fireAlarm(alarm);
        Host.runServices();
        waitFor("keep-alive", () -> Host.broker.contains("pub 02:00:00:00:00:00 02:00:00:00:00:00/keepalive 02:00:00:00:00:00"));
    }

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
        Host.login(ADMIN);
        Host.subscribed(1);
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
        MainActivity main = Host.login(ADMIN);
        Host.subscribed(1);
        int take = AppData.getData().getNowBaby().getIndex().getTake();
        AppData.getData().chatUnread = 99;
        Host.push("{\"mtype\":\"message\",\"type\":\"UserAudio\",\"sender\":\"2\",\"timestamp\":1700000000,\"length\":3,\"content\":\"9\"}");
        waitFor("unread", () -> AppData.getData().chatUnread == 100);
        assertEquals("99+", ((Button) main.findViewById(R.id.main_chat_unread1)).getText().toString());
        assertEquals(take + 1, AppData.getData().getNowBaby().getIndex().getTake());
    }

    @Test
    public void babyPushesRefreshTheBabies() throws Exception {
        MainActivity main = Host.login(ADMIN);
        Host.subscribed(1);
        JsonObject babies = Host.state("babies"), family = Host.state("families").getAsJsonObject("1");
        JsonObject second = babies.getAsJsonObject("861234567890123").deepCopy();
        second.addProperty("imei", "861234567890124");
        babies.add("861234567890124", second);
        family.getAsJsonArray("babies").add("861234567890124");
        Host.push("{\"mtype\":\"newbaby\",\"imei\":\"861234567890124\"}");
        waitFor("new baby", () -> AppData.getData().getBabys().size() == 2);

        babies.getAsJsonObject("861234567890123").addProperty("name", "小强");
        Host.push("{\"mtype\":\"modifybaby\",\"imei\":\"861234567890123\"}");
        waitFor("new name on the home", () -> ((TextView) main.findViewById(R.id.babyname1)).getText().toString().equals("小强"));

        family.getAsJsonArray("babies").remove(new JsonPrimitive("861234567890124"));
        Host.push("{\"mtype\":\"outbaby\",\"imei\":\"861234567890124\"}");
        waitFor("baby gone", () -> AppData.getData().getBabys().size() == 1);
    }

    @Test
    public void familyPushesRefreshTheMembersAndOutfamilyForSelfLogsOut() throws Exception {
        MainActivity main = Host.login(ADMIN);
        Host.subscribed(1);
        JsonObject family = Host.state("families").getAsJsonObject("1");
        JsonObject third = Host.state("users").getAsJsonObject("2").deepCopy();
        third.addProperty("userid", "3");
        third.addProperty("phone", "13800000003");
        Host.state("users").add("3", third);
        family.getAsJsonArray("members").add("3");
        Host.push("{\"mtype\":\"newfamily\",\"userid\":\"3\"}");
        waitFor("new member", () -> AppData.getData().getFamilyUsers().containsKey("3"));

        family.getAsJsonArray("members").remove(new JsonPrimitive("2"));
        Host.push("{\"mtype\":\"outfamily\",\"userid\":\"2\"}");
        waitFor("member gone", () -> !AppData.getData().getFamilyUsers().containsKey("2"));

        Host.push("{\"mtype\":\"outfamily\",\"userid\":\"1\"}");
        waitFor("re-login dialog", () -> lastDialog() != null && texts(lastDialog().getWindow().getDecorView()).contains("您已被管理员删除"));
        Host.click(lastDialog(), "同意");
        follow(main, LoginActivity.class);
        assertEquals("", AppData.getData().getSession());
    }

    @Test
    public void customVoltageAndSaferegionPushesShowNotifications() throws Exception {
        Host.login(ADMIN);
        Host.subscribed(1);
        Host.push("{\"mtype\":\"custom\",\"title\":\"通知\",\"content\":\"明天放假\"}");
        waitFor("custom", () -> shown("通知|明天放假"));
        Host.push("{\"mtype\":\"voltage\",\"imei\":\"861234567890123\",\"voltage\":\"15\"}");
        waitFor("voltage", () -> shown("电量过低|剩余电量：15%"));
        Host.push("{\"mtype\":\"saferegion\",\"timestamp\":\"1700000000\",\"name\":\"学校\",\"action\":\"enter\"}");
        waitFor("saferegion", () -> shown("安全|宝贝进入了安全区域（学校）"));
    }
}
