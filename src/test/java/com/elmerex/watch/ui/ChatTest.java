/*
 * Robolectric tests for the chat screen, its voice recorder, playback of voice, reminder and
 * recording rows, and the message centre. Helpers open the chat from the main screen and reach
 * through the PullToRefreshListView to the ChatListAdapter's items. They simulate gestures by
 * dispatching MotionEvents and idling the main looper. Tests seed server state with api() calls
 * made from the member's session before the admin opens the chat, and stand in for MQTT pushes by
 * posting events on the default EventBus. Playback is checked through ShadowMediaPlayer, which
 * needs media info registered for a data source before that source is played.
 */
package com.elmerex.watch.ui;

import static com.elmerex.watch.ui.FamilyTest.rows;
import static com.elmerex.watch.ui.FamilyTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.MessageGeter;
import com.elmerex.watch.data.chat.ChatItem;
import com.elmerex.watch.network.mqtt.event.MqttMessageEvent;
import com.elmerex.watch.ui.activity.ChatActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.activity.MsgCenterActivity;
import com.elmerex.watch.ui.adapter.ChatListAdapter;
import com.elmerex.watch.util.RecordAudioManager;
import com.elmerex.watch.util.RecordMediaManager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ChatTest extends AppTestBase {
    /**
     * Base64 text used as the bytes of a recorded clip and as the content of voice messages sent
     * through the API. pressRecorder writes its decoded bytes, and the reminder test compares a
     * downloaded file against it.
     */
    static final String AMR = "IyFBTVIKPJEXFr5meAAAAeev4AAAAIAAAAAAAAAAAAAAAAAAAAA=";

    // ---- helpers

    static ChatActivity openChat(MainActivity main) {
        main.findViewById(R.id.main_chat_icon1).performClick();
        ChatActivity chat = follow(main, ChatActivity.class);
        return chat;
    }

    /**
     * top idles the main looper first, so every helper built on this also runs pending main-thread
     * work.
     */
    static PullToRefreshListView ptr(Activity chat) {
        return top(chat).findViewById(R.id.chat_list);
    }

    static ChatListAdapter adapter(Activity chat) {
        // The ListView hands back a HeaderViewListAdapter because it has header or footer views.
        // Unwrapping it reaches the app's ChatListAdapter, whose data set holds the ChatItems in
        // display order.
        return (ChatListAdapter) ((HeaderViewListAdapter) ptr(chat).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Message ids in adapter order, which the tests compare to check paging and ordering.
     */
    static List<String> ids(Activity chat) {
        List<String> l = new ArrayList<>();
        for (ChatItem i : adapter(chat).getDataSet()) l.add(i.getMessageid());
        return l;
    }

    static void idle(long ms) {
        // Advances the looper clock by ms and runs whatever falls due, so delayed posts such as
        // dialog timeouts fire without a real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float y) {
        // Down time and event time are both now. x stays at 10 and only y varies, since every
        // gesture here is vertical. The idle afterwards runs work the handler posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the top, then drags the list down and lets go. */
    static void pull(Activity chat) {
        PullToRefreshListView ptr = ptr(chat);
        ListView list = ptr.getRefreshableView();
        // Twenty upward scrolls of 1000 pixels, with a short idle between them, bring even a long
        // list back to its first row, where a downward drag starts a refresh.
        for (int i = 0; i < 20; i++) { // a scroll moves at most one screen
            list.scrollListBy(-1000);
            idle(20);
        }
        // Down at y 10, moves to 200 and 500, and up at 500 make a 490 pixel downward drag that is
        // released into a refresh.
        touch(ptr, MotionEvent.ACTION_DOWN, 10);
        touch(ptr, MotionEvent.ACTION_MOVE, 200);
        touch(ptr, MotionEvent.ACTION_MOVE, 500);
        touch(ptr, MotionEvent.ACTION_UP, 500);
    }

    static boolean refreshing(Activity chat) {
        // The loading layout is visible while a refresh runs, so its visibility stands in for the
        // refresh state.
        return ptr(chat).getLoadingLayoutProxy().getVisibility() == View.VISIBLE;
    }

    /** Presses the record button until the recorder is prepared (a long press). */
    static View pressRecorder(Activity chat) throws Exception {
        View button = top(chat).findViewById(R.id.chat_recorder_btn);
        // Confirms the button shows its idle hint before the press, so the right view is held.
        assertTrue(find(button, "按住说话") != null);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // A second of looper time lets the long press fire and the recorder pick its output file,
        // whose path is read on the next line.
        idle(1000);
        // MediaRecorder under Robolectric writes nothing: the microphone's bytes.
        Files.write(new File(RecordAudioManager.getInstance(null).getmCurrentFilePath()).toPath(), Base64.decode(AMR, Base64.DEFAULT));
        return button;
    }

    static String recorderText() {
        // The recorder hint lives in the most recent dialog, so this must be read while the
        // recorder's dialog is the last one shown.
        return ((TextView) lastDialog().findViewById(R.id.recorder_dialog_text)).getText().toString();
    }

    /** The member sends n voice messages from their own phone. */
    static void memberSends(int n) throws Exception {
        String s = session(MEMBER);
        // Each call posts one voice message of length 2 as the member, so n calls add n rows on
        // top of the three fixture rows.
        for (int i = 0; i < n; i++) api("/family/MessageSend", "{\"session\":\"" + s + "\",\"content\":\"" + AMR + "\",\"length\":\"2\"}");
    }

    static MqttMessageEvent push(String content) {
        // Builds the event as the MQTT connection would deliver it: a UserAudio push from sender 2
        // with the timestamp in seconds and length 6, which the row shows as 6". The content
        // becomes the row's message id, as aPushedMessageIsAppendedToTheOpenChat checks.
        return new Gson().fromJson("{\"type\":\"UserAudio\",\"timestamp\":" + System.currentTimeMillis() / 1000
                + ",\"sender\":\"2\",\"length\":6,\"content\":\"" + content + "\",\"mtype\":\"message\"}", MqttMessageEvent.class);
    }

    // ---- jobs

    @Test
    public void openingTheChatShowsVoiceAndReminderRowsAndClearsUnread() {
        MainActivity main = login(ADMIN);
        int unread = AppData.getData().chatUnread;
        // A push while the chat is closed only raises the unread count, and the main screen's
        // badge mirrors it.
        EventBus.getDefault().post(push("1500"));
        assertTrue(AppData.getData().chatUnread > unread);
        assertEquals(String.valueOf(AppData.getData().chatUnread), ((TextView) main.findViewById(R.id.main_chat_unread1)).getText().toString());

        ChatActivity chat = openChat(main);
        waitFor("page 0", () -> adapter(chat).getCount() == 3);
        // The fixture page holds two voice rows and one reminder row, whose id carries a remind
        // prefix.
        assertEquals(Arrays.asList("901", "902", "remind903"), ids(chat));
        String rows = rows(ptr(chat).getRefreshableView());
        // 4" and 3" are the two voice lengths, and 喝水 is the reminder's title.
        assertTrue(rows, rows.contains("4\"") && rows.contains("3\"") && rows.contains("喝水"));
        assertEquals(0, AppData.getData().chatUnread);
    }

    @Test
    public void pullingDownAppendsOlderPagesInTimeOrder() throws Exception {
        // 21 sent plus the 3 fixture rows make 24, so page 0 holds the newest 20 and page 1 adds
        // the remaining 4.
        memberSends(21);
        ChatActivity chat = openChat(login(ADMIN));
        waitFor("page 0", () -> adapter(chat).getCount() == 20);
        List<String> newest = ids(chat);
        pull(chat);
        waitFor("page 1", () -> adapter(chat).getCount() == 24);
        assertFalse(refreshing(chat));
        List<String> all = ids(chat);
        // Older pages are added before the rows already shown, so the oldest rows, the fixtures,
        // come first.
        assertEquals(Arrays.asList("901", "902", "remind903"), all.subList(0, 3));
        assertTrue(all.containsAll(newest));
        List<ChatItem> items = adapter(chat).getDataSet();
        // Timestamps must not decrease along the list after merging the two pages.
        for (int i = 1; i < items.size(); i++) assertTrue(items.get(i - 1).getTimestamp() <= items.get(i).getTimestamp());
        // A third page has nothing left, so this pull must end its refresh and leave the list
        // unchanged.
        pull(chat);
        waitFor("end of the list", () -> !refreshing(chat));
        assertEquals(all, ids(chat));
    }

    @Test
    public void aFailedPullEndsTheRefresh() throws Exception {
        ChatActivity chat = openChat(login(MEMBER));
        waitFor("page 0", () -> adapter(chat).getCount() == 3);
        // The admin exiles user 2, the member logged in here, so the member's next page request is
        // refused.
        api("/family/Exile", "{\"session\":\"" + session(ADMIN) + "\",\"userid\":\"2\"}");
        pull(chat);
        waitFor("refusal", () -> ("获取列表出错：家庭圈不存在").equals(lastToast()));
        // Even a failed request must hide the loading layout.
        assertFalse(refreshing(chat));
    }

    @Test
    public void recordAndSendAVoiceMessage() throws Exception {
        // 20 sent plus 3 fixtures make 23, so page 1 adds 3 rows.
        memberSends(20);
        ChatActivity chat = openChat(login(ADMIN));
        waitFor("page 0", () -> adapter(chat).getCount() == 20);
        pull(chat);
        waitFor("page 1", () -> adapter(chat).getCount() == 23);

        View button = pressRecorder(chat);
        assertEquals("手指上滑，取消发送", recorderText());
        Thread.sleep(2100); // the button times the recording by the wall clock
        touch(button, MotionEvent.ACTION_UP, 10);
        waitFor("sent", () -> "发送成功".equals(lastToast()));
        // After a send, the list reloads to page 0: the 24 messages now stored give the newest 20.
        waitFor("reloaded", () -> adapter(chat).getCount() == 20);
        // The admin's own message is the newest, so it is last at index 19. The 2.1 s held gives
        // length 2, and sender 1 is the admin.
        ChatItem mine = adapter(chat).getDataSet().get(19);
        assertEquals("1", mine.getSender());
        assertEquals(2, mine.getLength());

        // The next pull goes on from page 1 again.
        pull(chat);
        // Page 1 after the reload brings the remaining 4 rows, so the page counter was reset by
        // the reload.
        waitFor("page 1", () -> adapter(chat).getCount() == 24);
        assertEquals(Arrays.asList("901", "902", "remind903"), ids(chat).subList(0, 3));
    }

    @Test
    public void tooShortOrSlidOutRecordingsAreNotSent() throws Exception {
        ChatActivity chat = openChat(login(ADMIN));
        waitFor("page 0", () -> adapter(chat).getCount() == 3);

        View button = pressRecorder(chat);
        String file = RecordAudioManager.getInstance(null).getmCurrentFilePath();
        // Releasing straight after the press is too short, so the hint changes and the recorded
        // file is deleted.
        touch(button, MotionEvent.ACTION_UP, 10);
        assertEquals("录音时间过短", recorderText());
        Dialog tooShort = lastDialog();
        assertFalse(new File(file).exists());

        button = pressRecorder(chat);
        file = RecordAudioManager.getInstance(null).getmCurrentFilePath();
        idle(600); // the too-short hint's 1.5 s are over: it closes, not this recording's dialog
        assertTrue(lastDialog().isShowing());
        assertFalse(tooShort.isShowing());
        // Waits in real time so this recording is long enough not to count as too short.
        Thread.sleep(1500);
        // A drag far above the button switches the hint to the release-to-cancel state.
        touch(button, MotionEvent.ACTION_MOVE, -2000);
        assertEquals("松开手指，取消发送", recorderText());
        touch(button, MotionEvent.ACTION_UP, -2000);
        // Releasing while in the cancel state closes the dialog and deletes the file.
        assertFalse(lastDialog().isShowing());
        assertFalse(new File(file).exists());

        // A parent that takes the gesture (a cancel instead of a release) drops the recording too.
        button = pressRecorder(chat);
        file = RecordAudioManager.getInstance(null).getmCurrentFilePath();
        touch(button, MotionEvent.ACTION_CANCEL, 10);
        assertFalse(lastDialog().isShowing());
        assertFalse(new File(file).exists());
        // Two seconds later no sending toast has appeared, so the cancelled recording was never
        // sent.
        idle(2000);
        assertFalse("发送中".equals(lastToast()));
    }

    @Test
    public void playingAVoiceRowAnimatesItsIconUntilDone() throws Exception {
        ChatActivity chat = openChat(login(ADMIN));
        waitFor("page 0", () -> adapter(chat).getCount() == 3);
        RecordMediaManager.release(); // as the last chat screen did when it closed
        // The player is keyed by the exact URL built from the watch.http.host property, port 8001,
        // the session and audio id 901, which is row 0. It is registered with a 3000 ms duration.
        String url = "http://" + System.getProperty("watch.http.host") + ":8001/api/family/MessageContent?session="
                + AppData.getData().getSession() + "&audioid=901";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));

        ListView list = ptr(chat).getRefreshableView();
        View row = adapter(chat).getView(0, null, list);
        // Item positions are one ahead of adapter rows because of the list's header view, so row 0
        // is clicked as position 1.
        list.performItemClick(row, 1, 1);
        View icon = row.findViewById(R.id.chat_item_play_icon);
        assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
        // At 500 ms the 3000 ms clip is still playing, so the icon keeps animating.
        idle(500);
        assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
        // 3500 ms in all passes the clip's end, and the animation is replaced by a still
        // background.
        idle(3000);
        assertFalse(icon.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void reminderRowsPlayTheirClipOrTheDownloadedAudio() throws Exception {
        // A custom reminder (own recording, no template) set on the member's phone shows in the chat too.
        api("/baby/RemindSet", "{\"session\":\"" + session(MEMBER) + "\",\"imei\":\"861234567890123\",\"title\":\"睡觉\",\"time\":\"21:00\","
                + "\"weekday\":\"1,2,3\",\"type\":\"6\",\"audio\":\"" + AMR + "\",\"length\":3}");
        ChatActivity chat = openChat(login(ADMIN));
        // Three fixture rows plus the custom reminder set above make 4.
        waitFor("page 0", () -> adapter(chat).getCount() == 4);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player's shadow as it is created. Because the shared player was just
        // released, the first entry is the one the next click creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RecordMediaManager.release(); // as the last chat screen did when it closed
        // A raw resource is opened as a file descriptor, which ShadowMediaPlayer cannot key by
        // path. This transform names it raw@offset, so the clip can be matched against the info
        // registered next.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        AssetFileDescriptor clip = chat.getResources().openRawResourceFd(R.raw.care_audio_1001);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("raw@" + clip.getStartOffset()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        ListView list = ptr(chat).getRefreshableView();
        list.performItemClick(adapter(chat).getView(2, null, list), 3, 3); // 喝水, template 1001
        idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        ChatItem custom = adapter(chat).getDataSet().get(3);
        // A custom reminder has no bundled clip, so its audio is downloaded into the cache under
        // Message_Save, named by the md5 of its reminder id.
        String saved = chat.getCacheDir() + "/Message_Save/" + MessageGeter.md5(custom.getRemindid());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.performItemClick(adapter(chat).getView(3, null, list), 4, 4);
        // The same first player is given the downloaded file, so the wait checks both its source
        // and its state.
        waitFor("downloaded clip playing", () -> DataSource.toDataSource(saved).equals(players.get(0).getDataSource())
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The downloaded bytes must equal what the member uploaded with RemindSet.
        assertTrue(Arrays.equals(Base64.decode(AMR, Base64.DEFAULT), Files.readAllBytes(new File(saved).toPath())));
    }

    @Test
    public void listenAsksTheWatchToRecordAndCallDialsIt() {
        MainActivity main = login(ADMIN);
        subscribed(1);
        ChatActivity chat = openChat(main);
        waitFor("page 0", () -> adapter(chat).getCount() == 3);
        // The monitor button asks the watch to record; the toast confirms the request was sent.
        top(chat).findViewById(R.id.imgBtnMonitor).performClick();
        waitFor("listen sent", () -> "聆听发送成功".equals(lastToast()));
        // The watch's recording comes back as a BabyTape row, which plays when tapped.
        waitFor("recording", () -> adapter(chat).getCount() == 4);
        ChatItem tape = adapter(chat).getDataSet().get(3);
        assertEquals("BabyTape", tape.getType());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RecordMediaManager.release(); // as the last chat screen did when it closed
        // A BabyTape row plays straight from its own URL, so media info is registered for that
        // URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tape.getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView list = ptr(chat).getRefreshableView();
        list.performItemClick(adapter(chat).getView(3, null, list), 4, 4);
        idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(tape.getUrl()), players.get(0).getDataSource());

        top(chat).findViewById(R.id.imgBtnCall).performClick();
        // The call button starts a dial intent for the watch's number, with no call placed.
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        // A member's avatar on their voice row dials that member.
        adapter(chat).getView(1, null, ptr(chat).getRefreshableView()).findViewById(R.id.chat_item_gravatar).performClick();
        assertEquals("tel:" + MEMBER, shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPushedMessageIsAppendedToTheOpenChat() {
        ChatActivity chat = openChat(login(ADMIN));
        waitFor("page 0", () -> adapter(chat).getCount() == 3);
        EventBus.getDefault().post(push("1600"));
        // No wait comes before the count check, so the row is appended during the post itself.
        assertEquals(4, adapter(chat).getCount());
        assertEquals("1600", ids(chat).get(3));
        // The pushed length of 6 shows as 6" on the new row.
        assertTrue(texts(adapter(chat).getView(3, null, ptr(chat).getRefreshableView())).contains("6\""));
    }

    @Test
    public void messageCentreShowsTheDaysEntriesAndAnotherDay() {
        MainActivity main = login(ADMIN);
        main.findViewById(R.id.msgCenter).performClick();
        MsgCenterActivity centre = follow(main, MsgCenterActivity.class);
        ListView list = top(centre).findViewById(R.id.msg_list);
        // Today's fixture holds 6 entries. The expected texts include a time, a connection notice,
        // a safe-zone entry, a reminder delivery, a call, a battery level and an SMS shown as
        // number and content on two lines.
        waitFor("today", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        String today = rows(list);
        for (String s : new String[]{"08:00", "蓝牙已连接", "宝贝进入了安全区域（学校）", "您预设的提醒【喝水】已成功送达手表",
                "宝贝拨打了电话：13800000001", "手表电量提醒：20%", "电话：10086\n内容：流量提醒"})
            assertTrue(s + " in " + today, today.contains(s));

        top(centre).findViewById(R.id.time_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Moves the picker to yesterday. Calendar.DATE is the day of the month, which updateDate
        // expects.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yesterday holds a single entry: leaving the safe zone.
        waitFor("yesterday", () -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).contains("宝贝离开了安全区域（学校）"));
    }
}
