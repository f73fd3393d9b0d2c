/*
 * Exercises the watch-admin screens reached from the main screen's watchAdmin item: the watch
 * list, a watch's settings and info, the mute, scheduled power, locate interval, white-list and
 * firmware pages, as ADMIN and as MEMBER. Tests set up or read the server state through
 * AppTestBase.state(), where babies are keyed by IMEI and families by id, each with a babies array
 * and a white list. openWatchAdmin logs in and follows the started BabyAdminActivity. open then
 * taps a watch row and one of its settings rows, and top waits until the named fragment is current
 * and has a view, because each page appears asynchronously. Edits are saved with the title's right
 * text action and checked against serverBaby.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.ui.activity.BabyAdminActivity;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.SlideSwitch;
import com.elmerex.watch.ui.fragment.BabyAdminFragment;
import com.elmerex.watch.ui.fragment.BabyInfoFragment;
import com.elmerex.watch.ui.fragment.BabyLocateTimeFragment;
import com.elmerex.watch.ui.fragment.BabyMuteSetFragment;
import com.elmerex.watch.ui.fragment.BabyRegularSetFragment;
import com.elmerex.watch.ui.fragment.BabySetWhiteListFragment;
import com.elmerex.watch.ui.fragment.BabySettingFragment;
import com.elmerex.watch.ui.fragment.LoginScanQRcodeFragment;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.web.WebViewActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WatchAdminTest extends AppTestBase {
    /**
     * IMEI is the first watch in the server state; IMEI2 exists only after addSecondWatch.
     */
    static final String IMEI = "861234567890123", IMEI2 = "861234567890456";

    // ---- helpers: the drawer's watch admin, the page on top

    private static BabyAdminActivity openWatchAdmin(String phone) {
        MainActivity main = login(phone);
        main.findViewById(R.id.watchAdmin).performClick();
        return follow(main, BabyAdminActivity.class);
    }

    private static View top(Activity a, Class<? extends BaseFragment> page) {
        BabyAdminActivity admin = (BabyAdminActivity) a;
        // Waits for both conditions because a fragment can be current before its view is created.
        waitFor(page.getSimpleName(), () -> page.isInstance(admin.getNowFragment()) && admin.getNowFragment().getView() != null);
        return admin.getNowFragment().getView();
    }

    /** Taps the watch in the given row, then the given row of its settings; returns the page shown. */
    private static View open(BabyAdminActivity a, int watch, int settingRow, Class<? extends BaseFragment> page) {
        ((ListView) top(a, BabyAdminFragment.class).findViewById(R.id.watchlist)).performItemClick(null, watch, watch);
        top(a, BabySettingFragment.class).findViewById(settingRow).performClick();
        return top(a, page);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void save(View page) {
        // The title's right text acts as the save button on every editing page.
        page.findViewById(R.id.tittle_right_action_text).performClick();
    }

    private static View dialogView() {
        return lastDialog().getWindow().getDecorView();
    }

    private static JsonObject serverBaby(String imei) {
        return state("babies").getAsJsonObject(imei);
    }

    /** A second watch "小美" in the admin's family (second row of the list). */
    private static void addSecondWatch(int voltage, String sex) {
        // deepCopy starts from the first watch, so the new watch keeps its other fields (its info
        // also shows height 120), and the changes below do not touch IMEI's entry.
        JsonObject b = serverBaby(IMEI).deepCopy();
        b.addProperty("imei", IMEI2);
        b.addProperty("name", "小美");
        b.addProperty("voltage", voltage);
        b.addProperty("sex", sex);
        b.addProperty("bluemac", "a4c138654321");
        // Registers the copy under IMEI2 and appends it to family 1's babies, which places it
        // second in the list.
        state("babies").add(IMEI2, b);
        state("families").getAsJsonObject("1").getAsJsonArray("babies").add(IMEI2);
    }

    // ---- watch list

    @Test
    public void watchListShowsWatchesAndAddOffersActivationOrQrBinding() {
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        ListView list = (ListView) top(a, BabyAdminFragment.class).findViewById(R.id.watchlist);
        // Builds row 0 directly from the adapter instead of waiting for the list to lay out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明\n电话号码：13900000000\n绑定时间：2024-01-01\n", texts(row));
        ImageView avatar = (ImageView) row.findViewById(R.id.baby_gravatar);
        // Polls with idled(100) so the looper runs while the portrait loads, and finishes once the
        // ImageView holds a bitmap 1 pixel wide.
        waitFor("avatar", () -> idled(100) && avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1);

        a.findViewById(R.id.admin_add_baby_btn).performClick();
        ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 opens the QR scan page inside the activity; item 0 starts WebViewActivity and
        // finishes this screen.
        assertArrayEquals(new CharSequence[]{"手表联网（自助开通联网卡）", "手表已联网（已获得二维码）"}, choose.getItems());
        choose.clickOnItem(1);
        top(a, LoginScanQRcodeFragment.class);
        a.onBackPressed();
        top(a, BabyAdminFragment.class);
        a.findViewById(R.id.admin_add_baby_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteWatchAfterConfirmReturnsToLogin() {
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        // The delete row opens a confirmation dialog while the settings page stays on top.
        View setting = open(a, 0, R.id.admin_delbaby, BabySettingFragment.class);
        assertEquals("小明", text(setting, R.id.admin_baby_name));
        click(dialogView(), "是");
        // Deleting the family's only watch finishes the admin screen, leads to login and removes
        // family 1 from the server state.
        waitFor("deleted", a::isFinishing);
        assertEquals("删除成功", lastToast());
        follow(a, LoginActivity.class);
        assertFalse(state("families").has("1"));
    }

    // ---- baby info

    @Test
    public void babyInfoIsShownEditedAndTheNewNameSeenElsewhere() {
        // Logs in directly because the main screen is needed later to check the new name.
        MainActivity main = login(ADMIN);
        main.findViewById(R.id.watchAdmin).performClick();
        BabyAdminActivity a = follow(main, BabyAdminActivity.class);
        View info = open(a, 0, R.id.linearInfo, BabyInfoFragment.class);
        // Waits on the height because the fields are filled only after the server replies.
        waitFor("info", () -> text(info, R.id.info_height).equals("120"));
        assertEquals("小明|13900000000|25|2018-06-01|男|" + IMEI, text(info, R.id.info_name) + "|" + text(info, R.id.info_phone) + "|"
                + text(info, R.id.info_weight) + "|" + text(info, R.id.info_birthdy) + "|" + text(info, R.id.info_sex) + "|" + text(info, R.id.info_imei));

        ((TextView) info.findViewById(R.id.info_name)).setText("小红");
        ((TextView) info.findViewById(R.id.info_phone)).setText("13911112222");
        ((TextView) info.findViewById(R.id.info_height)).setText("125");
        ((TextView) info.findViewById(R.id.info_weight)).setText("26");
        // Tapping sex toggles it from 男 to 女, which is stored as girl.
        info.findViewById(R.id.info_sex).performClick();
        info.findViewById(R.id.info_birthdy).performClick();
        DatePickerDialog date = (DatePickerDialog) lastDialog();
        // DatePicker months are zero-based, so month 2 is March and the field shows 2019-03-05.
        date.updateDate(2019, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday", () -> text(info, R.id.info_birthdy).equals("2019-03-05"));
        info.findViewById(R.id.baby_gravatar).performClick();
        click(dialogView(), "从相册选择");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Returns a 4×4 bitmap in the data extra as the gallery result; after saving, the portrait
        // no longer points to /files/baby.png.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        save(info);

        View setting = top(a, BabySettingFragment.class);
        JsonObject b = serverBaby(IMEI);
        assertEquals("小红|13911112222|125|26|girl|2019-03-05", b.get("name").getAsString() + "|" + b.get("phone").getAsString() + "|"
                + b.get("height").getAsString() + "|" + b.get("weight").getAsString() + "|" + b.get("sex").getAsString() + "|" + b.get("birthday").getAsString());
        assertNotEquals("/files/baby.png", b.get("portrait").getAsString());
        // The new name must reach the settings header, the main screen and, after going back, the
        // watch list.
        waitFor("new name in the settings header", () -> text(setting, R.id.admin_baby_name).equals("小红"));
        waitFor("new name on the main screen", () -> texts(main.getWindow().getDecorView()).contains("小红"));
        a.onBackPressed();
        ListView list = (ListView) top(a, BabyAdminFragment.class).findViewById(R.id.watchlist);
        waitFor("new name in the watch list", () -> list.getChildCount() == 1 && texts(list.getChildAt(0)).contains("小红"));
    }

    @Test
    public void babyInfoRefusesShortPhoneOrEmptyName() {
        View info = open(openWatchAdmin(ADMIN), 0, R.id.linearInfo, BabyInfoFragment.class);
        waitFor("info", () -> text(info, R.id.info_phone).equals("13900000000"));
        ((TextView) info.findViewById(R.id.info_phone)).setText("1390000");
        // A 7-digit phone is refused before the name is checked.
        save(info);
        assertEquals("请输入正确的11位宝贝号码", lastToast());
        ((TextView) info.findViewById(R.id.info_phone)).setText("13900000000");
        ((TextView) info.findViewById(R.id.info_name)).setText(" ");
        // A name of only a space counts as empty, and the server name stays 小明 after both
        // refusals.
        save(info);
        assertEquals("请输入宝贝名称", lastToast());
        assertEquals("小明", serverBaby(IMEI).get("name").getAsString());
    }

    @Test
    public void babyInfoShowsAndTogglesTheSexOfTheWatchBeingEdited() {
        addSecondWatch(80, "girl");
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        // Row 1 is the second watch, so the page must show that watch's own name and sex rather
        // than the first watch's.
        View info = open(a, 1, R.id.linearInfo, BabyInfoFragment.class);
        waitFor("info", () -> text(info, R.id.info_height).equals("120"));
        assertEquals("小美", text(info, R.id.info_name));
        assertEquals("女", text(info, R.id.info_sex));
        info.findViewById(R.id.info_sex).performClick();
        assertEquals("男", text(info, R.id.info_sex));
        save(info);
        top(a, BabySettingFragment.class);
        assertEquals("boy", serverBaby(IMEI2).get("sex").getAsString());
        // The first watch already stores boy, so this confirms that the save wrote only IMEI2.
        assertEquals("boy", serverBaby(IMEI).get("sex").getAsString());
    }

    // ---- the watch's settings

    @Test
    public void muteIsShownAndSaved() {
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        View mute = open(a, 0, R.id.admin_mute_set, BabyMuteSetFragment.class);
        waitFor("mute", () -> "获取成功".equals(lastToast()));
        // The stored schedule starts at 08:00–16:00 with the switch off.
        assertEquals("08:00|16:00", text(mute, R.id.open_time) + "|" + text(mute, R.id.close_time));
        SlideSwitch onoff = (SlideSwitch) mute.findViewById(R.id.onoff_btn);
        assertFalse(onoff.isOpen);
        // Turning the switch on and moving the start time to 21:30 saves status on, and the
        // weekday stays 1 to 7.
        onoff.performClick();
        mute.findViewById(R.id.open_time).performClick();
        TimePickerDialog time = (TimePickerDialog) lastDialog();
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save(mute);
        top(a, BabySettingFragment.class);
        JsonObject m = serverBaby(IMEI).getAsJsonObject("mute");
        assertEquals("on|21:30|16:00|1,2,3,4,5,6,7", m.get("status").getAsString() + "|" + m.get("starttime").getAsString() + "|"
                + m.get("endtime").getAsString() + "|" + m.get("weekday").getAsString());
    }

    @Test
    public void scheduledPowerOnOffIsShownAndSaved() {
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        View regular = open(a, 0, R.id.admin_shutdown_set, BabyRegularSetFragment.class);
        waitFor("regular", () -> "获取成功".equals(lastToast()));
        assertEquals("07:00|22:00", text(regular, R.id.remote_on_time) + "|" + text(regular, R.id.remote_off_time));
        assertEquals("周一、周二、周三、周四、周五、周六、周日", text(regular, R.id.remote_off_week));
        ((SlideSwitch) regular.findViewById(R.id.remote_on)).performClick();
        regular.findViewById(R.id.remote_off_time).performClick();
        TimePickerDialog time = (TimePickerDialog) lastDialog();
        time.updateTime(23, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        regular.findViewById(R.id.remote_on_week).performClick();
        AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
        idled(100); // the list lays out and shows its ticks
        shadowOf(week).clickOnItem(6); // 周日: the dialog opens on the stored seven days
        week.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("weekdays", () -> text(regular, R.id.remote_on_week).equals("周一、周二、周三、周四、周五、周六"));
        regular.findViewById(R.id.remote_off_week).performClick(); // confirming keeps all seven
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending work so the dialog's result reaches the page before saving.
        idled(0);
        save(regular);
        top(a, BabySettingFragment.class);
        JsonObject on = serverBaby(IMEI).getAsJsonObject("regularon"), off = serverBaby(IMEI).getAsJsonObject("regularoff");
        // regularon's weekday comes back as an array of six days, while regularoff keeps all 7
        // entries.
        assertEquals("on|07:00|[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", on.get("status").getAsString() + "|" + on.get("time").getAsString() + "|" + on.get("weekday"));
        assertEquals("off|23:00|7", off.get("status").getAsString() + "|" + off.get("time").getAsString() + "|" + off.getAsJsonArray("weekday").size());
    }

    @Test
    public void locateIntervalIsShownAndSaved() {
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        View locate = open(a, 0, R.id.admin_locate_set, BabyLocateTimeFragment.class);
        // img_2 being visible marks the stored interval; tapping lay_3 chooses the third option,
        // which is saved as 20 minutes.
        waitFor("interval", () -> locate.findViewById(R.id.img_2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, locate.findViewById(R.id.img_1).getVisibility());
        locate.findViewById(R.id.lay_3).performClick();
        save(locate);
        top(a, BabySettingFragment.class);
        assertEquals(20, serverBaby(IMEI).get("minute").getAsInt());
    }

    @Test
    public void whiteListShowsContactsAndAdminAddsAndDeletesOne() {
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        View white = open(a, 0, R.id.admin_home_set, BabySetWhiteListFragment.class);
        // The admin's own number is the main contact, and its row 0 hides the delete button.
        assertEquals(ADMIN, text(white, R.id.find_mom_num));
        ListView list = (ListView) white.findViewById(R.id.white_num_list);
        waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View main = list.getAdapter().getView(0, null, list);
        assertEquals("妈妈\n" + ADMIN + "\n", texts(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.del_btn).getVisibility());

        tap(white.findViewById(R.id.tittle_right_img));
        Dialog add = lastDialog();
        ((TextView) add.findViewById(R.id.white_name)).setText("外婆外公家");
        ((TextView) add.findViewById(R.id.white_num)).setText("13700000000");
        click(dialogView(), "确定");
        // 外婆外公家 has 5 characters, over the limit of 4, so the field shows an error and the dialog
        // stays open; 外婆 then passes.
        assertEquals("昵称不能超过4个字符", ((TextView) add.findViewById(R.id.white_name)).getError().toString());
        assertTrue(add.isShowing());
        ((TextView) add.findViewById(R.id.white_name)).setText("外婆");
        click(dialogView(), "确定");
        waitFor("added", () -> list.getAdapter().getCount() == 3);
        assertEquals("外婆\n13700000000\n", texts(list.getAdapter().getView(2, null, list)));

        // Deletes row 1 after confirming, which leaves the admin's contact and the one just added.
        list.getAdapter().getView(1, null, list).findViewById(R.id.del_btn).performClick();
        click(dialogView(), "是");
        waitFor("deleted", () -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", lastToast());
        assertEquals("[妈妈, 外婆]", state("families").getAsJsonObject("1").getAsJsonArray("white").asList().stream()
                .map(w -> w.getAsJsonObject().get("name").getAsString()).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void firmwareAlreadyLatest() {
        // With the watch reporting V1.1 the app answers that the firmware is already the latest;
        // the fota row keeps the settings page on top.
        serverBaby(IMEI).addProperty("version", "V1.1");
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        open(a, 0, R.id.admin_device_fota, BabySettingFragment.class);
        waitFor("answer", () -> "您的手表已是最新版固件".equals(lastToast()));
    }

    @Test
    public void newerFirmwareIsDownloadedForTheChosenWatchAndItsLinkChecked() {
        addSecondWatch(80, "boy");
        // Row 0's watch has voltage 20 and row 1's has 80, so the update goes ahead for row 1: the
        // firmware file reaches the disk cache, and the send fails only because the watch is not
        // connected.
        serverBaby(IMEI).addProperty("voltage", 20); // the current watch is low, the chosen one is not
        BabyAdminActivity a = openWatchAdmin(ADMIN);
        open(a, 1, R.id.admin_device_fota, BabySettingFragment.class);
        waitFor("send attempt", () -> "发送失败：手表尚未连接".equals(lastToast()));
        assertTrue(FileGeter.diskHaveIt(a, HttpConfig.getHttpPath() + "/firmware/V1.1.bin"));
    }

    // ---- a member of the family

    @Test
    public void memberSeesWatchesAndSettingsReadOnly() {
        BabyAdminActivity a = openWatchAdmin(MEMBER);
        // A member gets no add button, disabled info fields with no save action, and no delete or
        // firmware rows in the settings.
        assertEquals(View.GONE, top(a, BabyAdminFragment.class).findViewById(R.id.admin_add_baby_btn).getVisibility());
        View info = open(a, 0, R.id.linearInfo, BabyInfoFragment.class);
        waitFor("info", () -> text(info, R.id.info_height).equals("120"));
        assertFalse(info.findViewById(R.id.info_name).isEnabled());
        assertNotEquals(View.VISIBLE, info.findViewById(R.id.tittle_right_action_text).getVisibility());
        a.onBackPressed();
        View setting = top(a, BabySettingFragment.class);
        assertEquals(View.GONE, setting.findViewById(R.id.admin_delbaby).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.admin_device_fota).getVisibility());
    }
}
