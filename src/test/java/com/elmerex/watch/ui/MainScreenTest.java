/*
 * Drives the home screen after a login and checks its views against the JSON state that the tests
 * read and change through state() and baby(). Tests change that state first, by adding babies,
 * applicants or records, and then log in, or pause and resume the screen, so the app fetches it
 * again. waitFor covers the asynchronous results. Watch links come from WatchPeripheral or
 * BleTest.linkedWatch, and keep-time and Bluetooth uploads are read back from the baby's arrays
 * through events(). Host.end() runs after every test.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.ble.BleTest;
import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ble.central.GattAction;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.network.mqtt.MqttTest.Host;
import com.elmerex.watch.ui.activity.AboutActivity;
import com.elmerex.watch.ui.activity.BabyAdminActivity;
import com.elmerex.watch.ui.activity.BabyInfoActivity;
import com.elmerex.watch.ui.activity.BabyKeepActivity;
import com.elmerex.watch.ui.activity.ChatActivity;
import com.elmerex.watch.ui.activity.CommunityActivity;
import com.elmerex.watch.ui.activity.FamilyAdminActivity;
import com.elmerex.watch.ui.activity.LocationActivity;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.activity.MsgCenterActivity;
import com.elmerex.watch.ui.activity.ParkActivity;
import com.elmerex.watch.ui.activity.RemindActivity;
import com.elmerex.watch.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.WatchPeripheral;

public class MainScreenTest extends AppTestBase {
    /**
     * MAC is the watch address that the link tests connect and disconnect. IMEI keys the logged-in
     * baby in the babies state and is expected as the admin's baby.
     */
    static final String MAC = "A4:C1:38:12:34:56", IMEI = "861234567890123";

    @After
    public void end() {
        Host.end();
    }

    /**
     * Returns the baby object for IMEI inside the babies state. Tests add to its arrays and expect
     * the app to fetch the change; deepCopy is used where a separate copy is wanted.
     */
    static JsonObject baby() {
        return state("babies").getAsJsonObject(IMEI);
    }

    /**
     * Gives the resource id a drawable was created from, according to Robolectric's shadow. Views
     * hold no resource id themselves, so assertions compare this value with R.mipmap ids.
     */
    static int resourceOf(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheBabyAndFetchesTheIndexOnEachResume() throws Exception {
        MainActivity main = login(ADMIN);
        assertEquals("小明", ((TextView) main.findViewById(R.id.babyname1)).getText().toString());
        assertEquals(R.mipmap.nan, resourceOf(((ImageView) main.findViewById(R.id.babysex1)).getDrawable()));
        assertEquals(R.mipmap.bg_main1, resourceOf(main.findViewById(R.id.setbj).getBackground()));
        ImageView avatar = main.findViewById(R.id.main_baby_gravatar1);
        // The gravatar starts as the default icon, so a change shows that the image load finished.
        // idled(100) lets the main looper run between checks.
        waitFor("avatar", () -> idled(100) && resourceOf(avatar.getDrawable()) != R.mipmap.login_def_gravatar_icon_mikey);
        assertEquals(View.GONE, main.findViewById(R.id.main_chat_unread1).getVisibility());

        // A step record of 800, dated now, is added for the baby. After the resume, the fetched
        // index must total 4000 steps, with take at 3.
        JsonObject record = new JsonObject();
        record.addProperty("kind", "step");
        record.addProperty("timestamp", System.currentTimeMillis() / 1000);
        record.addProperty("count", 800);
        record.addProperty("who", "baby");
        baby().getAsJsonArray("records").add(record);
        // An unread count of 100 has three digits, so the badge must show the capped text 99+.
        AppData.getData().chatUnread = 100;
        // Pausing and resuming the screen is what triggers the new index fetch; no login happens
        // here.
        mainScreen.pause().resume();
        waitFor("index", () -> AppData.getData().getNowBaby().getIndex().getStep() == 4000);
        assertEquals(3, AppData.getData().getNowBaby().getIndex().getTake());
        assertEquals("99+", ((Button) main.findViewById(R.id.main_chat_unread1)).getText().toString());
    }

    @Test
    public void switchingBabyLogsInAgainAndShowsTheOtherBaby() throws Exception {
        // A deep copy of the first baby with a new IMEI, name and girl sex, listed under family 1,
        // gives the admin two babies to choose from.
        JsonObject second = baby().deepCopy();
        second.addProperty("imei", "861234567890124");
        second.addProperty("name", "小红");
        second.addProperty("sex", "girl");
        state("babies").add("861234567890124", second);
        state("families").getAsJsonObject("1").getAsJsonArray("babies").add("861234567890124");
        MainActivity main = login(ADMIN);
        // seen holds the subscription count after the first login, so the re-login's new
        // subscription can be detected by a rise.
        subscribed(1);
        int seen = subscriptions();

        main.findViewById(R.id.babynamelayout1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the baby picker is the second baby. Choosing it logs in again with its IMEI,
        // which is also saved under NowBabyImei.
        shadowOf(dialog).clickOnItem(1);
        waitFor("re-login", () -> ((TextView) main.findViewById(R.id.babyname1)).getText().toString().equals("小红"));
        assertEquals("861234567890124", AppData.getData().getNowBabyImei());
        assertEquals("861234567890124", SharedPreferencesHelper.getInstance().getStr("NowBabyImei", null));
        assertEquals(R.mipmap.nv, resourceOf(((ImageView) main.findViewById(R.id.babysex1)).getDrawable()));
        // Only services stopped from here on are counted: the switch must stop MqttService and no
        // other service.
        stoppedServices.clear();
        runStartedServices();
        assertEquals("[" + MqttService.class.getName() + "]", stoppedServices.toString());
        waitFor("new subscription", () -> subscriptions() > seen);
    }

    @Test
    public void homeIconsAndDrawerOpenTheirScreens() {
        MainActivity main = login(ADMIN);
        // ids and screens are parallel arrays. The view at ids[n] must start screens[n], so both
        // arrays must keep the same length and order.
        int[] ids = {R.id.main_location_icon1, R.id.main_chat_icon1, R.id.main_park_icon1, R.id.main_remind_icon1,
                R.id.main_baby_gravatar1, R.id.baby_keep_btn1, R.id.bt_home, R.id.watchAdmin, R.id.home_admin, R.id.msgCenter, R.id.about_app};
        Class<?>[] screens = {LocationActivity.class, ChatActivity.class, ParkActivity.class, RemindActivity.class,
                BabyInfoActivity.class, BabyKeepActivity.class, CommunityActivity.class, BabyAdminActivity.class,
                FamilyAdminActivity.class, MsgCenterActivity.class, AboutActivity.class};
        for (int n = 0; n < ids.length; n++) {
            main.findViewById(ids[n]).performClick();
            // getNextStartedActivity consumes each started intent, so each click's intent is
            // checked before the next click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[n].getName(), started.getComponent().getClassName());
            if (screens[n] == CommunityActivity.class) assertTrue(started.hasExtra("url"));
        }
        // One of the clicks above must have set the admin baby to the logged-in baby.
        assertEquals(IMEI, AppData.getData().getAdminBabyImei());
    }

    @Test
    public void antiLostSwitchRefusesUntilTheWatchIsLinked() {
        MainActivity main = login(ADMIN);
        View drag = main.findViewById(R.id.layout_drag1), antiLost = drag.findViewById(R.id.antilost_button);
        // it lies within the part of the menu that the open drawer shows: the content slides 60% of the width
        int[] at = new int[2];
        antiLost.getLocationInWindow(at);
        // On failure, the message shows the button's right edge and the drawer width. For a width
        // of 480, the edge must be at most 288.
        assertTrue(at[0] + antiLost.getWidth() + " of " + drag.getWidth(), at[0] + antiLost.getWidth() <= drag.getWidth() * 0.6f);
        // With no watch linked, the tap shows the not-linked toast and leaves anti-lost off, both
        // in AppData and in the KEY_ANTILOST preference.
        antiLost.performClick();
        assertEquals("尚未连接到手表", lastToast());
        assertFalse(AppData.getData().isAntiLost());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("KEY_ANTILOST", false));
    }

    @Test
    public void adminOnAPhoneWithoutBluetoothGetsTheHomeAndTheBluetoothPrompt() throws Exception {
        // Robolectric now reports no Bluetooth support, yet the admin must still get the home with
        // the baby's name and the 蓝牙不可用 dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        List<Throwable> crashes = new CopyOnWriteArrayList<>(); // on a phone, an exception left on any thread ends the app
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Every uncaught exception on any thread is collected instead of ending the run, so a
        // crash on the link thread fails the check below. The finally block puts the previous
        // handler back for later tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            MainActivity main = login(ADMIN);
            assertEquals("小明", ((TextView) main.findViewById(R.id.babyname1)).getText().toString());
            assertEquals("蓝牙不可用", shadowOf((AlertDialog) lastDialog()).getTitle().toString());
            Thread.sleep(500); // the watch link runs on its own thread
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    /**
     * Reads back uploads of one kind, in array order. keep gives the count of each keep record
     * whose who is app, taken from the baby's records. bluetooth gives the event name of each
     * bluetooth entry in msgcenter. Any other type yields an empty list. Callers take sublists
     * from a size noted before they act.
     */
    static List<String> events(String type) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : baby().getAsJsonArray(type.equals("keep") ? "records" : "msgcenter")) {
            JsonObject o = e.getAsJsonObject();
            if (type.equals("keep") && o.get("kind").getAsString().equals("keep") && o.get("who").getAsString().equals("app"))
                l.add(o.get("count").getAsString());
            if (type.equals("bluetooth") && o.get("type").getAsString().equals("bluetooth"))
                l.add(o.getAsJsonObject("value").get("event").getAsString());
        }
        return l;
    }

    @Test
    public void keepMinutesWhileLinkedAreCountedOnceAndUploaded() {
        // These sizes are taken before linking, so only uploads made by this test are compared.
        int keeps = events("keep").size(), links = events("bluetooth").size();
        WatchPeripheral watch = BleTest.linkedWatch();
        int keep = AppData.getData().getNowBaby().getIndex().getKeep();
        // Seventeen minutes of main-looper time must raise the local keep index by 17. The first
        // upload is asserted to carry 16.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(17));
        assertEquals(keep + 17, AppData.getData().getNowBaby().getIndex().getKeep());
        waitFor("keep upload", () -> events("keep").size() == keeps + 1);
        assertEquals("16.0", events("keep").get(keeps));
        assertEquals("[connection]", events("bluetooth").subList(links, events("bluetooth").size()).toString());

        // The peripheral drops the link. The app clears MainActivity.BT_OK and, within the 20
        // seconds idled below, uploads a disconnect event.
        shadowOf(watch.gatt).notifyDisconnection(MAC);
        waitFor("unlinked", () -> !MainActivity.BT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The shadow gatt may report the app's own disconnect() call a second time (it clears its
        // connected flag only after the callback), so a repeated upload is allowed.
        waitFor("disconnect upload", () -> events("bluetooth").size() >= links + 2);
        assertEquals("[connection, disconnect]", events("bluetooth").subList(links, links + 2).toString());

        // Linked again for a minute: the upload on the next disconnect counts that minute alone.
        CentralService.getInstance().addLink(GattAction.connectWith(MAC));
        // The watch is linked again directly through CentralService, not from the UI. BT_OK
        // turning true shows the app saw the link.
        waitFor("linked again", () -> MainActivity.BT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        int uploads = events("keep").size();
        shadowOf(watch.gatt).notifyDisconnection(MAC);
        waitFor("unlinked again", () -> !MainActivity.BT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Waits for a new keep upload and for at least four bluetooth events since links:
        // connection, disconnect, connection, disconnect.
        waitFor("keep upload", () -> events("keep").size() > uploads && events("bluetooth").size() > links + 3);
        // Each disconnect uploads the minute linked since the last upload (a repeated one, none).
        for (String k : events("keep").subList(keeps + 1, events("keep").size()))
            assertTrue(k, k.equals("1.0") || k.equals("0.0"));
    }

    /**
     * Collects the applicant phone of each join-request dialog shown during the test, taken as the
     * text between the first full-width colon and the first space. A text such as …：13800000003 …
     * gives 13800000003. Answered dialogs stay in the list, so it grows by one for each request
     * shown.
     */
    static List<String> joinDialogs() {
        List<String> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String t = texts(d.getWindow().getDecorView());
            if (t.contains("申请加入家庭圈")) l.add(t.substring(t.indexOf("：") + 1, t.indexOf(" ")));
        }
        return l;
    }

    /**
     * Adds a user with the given id, copied from user 2, with family 0 and phone 1380000000
     * followed by the id, so id 3 gives 13800000003. It also adds a pending join request for
     * family 1 with relation 爷爷. Single-digit ids keep the phone at 11 digits.
     */
    static void applicant(String id) {
        JsonObject u = state("users").getAsJsonObject("2").deepCopy();
        u.addProperty("userid", id);
        u.addProperty("phone", "1380000000" + id);
        u.addProperty("family", 0);
        state("users").add(id, u);
        JsonObject auth = new JsonObject();
        auth.addProperty("userid", id);
        auth.addProperty("phone", "1380000000" + id);
        auth.addProperty("relate", "爷爷");
        state("families").getAsJsonObject("1").getAsJsonArray("auths").add(auth);
    }

    /**
     * Returns the latest shown dialog whose text holds the join request, or null if there is none;
     * the tests answer that one.
     */
    static Dialog lastJoinDialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (texts(d.getWindow().getDecorView()).contains("申请加入家庭圈")) last = d;
        return last;
    }

    @Test
    public void joinRequestsAreShownOneAtATimeAndAnswered() throws Exception {
        // Two requests are pending before login, and only the first may be shown until it is
        // answered.
        applicant("3");
        applicant("4");
        login(ADMIN);
        subscribed(1);
        assertEquals("[13800000003]", joinDialogs().toString());
        click(lastJoinDialog().getWindow().getDecorView(), "同意");
        waitFor("second request", () -> joinDialogs().size() == 2);
        click(lastJoinDialog().getWindow().getDecorView(), "拒绝");
        // Answering both requests must empty family 1's pending auths.
        waitFor("answers", () -> state("families").getAsJsonObject("1").getAsJsonArray("auths").isEmpty());

        for (String id : new String[]{"5", "6", "7"}) {
            applicant(id);
            // Requests 5 to 7 arrive as newauth pushes while the home is open. They too must queue
            // and appear one per answer.
            Host.push("{\"mtype\":\"newauth\",\"relate\":\"爷爷\",\"phone\":\"1380000000" + id + "\",\"userid\":\"" + id + "\"}");
        }
        waitFor("pushed request", () -> joinDialogs().size() == 3);
        click(lastJoinDialog().getWindow().getDecorView(), "拒绝");
        waitFor("next pushed request", () -> joinDialogs().size() == 4);
        click(lastJoinDialog().getWindow().getDecorView(), "同意");
        waitFor("last pushed request", () -> joinDialogs().size() == 5);
        click(lastJoinDialog().getWindow().getDecorView(), "同意");
        waitFor("answers", () -> state("families").getAsJsonObject("1").getAsJsonArray("auths").isEmpty());
        // All five answered dialogs stay listed. members keep 1 and 2 and add 3, 6 and 7, the
        // agreed applicants; 4 and 5 were refused.
        assertEquals("[13800000003, 13800000004, 13800000005, 13800000006, 13800000007]", joinDialogs().toString());
        JsonArray members = state("families").getAsJsonObject("1").getAsJsonArray("members");
        assertEquals("[\"1\",\"2\",\"3\",\"6\",\"7\"]", members.toString());
    }

    @Test
    public void logoutUnlinksTheWatchAndReturnsToLogin() {
        WatchPeripheral watch = WatchPeripheral.install(MAC);
        MainActivity main = login(ADMIN);
        // Two subscriptions on the watch show that the link is fully set up before the logout.
        waitFor("subscribed", () -> watch.subscribed.size() == 2);
        stoppedServices.clear();
        // Logout must stop MqttService, set the session to an empty string and the user to null,
        // finish the screen and start LoginActivity.
        main.findViewById(R.id.log_out).performClick();
        runStartedServices();
        assertTrue(stoppedServices.toString(), stoppedServices.contains(MqttService.class.getName()));
        assertEquals("", AppData.getData().getSession());
        assertNull(AppData.getData().getUser());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor("BtEvent(false)", () -> "蓝牙已断开".equals(lastToast()));
        // The link must leave CentralService and its gatt must close, so the peripheral sees no
        // connection.
        waitFor("link closed", () -> CentralService.getInstance().getDevice(MAC) == null);
        assertFalse(watch.connected);
        assertTrue(shadowOf(watch.gatt).isClosed());
    }

    @Test
    public void doubleBackWithinTheIntervalLeavesTheApp() {
        WatchPeripheral.install(MAC);
        MainActivity main = login(ADMIN);
        waitFor("linked", () -> MainActivity.BT_OK);
        // The first back press only shows the exit hint. The second, within the interval, finishes
        // the screen.
        main.onBackPressed();
        assertEquals("再按一下退出软件", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Once the host destroys it, the screen counts no more minutes of the link.
        mainScreen.pause().stop().destroy();
        // keep is read after destroy, so any counting by the destroyed screen would show as a rise
        // over the two idled minutes.
        int keep = AppData.getData().getNowBaby().getIndex().getKeep();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(keep, AppData.getData().getNowBaby().getIndex().getKeep());
    }
}
