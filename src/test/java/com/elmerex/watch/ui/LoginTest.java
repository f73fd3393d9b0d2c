/*
 * Robolectric tests of sign-in and account setup: the first-use tips, password and stored-session
 * login, registration, password reset, binding a watch by QR code or by network activation, and
 * the dialogs that send a user back to the login form. The user's actions go through the
 * LoginActivity form and its fragments, while other phones act through call, which posts a JSON
 * body built from key/value pairs to the backend. The helpers chain: qrScreenOfNewUser registers a
 * user elsewhere, logs in here and picks QR binding, then scan returns a scan result and picks a
 * relation. answerReLogin checks the shared end of a lost session.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.ui.activity.BabyAdminActivity;
import com.elmerex.watch.ui.activity.CommunityActivity;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.util.Md5Utils;
import com.elmerex.watch.web.WebViewActivity;

import com.google.gson.JsonObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;

public class LoginTest extends AppTestBase {
    /**
     * IMEI and AUTHCODE, joined by a comma, are the scan result in scan, and they are sent
     * separately in direct AddBaby calls.
     */
    static final String NEW_PHONE = "13800000009", IMEI = "861234567890123", AUTHCODE = "123456";

    @Test
    public void tipsMoveOnByThemselvesOrOnTheButtonAndLaterStartsShowTheForm() {
        form(); // a later start
        // firstUse sets the first-use preference again before each launch, so the tips show
        // instead of the form.
        firstUse();
        LoginActivity first = launch(LoginActivity.class);
        assertNotNull(first.findViewById(R.id.next_step_button));
        // There is no tap here: the form must appear after the tips' own delay.
        waitFor("form after the tips' delay", () -> first.findViewById(R.id.login_phone_edit) != null);

        firstUse();
        LoginActivity again = launch(LoginActivity.class);
        // The second run taps the next button instead of waiting for the delay.
        tap(again.findViewById(R.id.next_step_button));
        waitFor("form after the button", () -> again.findViewById(R.id.login_phone_edit) != null);
    }

    @Test
    public void passwordLoginStoresTheFamilyAndListensOnTheUsersTopic() {
        LoginActivity form = form();
        submit(form, ADMIN, PASSWORD);
        waitFor("main screen", form::isFinishing);
        AppData data = AppData.getData();
        // peek leaves the intent in the queue; the topic embeds the new session and the user id 1
        // asserted below.
        Intent mqtt = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(MqttService.class.getName(), mqtt.getComponent().getClassName());
        assertEquals("telling/" + data.getSession() + "/1/#", mqtt.getStringExtra("topic"));
        MainActivity main = follow(form, MainActivity.class);
        runStartedServices();
        subscribed(1);
        assertEquals("1", data.getUser().getUserid());
        assertEquals(IMEI, data.getNowBaby().getImei());
        // The family map is keyed by user id as a string; "2" is the other member, MEMBER.
        assertTrue(data.getFamilyUsers().containsKey("2"));
        assertNotNull(data.getAuthList());
        assertTrue(texts(main.getWindow().getDecorView()).contains("小明"));
    }

    @Test
    public void loginFormRefusesAnEmptyFieldAndShowsTheServersReason() {
        LoginActivity form = form();
        submit(form, "", PASSWORD);
        // An empty phone number is refused with a toast at once, with no wait needed.
        assertEquals("请填写电话号码后提交", lastToast());
        submit(form, ADMIN, "654321");
        waitFor("refusal", () -> "登录失败：密码错误".equals(lastToast()));
        // After the server's refusal the form stays open for another try.
        assertFalse(form.isFinishing());
    }

    @Test
    public void storedSessionLogsInWithoutTyping() {
        login(ADMIN);
        // login(ADMIN) left a stored session, so a fresh launch finishes itself and opens the main
        // screen without input.
        LoginActivity again = launch(LoginActivity.class);
        waitFor("automatic login", again::isFinishing);
        follow(again, MainActivity.class);
    }

    @Test
    public void registerWithCodeAndAvatarThenChooseQrBinding() throws Exception {
        LoginActivity form = form();
        tap(form.findViewById(R.id.login_regist_btn));
        waitFor("register form", () -> form.findViewById(R.id.login_vcode_edit) != null);
        View regist = top(form);
        Button send = regist.findViewById(R.id.send_vcode_btn);
        ((EditText) regist.findViewById(R.id.login_phone_edit)).setText(NEW_PHONE);
        tap(send);
        // While the countdown label is shown the button must be disabled.
        waitFor("countdown", () -> send.getText().toString().startsWith("重发("));
        assertFalse(send.isEnabled());

        tap(regist.findViewById(R.id.login_grav_img));
        tapText(lastDialog(), "从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(form).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returns a 240x240 bitmap in the "data" extra as the picked image.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));

        ((EditText) regist.findViewById(R.id.login_passwd_edit)).setText(PASSWORD);
        ((EditText) regist.findViewById(R.id.login_vcode_edit)).setText(BackendServer.lastCode(NEW_PHONE));
        tap(regist.findViewById(R.id.login_login_button));
        waitFor("registered", () -> "注册成功".equals(lastToast()));
        // Another phone's view of the new account shows the uploaded avatar stored under a /files/
        // path.
        assertTrue(elsewhere(NEW_PHONE).get("portrait").getAsString().startsWith("/files/"));
        // A new user has no family yet, so the binding choice follows; item 1 is QR binding.
        chooseBinding(1);
        waitFor("QR binding", () -> form.findViewById(R.id.scan_qrcode_button) != null);
    }

    @Test
    public void networkErrorOnRegisterEndsTheWait() {
        LoginActivity form = form();
        tap(form.findViewById(R.id.login_regist_btn));
        waitFor("register form", () -> form.findViewById(R.id.login_vcode_edit) != null);
        View regist = top(form);
        ((EditText) regist.findViewById(R.id.login_phone_edit)).setText(NEW_PHONE);
        // With the backend stopped the code request fails; start in finally brings it back so
        // later tests find it running.
        BackendServer.stop();
        try {
            tap(regist.findViewById(R.id.send_vcode_btn));
            waitFor("error", () -> lastToast() != null && lastToast().startsWith("操作失败：网络连接异常"));
        } finally {
            BackendServer.start();
        }
        // After the error the wait dialog is gone and the send button is enabled again, so the
        // user can retry.
        assertFalse(lastDialog().isShowing());
        assertTrue(regist.findViewById(R.id.send_vcode_btn).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        LoginActivity form = form();
        tap(form.findViewById(R.id.login_forgot_passwd_btn));
        waitFor("forgot form", () -> form.findViewById(R.id.login_vcode_edit) != null);
        View forgot = top(form);
        ((EditText) forgot.findViewById(R.id.login_phone_edit)).setText(MEMBER);
        tap(forgot.findViewById(R.id.send_vcode_btn));
        // The reset form needs the code the backend issued for this phone, so the test waits until
        // it exists.
        waitFor("code", () -> BackendServer.lastCode(MEMBER) != null);
        ((EditText) forgot.findViewById(R.id.login_passwd_edit)).setText("654321");
        ((EditText) forgot.findViewById(R.id.login_vcode_edit)).setText(BackendServer.lastCode(MEMBER));
        tap(forgot.findViewById(R.id.login_login_button));
        waitFor("main screen", form::isFinishing);
        follow(form, MainActivity.class);
        // MEMBER is user 2, now logged in with the new password.
        assertEquals("2", AppData.getData().getUser().getUserid());
        // The new password also works for a login from elsewhere, sent hashed with Md5Utils.encode
        // and is_encrypt set to 1.
        assertEquals(200, call("/user/Login", "phone", MEMBER, "password", Md5Utils.encode("654321"), "type", "1", "is_encrypt", "1").get("status").getAsInt());
    }

    @Test
    public void scanningAWatchWithoutFamilyMakesANewFamilyWithTheUserAsAdmin() throws Exception {
        // Removing the watch from the admin's family leaves it with no family, so the scan below
        // must create one.
        call("/family/DelBaby", "session", session(ADMIN), "imei", IMEI);
        LoginActivity form = qrScreenOfNewUser();
        scan(form);
        waitFor("main screen", form::isFinishing);
        follow(form, MainActivity.class);
        // The scanning user becomes the admin of the new family.
        assertEquals(1, AppData.getData().getUser().getAdmin());
        assertEquals(IMEI, AppData.getData().getNowBaby().getImei());
    }

    @Test
    public void scanningAFamilysWatchAsksItsAdmin() throws Exception {
        LoginActivity form = qrScreenOfNewUser();
        scan(form);
        // The join request reaches the admin's auth list with the new user's phone.
        waitFor("request sent", () -> lastDialog().isShowing() && texts(lastDialog().getWindow().getDecorView()).contains("绑定申请已发送"));
        JsonObject auths = call("/user/AuthList", "session", session(ADMIN));
        assertEquals(NEW_PHONE, auths.getAsJsonArray("data").get(0).getAsJsonObject().get("phone").getAsString());

        tapText(lastDialog(), "确定"); // back on the login form: a later login shows the request pending
        submit(form, NEW_PHONE, PASSWORD);
        waitFor("pending", () -> lastDialog().isShowing()
                && find(lastDialog().getWindow().getDecorView(), "您加入家庭圈的申请管理员（" + ADMIN + "）正在审核中") != null);
    }

    @Test
    public void refusedJoinRequestLeadsToQrBindingAtLogin() throws Exception {
        newUser(NEW_PHONE);
        JsonObject me = elsewhere(NEW_PHONE);
        // The new user asks to join through the API, and the admin refuses that request with
        // Disavow.
        call("/family/AddBaby", "session", me.get("session").getAsString(), "imei", IMEI, "authcode", AUTHCODE, "relate", "爸爸");
        call("/family/Disavow", "session", session(ADMIN), "userid", me.get("userid").getAsString());
        LoginActivity form = form();
        submit(form, NEW_PHONE, PASSWORD);
        waitFor("refusal", () -> lastDialog().isShowing()
                && find(lastDialog().getWindow().getDecorView(), "您的绑定申请被管理员拒绝") != null);
        tapText(lastDialog(), "确定");
        waitFor("QR binding", () -> form.findViewById(R.id.scan_qrcode_button) != null);
    }

    @Test
    public void networkActivationReturnsToTheLoginScreen() throws Exception {
        newUser(NEW_PHONE);
        LoginActivity form = form();
        submit(form, NEW_PHONE, PASSWORD);
        // Item 0 is network activation, which opens a web page and finishes the login form.
        chooseBinding(0);
        WebViewActivity web = follow(form, WebViewActivity.class);
        assertTrue(form.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Going back from the web page returns to a new login screen, since the form was finished.
        follow(web, LoginActivity.class);
    }

    @Test
    public void networkActivationFromWatchAdminReturnsThere() {
        MainActivity main = login(ADMIN);
        tap(main.findViewById(R.id.watchAdmin));
        BabyAdminActivity admin = follow(main, BabyAdminActivity.class);
        tap(admin.findViewById(R.id.admin_add_baby_btn));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WebViewActivity web = follow(admin, WebViewActivity.class);
        web.onBackPressed();
        // Here the back from the web page returns to the admin screen that opened it, not to
        // login.
        follow(web, BabyAdminActivity.class);
    }

    @Test
    public void communityPageOpensFromHomeAndGoesBack() {
        MainActivity main = login(ADMIN);
        tap(main.findViewById(R.id.bt_home));
        CommunityActivity community = follow(main, CommunityActivity.class);
        community.onBackPressed();
        assertTrue(community.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sessionTakenByAnotherPhoneAsksToLogInAgain() throws Exception {
        LoginActivity form = form();
        submit(form, ADMIN, PASSWORD);
        waitFor("main screen", form::isFinishing);
        // Built from the intent the form started, so the main activity receives its extras; the
        // controller allows it to be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        runStartedServices();
        session(ADMIN); // logs in on another phone
        // The pause and resume cycle is what brings up the re-login dialog in this test.
        main.pause().resume();
        answerReLogin(main.get());
    }

    @Test
    public void removedFromTheFamilyAsksToLogInAgain() throws Exception {
        MainActivity main = login(MEMBER);
        subscribed(1);
        // The admin removes user 2, the logged-in MEMBER, from the family.
        call("/family/Exile", "session", session(ADMIN), "userid", "2");
        answerReLogin(main);
    }

    /** Waits for the re-login dialog, agrees, and checks the session is gone and the login form is back. */
    static void answerReLogin(MainActivity main) {
        waitFor("re-login dialog", () -> lastDialog() != null && lastDialog().isShowing()
                && find(lastDialog().getWindow().getDecorView(), "同意") != null);
        tapText(lastDialog(), "同意");
        // Agreeing clears the session to an empty string, not null.
        assertEquals("", AppData.getData().getSession());
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.login_phone_edit));
    }

    static void firstUse() {
        // commit writes synchronously, so the next launch reads the flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_FIRST_USE", true).commit();
    }

    /** A user registered on another phone logs in here: no family yet, so the user picks QR binding. */
    static LoginActivity qrScreenOfNewUser() throws Exception {
        newUser(NEW_PHONE);
        LoginActivity form = form();
        submit(form, NEW_PHONE, PASSWORD);
        chooseBinding(1);
        waitFor("QR binding", () -> form.findViewById(R.id.scan_qrcode_button) != null);
        return form;
    }

    /** A user with no family yet picks network activation (0) or QR binding (1). */
    static void chooseBinding(int item) {
        // Matching the title keeps an earlier dialog that is still on record from being taken for
        // this one.
        waitFor("choice of binding", () -> lastDialog() instanceof AlertDialog && lastDialog().isShowing()
                && "请选择".contentEquals(shadowOf(lastDialog()).getTitle()));
        shadowOf((AlertDialog) lastDialog()).clickOnItem(item);
    }

    /** The scanner app answers with the watch's code; the user picks a relation. */
    static void scan(LoginActivity form) {
        tap(form.findViewById(R.id.scan_qrcode_button));
        ShadowActivity.IntentForResult scan = shadowOf(form).peekNextStartedActivityForResult();
        // The scan button must start the scanner intent action and wait for its result.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // SCAN_RESULT holds the IMEI and the authcode separated by a comma.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", IMEI + "," + AUTHCODE));
        // The relation list is recognised by one of its options; the tap below then picks another
        // option.
        waitFor("relation choice", () -> lastDialog().isShowing() && find(lastDialog().getWindow().getDecorView(), "姥姥") != null);
        tapText(lastDialog(), "爸爸");
    }

    // ---- the server, as other phones use it

    static void newUser(String phone) throws Exception {
        call("/user/Verifycode", "phone", phone);
        // The password is hashed with Md5Utils.encode and is_encrypt is set, the same form used
        // for the login check in forgottenPasswordIsResetThenLogsIn.
        call("/user/Regist", "phone", phone, "password", Md5Utils.encode(PASSWORD), "verifycode", BackendServer.lastCode(phone), "is_encrypt", "1");
    }

    static JsonObject call(String path, String... kv) throws Exception {
        JsonObject body = new JsonObject();
        // kv alternates keys and values, all sent as strings; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int n = 0; n < kv.length; n += 2) body.addProperty(kv[n], kv[n + 1]);
        return api(path, body.toString());
    }

    // ---- the user's hands

    /** The views of the screen's top fragment (the ones below stay in the tree, hidden). */
    static View top(LoginActivity a) {
        // The LoginActivity tracks its current fragment itself, so this returns that fragment's
        // view tree.
        return a.getNowFragment().getView();
    }

    static void tapText(Dialog d, String text) {
        // Taps the view in the dialog's window that find locates by its text.
        tap(find(d.getWindow().getDecorView(), text));
    }
}
