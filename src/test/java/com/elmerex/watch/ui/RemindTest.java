/*
 * Drives the reminder screen through Robolectric: each test logs in, seeds reminders through the
 * server API, works the list, the template chooser and the add or edit form, and then checks both
 * the screen and what RemindGet and RemindAudio return. The @Before hook records every data source
 * the app's MediaPlayer is given into played, so playback checks compare against the last or any
 * entry. The helpers share the main field: openReminders(null) reuses it, while open and
 * seedAsAdmin overwrite it, so seeding as admin and then calling openReminders(null) opens the
 * list as that admin without a second login. Fragments and network replies arrive asynchronously,
 * so row, now, pick and setTime idle the main looper or poll.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.MessageGeter;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.activity.RemindActivity;
import com.elmerex.watch.ui.fragment.RemindAddFragment;
import com.elmerex.watch.ui.fragment.RemindChooseFragment;
import com.elmerex.watch.ui.fragment.RemindListFragment;
import com.elmerex.watch.util.RecordAudioManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Reminders: home → 陪伴提醒 (RemindActivity) against the server stand-in. */
public class RemindTest extends AppTestBase {
    /**
     * Every API helper sends this IMEI, so the reminders seeded and the reminders read back belong
     * to the same watch.
     */
    static final String IMEI = "861234567890123";
    /** What the app's MediaPlayer was given to play, in order. */
    final List<DataSource> played = new ArrayList<>();

    /**
     * Runs before each test; played is an instance field, so it starts empty for every test.
     */
    @Before
    public void notePlayback() {
        // The shadow player asks this provider for media info once per DataSource it is prepared
        // with, so each source lands in played; the returned MediaInfo gives a 1000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Sources given as a file descriptor, such as a raw resource opened with
        // openRawResourceFd, become the key "fd@<offset>", so a test can rebuild the expected
        // DataSource from the resource's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
    }

