/*
 * Robolectric tests for family management. They cover the members list reached through watch
 * management, each user's own profile page, password change, removing or leaving a member, and
 * inviting by SMS. The static helpers top and rows are also used by ChatTest: they read the
 * current fragment's view and render list rows to text. Tests type into views, tap dialog buttons
 * by their text, and answer started activities through ShadowActivity. Results are checked through
 * toasts, AppData, or api() calls against the server.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.mqtt.event.MqttNewFamilyEvent;
import com.elmerex.watch.ui.activity.BabyAdminActivity;
import com.elmerex.watch.ui.activity.FamilyAdminActivity;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.util.Md5Utils;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import de.greenrobot.event.EventBus;

public class FamilyTest extends AppTestBase {

    // ---- helpers

    /** The view of the fragment on top of the activity's stack. */
    static View top(Activity a) {
        // Idles first so fragment transactions and posted work finish before the view is read. The
        // activity must extend BaseActivity.
        shadowOf(Looper.getMainLooper()).idle();
        return ((BaseActivity) a).getNowFragment().getView();
    }

    /** Texts of every row the list's adapter shows. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Rows are built through getView with no view to reuse, so every row's text is read even
        // if it was never laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    static void clickRow(ListView list, int position) {
        // No row view is passed, so the click listener must not depend on it. The idle runs the
        // work the click posts.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery answers the picker with a small bitmap. */
    static void pickAvatar(Activity a) {
        // Takes the next activity started for a result, so this must follow the tap that opened
        // the picker. It answers with a 4x4 bitmap in the data extra.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, picked);
    }

    /** Drawer, watch management, the watch, its family row: the members list. */
    static BabyAdminActivity openMembers(MainActivity main) {
        main.findViewById(R.id.watchAdmin).performClick();
        BabyAdminActivity watches = follow(main, BabyAdminActivity.class);
        // Row 0 is the first watch. Its family entry opens the members fragment inside the same
        // activity.
        clickRow((ListView) top(watches).findViewById(R.id.watchlist), 0);
        top(watches).findViewById(R.id.admin_family_set).performClick();
        return watches;
    }

    static FamilyAdminActivity openOwnProfile(MainActivity main) {
        main.findViewById(R.id.home_admin).performClick();
        return follow(main, FamilyAdminActivity.class);
    }

    // ---- jobs

    @Test
    public void membersListRefreshesWhenAMemberChangesTheirRelation() throws Exception {
        BabyAdminActivity a = openMembers(login(ADMIN));
        ListView list = top(a).findViewById(R.id.familylist);
        // The list holds the admin, as 妈妈, and the member, as 爸爸, with the member's phone shown.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(list), rows(list).contains("妈妈") && rows(list).contains("爸爸") && rows(list).contains(MEMBER));

        // The member renames themself on their own phone; the server pushes newfamily (delivered
        // here as MqttConnection posts it).
        String session = session(MEMBER);
        api("/user/Modify", "{\"session\":\"" + session + "\",\"relate\":\"舅舅\"}");
        // User 2 is the member. The event carries only the id, so the list must refetch to show
        // the new relation.
        EventBus.getDefault().post(new Gson().fromJson("{\"userid\":\"2\",\"mtype\":\"newfamily\"}", MqttNewFamilyEvent.class));
        waitFor("refreshed list", () -> rows(list).contains("舅舅"));
        assertFalse(rows(list).contains("爸爸"));
    }

    @Test
    public void memberRowOpensTheirInfoAndPlusOpensTheInviteForm() {
        BabyAdminActivity a = openMembers(login(ADMIN));
        clickRow(top(a).findViewById(R.id.familylist), 1);
        // Row 1 is the member. The admin sees a delete button on that member's page.
        assertEquals(MEMBER, ((TextView) top(a).findViewById(R.id.info_phone)).getText().toString());
        assertEquals("删除成员", ((TextView) top(a).findViewById(R.id.quick_family)).getText().toString());
        // Going back returns to the list, whose plus icon opens the invite form. The form is
        // recognised by its password field.
        a.onBackPressed();
        top(a).findViewById(R.id.tittle_right_img).performClick();
        assertNotNull(top(a).findViewById(R.id.password));
    }

    @Test
    public void savingRelationAndAvatarOnlySendsNoPassword() throws Exception {
        FamilyAdminActivity a = openOwnProfile(login(ADMIN));
        View info = top(a);
        assertEquals(ADMIN, ((TextView) info.findViewById(R.id.info_phone)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.quick_family).getVisibility()); // the admin can't leave

        info.findViewById(R.id.info_relate).performClick();
        // 其他 opens a free-text input instead of a fixed relation.
        click(lastDialog().getWindow().getDecorView(), "其他");
        Dialog input = lastDialog();
        EditText own = findEdit(input.getWindow().getDecorView());
        // Five characters break the limit of four, so the input stays open with a toast.
        own.setText("好妈妈妈妈");
        click(input.getWindow().getDecorView(), "确定");
        assertEquals("关系不能超过4个字符", lastToast());
        own.setText("干妈");
        click(input.getWindow().getDecorView(), "确定");
        assertEquals("干妈", ((TextView) info.findViewById(R.id.info_relate)).getText().toString());

        info.findViewById(R.id.family_gravatar).performClick();
        click(lastDialog().getWindow().getDecorView(), "从相册选择");
        // The avatar is picked from the gallery and answered by pickAvatar.
        pickAvatar(a);

        info.findViewById(R.id.tittle_right_action_text).performClick();
        waitFor("refreshed and back", a::isFinishing);
        assertEquals("干妈", AppData.getData().getUser().getRelate());
        // Saving uploads the avatar, and the server's stored path starts with /files/.
        assertTrue(AppData.getData().getUser().getPortrait().startsWith("/files/"));
        // Password unchanged: the old one still logs in.
        assertEquals(200, api("/user/Login", "{\"phone\":\"" + ADMIN + "\",\"password\":\"" + Md5Utils.encode(PASSWORD) + "\",\"is_encrypt\":1}").get("status").getAsInt());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsCroppedAndSavedAsTheAvatar() throws Exception {
        FamilyAdminActivity a = openOwnProfile(login(ADMIN));
        View info = top(a);
        info.findViewById(R.id.family_gravatar).performClick();
        click(lastDialog().getWindow().getDecorView(), "拍照");

        // The camera writes its photo to the output the app asked for.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 8x8 PNG at the path of the output URI the app passed to the camera. The camera
        // result then carries no data.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The crop gets that photo and answers with the cropped bitmap.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's input URI must point at the file written above, so decoding it gives a bitmap
        // that is handed back as the crop result.
        Bitmap photo = BitmapFactory.decodeFile(crop.intent.getData().getPath());
        assertNotNull(photo);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        info.findViewById(R.id.tittle_right_action_text).performClick();
        waitFor("refreshed and back", a::isFinishing);
        // The new portrait is read back from the server rather than from local state.
        assertTrue(elsewhere(ADMIN).get("portrait").getAsString().startsWith("/files/"));
    }

    @Test
    public void changingPasswordNeedsTheRightOldOne() throws Exception {
        FamilyAdminActivity a = openOwnProfile(login(MEMBER));
        View info = top(a);
        EditText old = info.findViewById(R.id.old_pass), neu = info.findViewById(R.id.new_pass);
        old.setText(PASSWORD);
        // The toast is checked without waiting, so length is checked before any request. A
        // three-character password is refused.
        neu.setText("654");
        info.findViewById(R.id.tittle_right_action_text).performClick();
        assertEquals("请设置大于6位的密码", lastToast());

        old.setText("111111");
        neu.setText("654321");
        info.findViewById(R.id.tittle_right_action_text).performClick();
        // A wrong old password reaches the server and comes back as a save failure.
        waitFor("refusal", () -> "保存失败: 旧密码错误".equals(lastToast()));

        old.setText(PASSWORD);
        info.findViewById(R.id.tittle_right_action_text).performClick();
        waitFor("refreshed and back", a::isFinishing);
        // Only after the save succeeded does a login with the md5 of the new password return 200.
        assertEquals(200, api("/user/Login", "{\"phone\":\"" + MEMBER + "\",\"password\":\"" + Md5Utils.encode("654321") + "\",\"is_encrypt\":1}").get("status").getAsInt());
    }

    @Test
    public void adminRemovesAMember() throws Exception {
        BabyAdminActivity a = openMembers(login(ADMIN));
        clickRow(top(a).findViewById(R.id.familylist), 1);
        top(a).findViewById(R.id.quick_family).performClick();
        // Confirming in the dialog removes the member, ends the members page, and leads to the
        // login screen.
        click(lastDialog().getWindow().getDecorView(), "是");
        waitFor("removed", a::isFinishing);
        assertEquals("删除成功", lastToast());
        follow(a, LoginActivity.class);
        // The removed member's family field on the server drops to 0.
        assertEquals(0, elsewhere(MEMBER).get("family").getAsInt());
    }

    @Test
    public void memberLeavesTheFamily() {
        MainActivity main = login(MEMBER);
        FamilyAdminActivity a = openOwnProfile(main);
        TextView leave = top(a).findViewById(R.id.quick_family);
        // A member sees a leave button where the admin's page hides it.
        assertEquals("退出家庭圈", leave.getText().toString());
        leave.performClick();
        click(lastDialog().getWindow().getDecorView(), "是");
        waitFor("left", a::isFinishing);
        // Leaving also finishes the main screen, and login is opened.
        assertTrue(main.isFinishing());
        follow(a, LoginActivity.class);
    }

    @Test
    public void adminInvitesANewMemberBySms() {
        BabyAdminActivity a = openMembers(login(ADMIN));
        top(a).findViewById(R.id.tittle_right_img).performClick();
        View form = top(a);
        ((EditText) form.findViewById(R.id.info_phone)).setText("13800000009");
        ((EditText) form.findViewById(R.id.password)).setText("abcdef");
        form.findViewById(R.id.tittle_right_action_text).performClick();
        // A save without a chosen relation is refused before anything is sent.
        assertEquals("尚未选择关系", lastToast());
        form.findViewById(R.id.info_relate).performClick();
        click(lastDialog().getWindow().getDecorView(), "爷爷");
        form.findViewById(R.id.family_gravatar).performClick();
        click(lastDialog().getWindow().getDecorView(), "从相册选择");
        pickAvatar(a);
        form.findViewById(R.id.tittle_right_action_text).performClick();
        waitFor("invited", () -> "邀请成功".equals(lastToast()));

        // A successful invite opens an SMS to the new number, whose body carries the password
        // typed in the form.
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13800000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("abcdef"));
    }

    @Test
    public void inviteRefusalShows() {
        BabyAdminActivity a = openMembers(login(ADMIN));
        top(a).findViewById(R.id.tittle_right_img).performClick();
        View form = top(a);
        ((EditText) form.findViewById(R.id.info_phone)).setText(MEMBER); // already in a family
        ((EditText) form.findViewById(R.id.password)).setText(PASSWORD);
        form.findViewById(R.id.info_relate).performClick();
        click(lastDialog().getWindow().getDecorView(), "爷爷");
        form.findViewById(R.id.tittle_right_action_text).performClick();
        // The server's refusal for a number already in a family is shown as a toast.
        waitFor("refusal", () -> "该用户已经拥有家庭圈，无法邀请".equals(lastToast()));
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if there
     * is none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
