package com.elmerex.watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.util.BtnClickUtils;
import com.elmerex.watch.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.BackendServer;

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
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Logs in through the login form and returns the main screen the app opens. */
    public static MainActivity login(String phone) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_FIRST_USE", false).commit();
        runStartedServices();
        LoginActivity login = launch(LoginActivity.class);
        waitFor("login form", () -> login.findViewById(R.id.login_phone_edit) != null);
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.login_passwd_edit)).setText(PASSWORD);
        login.findViewById(R.id.login_login_button).performClick();
        waitFor("main screen", login::isFinishing);
        MainActivity main = follow(login, MainActivity.class);
        runStartedServices();
        return main;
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
