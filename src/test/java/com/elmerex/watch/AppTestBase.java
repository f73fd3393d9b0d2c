package com.elmerex.watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.util.BtnClickUtils;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.Md5Utils;
import com.elmerex.watch.util.SharedPreferencesHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import standin.BackendServer;
import standin.MediaProvider;

/**
 * Runs the app as its host would, against the server stand-in: the application from the manifest,
 * activities from the intents the app starts, and the services it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String ADMIN = "13800000001", MEMBER = "13800000002", PASSWORD = "123456";

    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    @Before
    public void resetState() throws Exception {
        BackendServer.reset();
        // A fresh event bus, so that screens and services of earlier tests get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        running.clear();
        // The app's static link state starts as in a new process.
        MainActivity.BT_OK = false;
        CentralService.linkDone = CentralService.actionDone = CentralService.dataDone = true;
        // The app's double-click guard is one static time: no click of an earlier test counts.
        Field click = BtnClickUtils.class.getDeclaredField("mLastClickTime");
        click.setAccessible(true);
        click.set(null, 0L);
        // The app keeps one preferences helper for the process; point it at this test's app.
        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance();
        Field sp = SharedPreferencesHelper.class.getDeclaredField("sp");
        Field spe = SharedPreferencesHelper.class.getDeclaredField("spe");
        sp.setAccessible(true);
        spe.setAccessible(true);
        sp.set(sph, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        spe.set(sph, ((android.content.SharedPreferences) sp.get(sph)).edit());
        watchTheBroker();
        // The device's media provider, which scans the camera's output file before the camera starts.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    // ---- the server stand-in, as other phones and the backend see it

    /** What the broker saw in this test: "con <client>", "sub <client> <filter>" and "pub <client> <topic> <payload>". */
    public static final List<String> broker = new CopyOnWriteArrayList<>();
    /** The stand-in's embedded broker. */
    public static Server brokerServer;

    private static void watchTheBroker() throws ReflectiveOperationException {
        broker.clear();
        Field b = Class.forName("standin.Mqtt").getDeclaredField("broker");
        b.setAccessible(true);
        if (brokerServer == b.get(null)) return;
        brokerServer = (Server) b.get(null);
        brokerServer.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onConnect(InterceptConnectMessage m) {
                broker.add("con " + m.getClientID());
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

    /** How often the broker has seen the app subscribe to the signed-in user's topic in this test. */
    public static int subscriptions() {
        String sub = "sub 02:00:00:00:00:00 " + AppData.getData().getTopic();
        return (int) broker.stream().filter(sub::equals).count();
    }

    /**
     * Waits until the broker has seen the app subscribe to its topic n times in this test and the
     * link has settled. A login starts MqttService twice; the first client, closed while it was
     * still connecting, can reach the broker after the second and take over its client id, and the
     * app then connects again. So it waits, twice over a short span, until every connect the app
     * began has ended and the broker's last connect was followed by the app's subscription.
     */
    public static void subscribed(int n) {
        for (int i = 0; i < 2; i++) {
            waitFor("subscription " + n, () -> subscriptions() >= n && settled());
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean settled() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(L.TAG)) log.add(l.msg);
        long begun = log.stream().filter("MqttConnection connect"::equals).count();
        // The broker reports a subscribe before it serves it; the app's log tells its acknowledgement.
        long ended = log.stream().filter(m -> m.equals("mqtt 订阅主题成功") || m.startsWith("mqtt 订阅主题失败")
                || m.startsWith("mqtt connect的连接失败")).count();
        String last = "";
        for (String e : broker) if (e.startsWith("con ") || e.startsWith("sub ")) last = e;
        return ended >= begun && last.equals("sub 02:00:00:00:00:00 " + AppData.getData().getTopic());
    }

    /** A part of the stand-in's state (users, families, babies), to read or change. */
    public static JsonObject state(String part) {
        return stored(part).getAsJsonObject();
    }

    /** Any part of the stand-in's state, such as the feedback list. */
    public static JsonElement stored(String part) {
        try {
            Field st = BackendServer.class.getDeclaredField("st");
            st.setAccessible(true);
            Field f = st.getType().getDeclaredField(part);
            f.setAccessible(true);
            return (JsonElement) f.get(st.get(null));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Another phone: posts this JSON body straight to the stand-in's API and returns its reply. */
    public static JsonObject api(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("watch.http.host") + ":"
                + BackendServer.HTTP_PORT + "/api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Logs the user in on another phone: the login reply's data. */
    public static JsonObject elsewhere(String phone) throws Exception {
        return api("/user/Login", "{\"phone\":\"" + phone + "\",\"password\":\"" + Md5Utils.encode(PASSWORD)
                + "\",\"type\":\"1\",\"is_encrypt\":1}").getAsJsonObject("data");
    }

    public static String session(String phone) throws Exception {
        return elsewhere(phone).get("session").getAsString();
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets delayed main-thread work due within ms run. Volley's ImageLoader hands a fetched image
     * over 100 ms after its reply, on the main looper's clock, which only the test moves on.
     */
    public static boolean idled(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return true;
    }

    /** The services the host runs: one instance per class, as on a device. */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /** The services the app stopped in this test, by class name. */
    public static final List<String> stoppedServices = new ArrayList<>();

    /** The host's part: stops the services the app stopped, then creates and starts those it started. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            stoppedServices.add(intent.getComponent().getClassName());
            ServiceController<? extends Service> c = running.remove(intent.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = running.get(name);
            try {
                if (c == null) running.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            c.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Ends what this test's app left running, so that it doesn't act in the next test. */
    @After
    public void endServices() {
        for (ServiceController<? extends Service> c : running.values()) c.destroy();
        running.clear();
    }

    /** Starts the activity the given one asked for, as the host would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return started(from, expected).get();
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The main screen the last login opened. */
    public static ActivityController<MainActivity> mainScreen;

    /** The login form, as later starts show it. */
    public static LoginActivity form() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_FIRST_USE", false).commit();
        runStartedServices();
        LoginActivity login = launch(LoginActivity.class);
        waitFor("login form", () -> login.findViewById(R.id.login_phone_edit) != null);
        return login;
    }

    public static void submit(LoginActivity form, String phone, String password) {
        ((EditText) form.findViewById(R.id.login_phone_edit)).setText(phone);
        ((EditText) form.findViewById(R.id.login_passwd_edit)).setText(password);
        tap(form.findViewById(R.id.login_login_button));
    }

    /** Logs in through the login form and returns the main screen the app opens. */
    public static MainActivity login(String phone) {
        LoginActivity login = form();
        submit(login, phone, PASSWORD);
        waitFor("main screen", login::isFinishing);
        mainScreen = started(login, MainActivity.class);
        runStartedServices();
        return mainScreen.get();
    }

    /** A user's tap: the app's double-click guard counts real time, a test's taps come faster. */
    public static void tap(View v) {
        try {
            Field click = BtnClickUtils.class.getDeclaredField("mLastClickTime");
            click.setAccessible(true);
            click.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
    }

    /** The visible view that shows exactly this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the visible view that shows this text (CustomDialog's buttons have no ids). */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown in a view tree, for checks on what the screen shows. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