    @Test
    public void listShowsRemindersAndAnEmptyListShowsTheAddButton() throws Exception {
        // Logs in as ADMIN with nothing seeded: the empty list shows the add button instead of
        // rows.
        RemindActivity empty = openReminders(ADMIN);
        waitFor("add button", () -> empty.findViewById(R.id.btnAddRemind).getVisibility() == View.VISIBLE);

        // Seeds under the ADMIN session from the login above; openReminders(null) then opens the
        // list again from that same home screen.
        seed("{title:'多喝水',time:'09:30',weekday:'1,3,5',modelid:'1003',type:'1'}");
        RemindActivity a = openReminders(null);
        View row = row(a, 0);
        assertEquals(View.GONE, a.findViewById(R.id.btnAddRemind).getVisibility());
        // Each TextView's text is followed by a newline; weekday '1,3,5' is shown as 周一、周三、周五.
        assertEquals("多喝水\n09:30\n周一、周三、周五\n", texts(row));
        // modelid 1003 selects the care_icon_1003 mipmap, and the seeded reminder, which has no
        // status field, shows its switch as on.
        assertEquals(R.mipmap.care_icon_1003, shadowOf(((android.widget.ImageView) row.findViewById(R.id.care_item_name_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.switch_on, shadowOf(row.findViewById(R.id.care_item_switch_btn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void memberOnlyLooks() throws Exception {
        // Logs in as MEMBER first, so the seed below runs under the member's session.
        MainActivity main = login(MEMBER);
        seed("{title:'多喝水',time:'09:30',weekday:'1',modelid:'1003',type:'1'}");
        RemindActivity a = open(main);
        View row = row(a, 0);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tittle_right_img).getVisibility());
        assertFalse(row.findViewById(R.id.care_item_switch_btn).hasOnClickListeners());
        ListView list = a.findViewById(R.id.remind_list);
        // Tapping a row as a member must leave the list fragment on top; idling lets any
        // transaction the click posted run before the check.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getNowFragment() instanceof RemindListFragment);
    }

    @Test
    public void switchTurnsAReminderOffAndTheListRefreshes() throws Exception {
        seedAsAdmin("{title:'多喝水',time:'09:30',weekday:'1',modelid:'1003',type:'1'}");
        RemindActivity a = openReminders(null);
        // The screen fetches at create and again at resume: the switch is pressed once both lists are
        // in, so the older one cannot land after the refreshed one.
        Set<?> inFlight = LocationTest.field(LocationTest.field(MyApp.getInstance(), "requestQueue"), "mCurrentRequests");
        // The set is read through reflection and locked on its own monitor while read; it is empty
        // once both list fetches have finished.
        waitFor("both lists", () -> { synchronized (inFlight) { return inFlight.isEmpty(); } });
        row(a, 0).findViewById(R.id.care_item_switch_btn).performClick();
        // The toast confirms that the server accepted the change, and the stored reminder then
        // reads status off.
        waitFor("saved", () -> "修改成功".equals(lastToast()));
        assertEquals("off", reminders().get(0).getAsJsonObject().get("status").getAsString());
        // Row 0 is looked up again on each poll because the refreshed list binds new row views.
        waitFor("refreshed list", () -> R.drawable.switch_off
                == shadowOf(row(a, 0).findViewById(R.id.care_item_switch_btn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void swipeARowAndDeleteIt() throws Exception {
        seedAsAdmin("{title:'多喝水',time:'09:30',weekday:'1',modelid:'1003',type:'1'}");
        RemindActivity a = openReminders(null);
        ListView list = a.findViewById(R.id.remind_list);
        View row = row(a, 0);
        // Touches near the right edge at the row's vertical middle and drags 200 px left within
        // 100 ms to slide the row open; the list is laid out 1080 px wide, so x is 1060 and the
        // drag ends at 860.
        int y = row.getTop() + row.getHeight() / 2, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        click(row, "删除");
        waitFor("deleted", () -> "删除成功".equals(lastToast()));
        assertEquals(0, reminders().size());
        // Removing the only reminder brings back the empty state with the add button.
        waitFor("empty list", () -> a.findViewById(R.id.btnAddRemind).getVisibility() == View.VISIBLE);
    }

    @Test
    public void createFromATemplate() throws Exception {
        RemindActivity a = openReminders(ADMIN);
        // The title's right icon opens a dialog that offers either a template or a custom
        // reminder.
        a.findViewById(R.id.tittle_right_img).performClick();
        click(lastDialog().getWindow().getDecorView(), "创建提醒");
        RemindChooseFragment choose = (RemindChooseFragment) now(a);
        click(choose.getView(), "学习");
        GridView grid = choose.getView().findViewById(R.id.mind_choose_table);
        // Measures and lays out the grid at 1080×1600 so that its child views exist for texts and
        // getChildAt.
        layout(grid);
        assertTrue(texts(grid).contains("培训准备"));
        // Position 2 of the 学习 category is 培训准备; a chosen template fixes the title and hides the
        // record button.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        RemindAddFragment add = (RemindAddFragment) now(a);
        View v = add.getView();
        assertEquals("培训准备", ((EditText) v.findViewById(R.id.mind_to_name)).getText().toString());
        assertFalse(v.findViewById(R.id.mind_to_name).isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.recorder_btn).getVisibility());

        setTime(v, 7, 30);
        // The week dialog opens with Monday to Friday already ticked, so ticking 周六 gives six
        // days, saved as "1" to "6".
        v.findViewById(R.id.mind_to_week).performClick();
        pick("周六");
        // Ticking 爸爸 in the member dialog is what saves userlist as ["2"].
        v.findViewById(R.id.mind_to_body).performClick();
        pick("爸爸");
        assertEquals("周一、周二、周三、周四、周五、周六", ((TextView) v.findViewById(R.id.mind_to_week)).getText().toString());

        v.findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Template playback opens the raw resource care_audio_2003 by file descriptor, so the
        // expected source is the fd@offset key set up in notePlayback.
        assertEquals(DataSource.toDataSource("fd@" + a.getResources().openRawResourceFd(R.raw.care_audio_2003).getStartOffset()), last(played));

        click(v, "保存");
        // Saving returns to the list asynchronously; waiting until row 0 shows means the list was
        // fetched again after the save.
        waitFor("back to the list", () -> now(a) instanceof RemindListFragment && row(a, 0) != null);
        JsonObject r = reminders().get(0).getAsJsonObject();
        assertEquals("培训准备", r.get("title").getAsString());
        assertEquals("2003", r.get("modelid").getAsString());
        assertEquals("07:30", r.get("time").getAsString());
        // A template reminder is stored with type 1 and the template's modelid 2003.
        assertEquals(1, r.get("type").getAsInt());
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", r.get("weekday").toString());
        assertEquals("[\"2\"]", r.get("userlist").toString());
    }

    @Test
    public void createACustomReminderWithARecording() throws Exception {
        RemindActivity a = openReminders(ADMIN);
        a.findViewById(R.id.tittle_right_img).performClick();
        click(lastDialog().getWindow().getDecorView(), "创建自定义提醒");
        View v = now(a).getView();
        // Validation checks the title first and the recording second, each refusal shown as a
        // toast.
        click(v, "保存");
        assertEquals("请输入提醒标题", lastToast());
        ((EditText) v.findViewById(R.id.mind_to_name)).setText("练琴");
        click(v, "保存");
        assertEquals("尚未录音", lastToast());

        // Hold the record button: a long press starts the take, which the button times by the wall clock.
        View button = v.findViewById(R.id.recorder_btn);
        assertTrue(find(button, "按住说话") != null);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling one second lets the long press fire and start recording; the sleep then lets
        // about 1.5 s of real time pass, which is saved as length 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1500);
        // Robolectric's MediaRecorder writes nothing: put what the microphone would have recorded into the file.
        File take = new File(RecordAudioManager.getInstance(null).getmCurrentFilePath());
        assertTrue(take.exists());
        // These bytes are what RemindAudio must later return, Base64-encoded.
        write(take, "#!AMR\nVOICE");
        // The up event keeps the down time t but uses the current uptime as its event time, which
        // ends the take.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));

        v.findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A custom reminder plays its recorded file by absolute path.
        assertEquals(DataSource.toDataSource(take.getAbsolutePath()), last(played));

        click(v, "保存");
        waitFor("back to the list", () -> now(a) instanceof RemindListFragment && row(a, 0) != null);
        JsonObject r = reminders().get(0).getAsJsonObject();
        assertEquals("练琴", r.get("title").getAsString());
        // Custom reminders are stored as type 6, and their audio comes back as Base64 without line
        // wraps.
        assertEquals(6, r.get("type").getAsInt());
        assertEquals(1, r.get("length").getAsInt());
        assertEquals(android.util.Base64.encodeToString("#!AMR\nVOICE".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP),
                audio(r.get("remindid").getAsString()));
    }

    @Test
    public void editAReminderKeepsItsMembersAndAudio() throws Exception {
        // Seeds weekday '6,7' and userlist '2', which the form must show as 周六、周日 and 爸爸; the
        // audio field and length 2 are stored as given.
        seedAsAdmin("{title:'练琴',time:'18:00',weekday:'6,7',userlist:'2',type:'6',audio:'QUJD',length:2}");
        RemindActivity a = openReminders(null);
        ListView list = a.findViewById(R.id.remind_list);
        list.performItemClick(row(a, 0), 0, 0);
        View v = now(a).getView();
        assertEquals("练琴", ((EditText) v.findViewById(R.id.mind_to_name)).getText().toString());
        assertEquals("18:00", ((TextView) v.findViewById(R.id.mind_to_time)).getText().toString());
        assertEquals("周六、周日", ((TextView) v.findViewById(R.id.mind_to_week)).getText().toString());
        assertEquals("爸爸", ((TextView) v.findViewById(R.id.mind_to_body)).getText().toString());

        String id = reminders().get(0).getAsJsonObject().get("remindid").getAsString();
        // The path MessageGeter gives for this reminder id; playback of that path shows the form
        // fetched the server's audio rather than asking for a recording.
        String cached = new MessageGeter(a, null, id).getPath(id);
        v.findViewById(R.id.play_btn).performClick();
        waitFor("the server's audio playing", () -> played.contains(DataSource.toDataSource(cached)));

        for (int field : new int[]{R.id.mind_to_week, R.id.mind_to_body}) { // both open on the reminder's own: confirming keeps them
            v.findViewById(field).performClick();
            ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Only the time changes; weekday now comes back as an array, while userlist and audio must
        // stay as seeded.
        setTime(v, 19, 0);
        click(v, "保存");
        waitFor("back to the list", () -> now(a) instanceof RemindListFragment && row(a, 0) != null);
        JsonObject r = reminders().get(0).getAsJsonObject();
        assertEquals("[\"6\",\"7\"]", r.get("weekday").toString());
        assertEquals("19:00", r.get("time").getAsString());
        assertEquals("[\"2\"]", r.get("userlist").toString());
        assertEquals("QUJD", audio(id));
    }

    // ---- helpers

    MainActivity main;

    /** Logs in (unless phone is null: then the last login) and opens 陪伴提醒 from home. */
    RemindActivity openReminders(String phone) {
        // A non-null phone always logs in again; null reuses main when set, or otherwise logs in
        // as ADMIN.
        if (phone != null || main == null) main = login(phone == null ? ADMIN : phone);
        return open(main);
    }

    RemindActivity open(MainActivity home) {
        // Kept so that a later openReminders(null) starts from this home screen.
        main = home;
        home.findViewById(R.id.main_remind_icon1).performClick();
        // follow returns the RemindActivity that the icon click started.
        return follow(home, RemindActivity.class);
    }

    /** The row at this position once the list has it. */
    static View row(RemindActivity a, int position) {
        ListView list = a.findViewById(R.id.remind_list);
        // Lays the list out again on each poll, since children exist only after layout, until the
        // adapter has filled the requested position.
        waitFor("reminder row " + position, () -> {
            layout(list);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    static void layout(View v) {
        // EXACTLY specs force 1080×1600 whatever the layout params ask for, which keeps the swipe
        // coordinates predictable.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
    }

    static android.app.Fragment now(RemindActivity a) {
        // Idling first lets pending fragment transactions commit, so getNowFragment reflects the
        // last click.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getNowFragment();
    }

    /** In the open multi-choice dialog, ticks this item and confirms. */
    static void pick(String item) {
        AlertDialog d = (AlertDialog) lastDialog();
        ListView lv = d.getListView();
        // Matches items by toString and clicks every match, so an item listed twice would be
        // toggled twice.
        for (int i = 0; i < lv.getCount(); i++) {
            if (item.equals(lv.getItemAtPosition(i).toString())) lv.performItemClick(null, i, i);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setTime(View v, int hour, int minute) {
        v.findViewById(R.id.mind_to_time).performClick();
        TimePickerDialog d = (TimePickerDialog) lastDialog();
        // updateTime sets the picker; the positive button then passes the hour and minute to the
        // app's listener.
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T last(List<T> l) {
        // Throws IndexOutOfBoundsException when the list is empty, for instance when nothing has
        // been played.
        return l.get(l.size() - 1);
    }

    static void write(File f, String content) throws Exception {
        // Overwrites the file, and try-with-resources closes the stream before the app reads it.
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds a reminder through the server's API (as the logged-in user, or the admin). */
    void seed(String reminder) throws Exception {
        // Gson parses the lenient form used by the tests (single quotes, bare keys); the current
        // session and the IMEI are then added.
        JsonObject b = JsonParser.parseString(reminder).getAsJsonObject();
        b.addProperty("session", AppData.getData().getSession());
        b.addProperty("imei", IMEI);
        // Any status other than 200 fails the test at the seeding step.
        assertEquals(200, api("/baby/RemindSet", b.toString()).get("status").getAsInt());
    }

    void seedAsAdmin(String reminder) throws Exception {
        // Also sets main, so the next openReminders(null) opens the list as ADMIN without logging
        // in again.
        main = login(ADMIN);
        seed(reminder);
    }

    static JsonArray reminders() throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("session", AppData.getData().getSession());
        b.addProperty("imei", IMEI);
        // Uses the current session, that is, the user who logged in last.
        return api("/baby/RemindGet", b.toString()).getAsJsonArray("data");
    }

    static String audio(String remindid) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("session", AppData.getData().getSession());
        b.addProperty("remindid", remindid);
        // The server's copy of the recording, returned as Base64 text under data.content.
        return api("/baby/RemindAudio", b.toString()).getAsJsonObject("data").get("content").getAsString();
    }
}
