/*
 * Opens the park screen from the logged-in home and checks its five tabs, playback of downloaded
 * items, and sending over the network or Bluetooth. It also checks recording, saving and deleting
 * a custom item, and the send history, reading server data back through api(). Before each test,
 * notePlayback makes Robolectric's media player report each data source into played and each new
 * player into player. It also joins the EventBus to collect SendEvents. Screens built by openPark
 * or openRecorder go into opened, and stopListening leaves the bus and closes them all. Lists and
 * pages load asynchronously, so helpers idle the main looper and wait for adapters and rows before
 * tests touch them.
 */
package com.elmerex.watch.ui;

import static com.elmerex.watch.ui.RemindTest.last;
import static com.elmerex.watch.ui.RemindTest.layout;
import static com.elmerex.watch.ui.RemindTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.ble.BleTest;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.ui.activity.CustomActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.activity.ParkActivity;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.fragment.SendHistoryFragment;
import com.elmerex.watch.ui.view.ParkCustomView;
import com.elmerex.watch.ui.view.ParkMusicView;
import com.elmerex.watch.ui.view.ParkPoetryView;
import com.elmerex.watch.ui.view.ParkRhymeView;
import com.elmerex.watch.ui.view.ParkStoryView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.WatchPeripheral;

/** 陪伴乐园: home → ParkActivity against the server stand-in. */
public class ParkTest extends AppTestBase {
    /**
     * The baby IMEI whose send history history() requests.
     */
    static final String IMEI = "861234567890123";
    /**
     * Holds every data source a media player was given, in order; tests compare its last entry
     * with the expected file.
     */
    final List<DataSource> played = new ArrayList<>();
    /**
     * Holds the SendEvents delivered while this test instance is registered on the bus.
     */
    final List<SendEvent> sendEvents = new ArrayList<>();
    /**
     * The most recently created media player, set by the shadow's create listener.
     */
    android.media.MediaPlayer player;
    /** Screens opened here; the host destroys them at the end (their pages stay on the bus till then). */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void notePlayback() {
        // Each source is recorded and reported as 1000 ms long with no preparation delay, so any
        // path can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        // Registration makes EventBus deliver SendEvents to onEventMainThread until stopListening
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        // close() takes each screen through the rest of its lifecycle to destroyed.
        for (ActivityController<?> c : opened) c.close();
    }

    /**
     * EventBus 2 finds this handler by its public name and SendEvent parameter, and calls it on
     * the main thread.
     */
    public void onEventMainThread(SendEvent e) {
        sendEvents.add(e);
    }

    @Test
    public void fiveTabsListTheirItemsWithImagesAndSwitchByTapAndSwipe() {
        ParkActivity a = openPark(ADMIN).get();
        ViewPager pager = a.findViewById(R.id.Home_view_pager);
        // pages is indexed by tab. firsts holds the first item title for tabs 0 to 3 only, since
        // the custom tab starts empty.
        Class<?>[] pages = {ParkStoryView.class, ParkMusicView.class, ParkRhymeView.class, ParkPoetryView.class, ParkCustomView.class};
        String[] firsts = {"小红帽", "小星星", "拔萝卜", "静夜思"};
        // Each of the first four tabs is tapped from 3 down to 0. Its page must list its first
        // item, and its image must load.
        for (int i = 3; i >= 0; i--) {
            ((TextView) tabs(a)[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertTabLit(a, i);
            View row = row(page(a, pages[i]), 0);
            assertTrue(texts(row).contains(firsts[i]));
            ImageView image = row.findViewById(R.id.park_story_img);
            // The row image starts as the default icon, so a change shows that this item's image
            // arrived.
            waitFor("image of " + firsts[i], () -> idled(100) && shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.login_def_gravatar_icon_mikey);
        }
        tabs(a)[4].performClick();
        // The family has no custom items yet, so the custom list has no rows.
        assertEquals(0, rows(page(a, ParkCustomView.class)).getCount());

        // a swipe to the right goes back one tab
        frames(a);
        // Dragging from near the left edge toward the right moves from tab 4 back to tab 3.
        swipe(pager, 20, pager.getWidth() - 20);
        assertEquals(3, pager.getCurrentItem());
        assertTabLit(a, 3);
    }

    @Test
    public void downloadPlayPauseAndStartingAnotherStopsTheFirstAcrossTabs() {
        ParkActivity a = openPark(ADMIN).get();
        // The audio URL comes from the server list, so FileGeter checks the same key the app
        // downloads by.
        String storyUrl = item("story", 0).get("audioURL").getAsString();
        View story = row(page(a, ParkStoryView.class), 0);
        ImageView storyIcon = story.findViewById(R.id.park_play_icon);
        // A row starts with the download icon. The first tap downloads, and later taps toggle
        // between play and pause.
        assertIcon(R.drawable.park_state_download_icon_mikey, storyIcon);
        storyIcon.performClick();
        waitFor("download", () -> FileGeter.diskHaveIt(a, storyUrl));
        waitFor("play icon", () -> icon(storyIcon) == R.drawable.park_state_play_icon_mikey);

        storyIcon.performClick();
        // Playback starts through the main looper, so it is idled before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(FileGeter.getPath(a, storyUrl)), last(played));
        assertTrue(player.isPlaying());
        assertIcon(R.drawable.park_state_pause_icon_mikey, storyIcon);
        storyIcon.performClick();
        assertFalse(player.isPlaying());
        assertIcon(R.drawable.park_state_play_icon_mikey, storyIcon);
        storyIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // Tab 1 is the music page. Its row 1 is downloaded and played while the story still plays.
        tabs(a)[1].performClick();
        String musicUrl = item("music", 1).get("audioURL").getAsString();
        ImageView musicIcon = row(page(a, ParkMusicView.class), 1).findViewById(R.id.park_play_icon);
        musicIcon.performClick();
        waitFor("download", () -> FileGeter.diskHaveIt(a, musicUrl) && icon(musicIcon) == R.drawable.park_state_play_icon_mikey);
        musicIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(FileGeter.getPath(a, musicUrl)), last(played));
        assertTrue(player.isPlaying());
        assertIcon(R.drawable.park_state_pause_icon_mikey, musicIcon);
        // Starting the music stopped the story, whose row went back to the play icon.
        assertIcon(R.drawable.park_state_play_icon_mikey, storyIcon);
        // the story row, tapped again, plays its item (it is not taken for a pause)
        storyIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(FileGeter.getPath(a, storyUrl)), last(played));
        assertTrue(player.isPlaying());
    }

    @Test
    public void networkSendGoesOutOnceEvenAfterReenteringTheScreen() {
        ActivityController<ParkActivity> first = openPark(ADMIN);
        // Waiting for a row makes sure the first screen's pages loaded before it is closed.
        row(page(first.get(), ParkStoryView.class), 0);
        first.get().findViewById(R.id.tittle_left_img).performClick();
        assertTrue(first.get().isFinishing());
        first.close(); // the host's part after finish()

        // null reuses the earlier login, so only the screen is opened again.
        ParkActivity a = openPark(null).get();
        View row = row(page(a, ParkStoryView.class), 1);
        sendOverTheNetwork(row);
        waitFor("sent", () -> "网络发送成功".equals(lastToast()));
        // Exactly one network entry is expected. Had the closed screen also handled the send, the
        // history would hold two.
        JsonArray history = history(2);
        assertEquals(1, history.size());
        assertEquals("三只小猪", history.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void memberSendsOverTheNetworkOnly() {
        ParkActivity a = openPark(MEMBER).get();
        row(page(a, ParkStoryView.class), 0).findViewById(R.id.park_send_btn).performClick();
        AlertDialog choice = (AlertDialog) lastDialog();
        // A member's send menu holds a single choice, 网络发送.
        assertEquals(1, choice.getListView().getCount());
        assertEquals("网络发送", choice.getListView().getItemAtPosition(0));
    }

    @Test
    public void bluetoothSendToTheLinkedWatchShowsProgressAndResult() throws Exception {
        WatchPeripheral watch = BleTest.linkedWatch();
        ParkActivity a = openPark(null).get();
        String url = item("story", 0).get("audioURL").getAsString();
        View row = row(page(a, ParkStoryView.class), 0);
        // Bluetooth sending needs the audio on disk, so the row is downloaded first.
        row.findViewById(R.id.park_play_icon).performClick();
        waitFor("download", () -> FileGeter.diskHaveIt(a, url));

        row.findViewById(R.id.park_send_btn).performClick();
        clickItem((AlertDialog) lastDialog(), "蓝牙发送");
        waitFor("sent", () -> "发送完成".equals(lastToast()));
        List<Integer> types = new ArrayList<>();
        for (SendEvent e : sendEvents) types.add(e.type);
        // The event types seen must include both the start and an in-progress event; the list is
        // printed if not.
        assertTrue(types.toString(), types.contains(SendEvent.SEND_START) && types.contains(SendEvent.SEND_ING));
        assertTrue(shadowOf((ProgressDialog) lastDialog()).getMessage().toString().startsWith("发送进度"));
        byte[] audio = new URL(url).openStream().readAllBytes();
        // The watch must receive the item's title bytes followed by the audio exactly as served.
        assertArrayEquals(com.elmerex.watch.util.ByteUtil.arraycat("小红帽".getBytes(), audio), watch.received);
        // the watch reports the file it took to its send history
        JsonObject receipt = history(1).get(0).getAsJsonObject();
        assertEquals("小红帽 1", receipt.get("name").getAsString() + " " + receipt.get("status").getAsInt());
    }

    @Test
    public void recordACustomItemAndSaveIt() throws Exception {
        // Recording needs mounted external storage, which Robolectric reports only when set.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParkActivity park = openPark(ADMIN).get();
        CustomActivity a = openRecorder(park);
        View v = a.getNowFragment().getView();

        // Saving checks the title first and then that a take exists; restart also needs a take.
        click(v, "确定");
        assertEquals("请输入标题!", lastToast());
        ((TextView) v.findViewById(R.id.et_record_name)).setText("晚安故事");
        click(v, "确定");
        assertEquals("请录音!", lastToast());
        v.findViewById(R.id.ib_restart).performClick();
        assertEquals("请先录音！", lastToast());

        // Robolectric's MediaRecorder writes nothing: each take gets what the microphone would have recorded.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.youmu.voicemanager/audio");
        // Each start creates a new take file. newest(dir) finds it, and the test writes the
        // content a microphone would have produced.
        v.findViewById(R.id.ib_start).performClick();
        write(newest(dir), "#!AMR\nONE");
        Thread.sleep(1500);
        v.findViewById(R.id.ib_suspend).performClick();
        v.findViewById(R.id.ib_start).performClick();
        write(newest(dir), "#!AMR\nTWO");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        String seconds = ((TextView) v.findViewById(R.id.mind_to_time1)).getText().toString();
        // Two takes of 1.5 s each give at least 3 seconds on the screen's clock.
        assertTrue(seconds, Integer.parseInt(seconds) >= 3);
        // start came back while the paused take's clock still slept: one clock counts on
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        String later = ((TextView) v.findViewById(R.id.mind_to_time1)).getText().toString();
        // Three more seconds may add at most 4. Two clocks adding together would roughly double
        // that.
        assertTrue(seconds + " then " + later, Integer.parseInt(later) - Integer.parseInt(seconds) <= 4);
        v.findViewById(R.id.ib_stop).performClick();

        // Restart after stop merges the takes into a file whose name ends in _all.amr and plays
        // it.
        v.findViewById(R.id.ib_restart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File merged = newest(dir);
        assertTrue(merged.getName().endsWith("_all.amr"));
        // The merged file keeps the AMR header once, followed by both takes' bodies in recording
        // order.
        assertEquals("#!AMR\nONETWO", new String(java.nio.file.Files.readAllBytes(merged.toPath()), StandardCharsets.UTF_8));
        assertEquals(DataSource.toDataSource(merged.getAbsolutePath()), last(played));

        v.findViewById(R.id.tv_record_category).performClick();
        clickItem((AlertDialog) lastDialog(), "音乐");
        assertEquals("音乐", ((TextView) v.findViewById(R.id.tv_record_category)).getText().toString());

        // Saving uploads the merged audio under the chosen category and closes the recorder.
        click(v, "确定");
        waitFor("saved", () -> "保存成功".equals(lastToast()));
        assertTrue(a.isFinishing());
        JsonObject item = item("custom", 0);
        assertEquals("晚安故事", item.get("title").getAsString());
        assertEquals("#!AMR\nONETWO", new String(new URL(item.get("audioURL").getAsString()).openStream().readAllBytes(), StandardCharsets.UTF_8));
        // The park screen left open must reload its custom tab to list the new item.
        waitFor("custom tab reloaded", () -> texts(rows(page(park, ParkCustomView.class))).contains("晚安故事"));
    }

    @Test
    public void recordingStopsAtSixtySeconds() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View v = openRecorder(openPark(ADMIN).get()).getNowFragment().getView();
        long start = System.currentTimeMillis();
        v.findViewById(R.id.ib_start).performClick();
        // Polls for up to 150 seconds of wall time, idling the main looper, until the start button
        // is enabled again, which marks the end of the take.
        while (!v.findViewById(R.id.ib_start).isEnabled() && System.currentTimeMillis() < start + 150000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("the take ends by itself", v.findViewById(R.id.ib_start).isEnabled());
        // The take must have lasted at least 59000 ms of wall time.
        assertTrue(System.currentTimeMillis() - start >= 59000);
        v.findViewById(R.id.ib_suspend).performClick(); // the take has ended: pause changes nothing
        v.findViewById(R.id.ib_restart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Restart still plays the finished take.
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingWhileRecordingFreesTheMicrophoneAndTheNextScreenRecords() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParkActivity park = openPark(ADMIN).get();
        CustomActivity first = openRecorder(park);
        first.getNowFragment().getView().findViewById(R.id.ib_start).performClick();
        // The fragment's recorder is read by reflection so its state can be checked after the
        // screen goes.
        MediaRecorder mic = LocationTest.field(first.getNowFragment(), "mMediaRecorder");
        first.findViewById(R.id.tittle_left_img).performClick();
        assertTrue(first.isFinishing());
        // The last opened controller is this recorder screen. Closing it runs its destruction,
        // which must release the microphone.
        opened.get(opened.size() - 1).close();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());

        View v = openRecorder(park).getNowFragment().getView();
        v.findViewById(R.id.ib_start).performClick();
        // A disabled start button means the new screen's take is running.
        assertFalse("recording", v.findViewById(R.id.ib_start).isEnabled());
    }

    @Test
    public void adminDeletesACustomItemOnly() throws Exception {
        // addCustom needs a session, so the login comes first; openPark(null) then reuses it.
        login(ADMIN);
        addCustom();
        ParkActivity a = openPark(null).get();

        row(page(a, ParkStoryView.class), 0).findViewById(R.id.park_send_btn).performClick();
        AlertDialog story = (AlertDialog) lastDialog();
        // A server item's send menu has two choices; only custom items add the delete entry.
        assertEquals(2, story.getListView().getCount());
        story.dismiss();

        tabs(a)[4].performClick();
        row(page(a, ParkCustomView.class), 0).findViewById(R.id.park_send_btn).performClick();
        clickItem((AlertDialog) lastDialog(), "删除条目");
        // Confirming in the follow-up dialog deletes the item on the server and reloads the list.
        click(lastDialog().getWindow().getDecorView(), "确定");
        waitFor("list reloaded", () -> rows(page(a, ParkCustomView.class)).getCount() == 0);
        assertEquals(0, items("custom").size());
    }

    @Test
    public void sendHistoryListsBluetoothAndNetworkSends() throws Exception {
        WatchPeripheral watch = BleTest.linkedWatch();
        addCustom();
        ParkActivity a = openPark(null).get();
        // Send times are shown to the minute. They are bracketed by the minute before and the
        // minute after the sends, since a minute boundary may pass in between.
        SimpleDateFormat minute = new SimpleDateFormat("MM-dd HH:mm");
        String sentFrom = minute.format(new Date());
        // a custom item over Bluetooth, with the custom type, refused by the watch for its battery
        watch.reply = WatchPeripheral.LOW_BATTERY;
        tabs(a)[4].performClick();
        View custom = row(page(a, ParkCustomView.class), 0);
        String url = item("custom", 0).get("audioURL").getAsString();
        custom.findViewById(R.id.park_play_icon).performClick();
        waitFor("download", () -> FileGeter.diskHaveIt(a, url));
        custom.findViewById(R.id.park_send_btn).performClick();
        clickItem((AlertDialog) lastDialog(), "蓝牙发送");
        waitFor("refused", () -> "发送失败：手表电量过低，请充电后再推送".equals(lastToast()));
        // The first header byte that reaches the watch must be the custom type's.
        assertEquals(SendFile.TYPE_CUSTOM[0], watch.head[0]);
        tabs(a)[0].performClick();
        sendOverTheNetwork(row(page(a, ParkStoryView.class), 0));
        waitFor("sent", () -> "网络发送成功".equals(lastToast()));
        String sentTo = minute.format(new Date());

        a.findViewById(R.id.tittle_right_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getNowFragment() instanceof SendHistoryFragment);
        ListView list = a.getNowFragment().getView().findViewById(R.id.history_list);
        // The history holds both sends: the later network send first with the ok icon, then the
        // refused Bluetooth send with the fail icon.
        waitFor("history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        layout(list);
        View network = list.getChildAt(0), bluetooth = list.getChildAt(1);
        assertEquals("网络发送 【小红帽】", ((TextView) network.findViewById(R.id.send_name)).getText().toString());
        String sentAt = ((TextView) network.findViewById(R.id.send_time)).getText().toString();
        assertTrue(sentAt, sentAt.equals(sentFrom) || sentAt.equals(sentTo));
        assertEquals(R.mipmap.park_send_history_ok_mikey, shadowOf(((ImageView) network.findViewById(R.id.send_status)).getDrawable()).getCreatedFromResId());
        assertEquals("蓝牙发送 【晚安故事】", ((TextView) bluetooth.findViewById(R.id.send_name)).getText().toString());
        String refusedAt = ((TextView) bluetooth.findViewById(R.id.send_time)).getText().toString();
        assertTrue(refusedAt, refusedAt.equals(sentFrom) || refusedAt.equals(sentTo));
        assertEquals(R.mipmap.park_send_history_fail_mikey, shadowOf(((ImageView) bluetooth.findViewById(R.id.send_status)).getDrawable()).getCreatedFromResId());
    }

    // ---- helpers

    /** The family's custom item 晚安故事, saved from the logged-in phone. */
    static void addCustom() throws Exception {
        // Posts the item to /custom/Add with the current session, type 1 and length 2, and fails
        // unless the status is 200. A login must come first.
        JsonObject add = new JsonObject();
        add.addProperty("session", AppData.getData().getSession());
        add.addProperty("title", "晚安故事");
        add.addProperty("type", 1);
        add.addProperty("length", 2);
        add.addProperty("audio", "IyFBTVIK");
        assertEquals(200, api("/custom/Add", add.toString()).get("status").getAsInt());
    }

    /** Logs in (unless phone is null: then the last login) and opens 陪伴乐园 from home, as the host would. */
    ActivityController<ParkActivity> openPark(String phone) {
        // Clicking the park icon only records an intent. The screen is therefore built from that
        // intent with setup() and kept in opened for closing.
        if (phone != null) login(phone);
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.main_park_icon1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ParkActivity> c = Robolectric.buildActivity(ParkActivity.class, intent).setup();
        opened.add(c);
        return c;
    }

    /** Opens the custom recording screen from the custom tab's "+". */
    CustomActivity openRecorder(ParkActivity park) {
        // Follows the same pattern from the custom tab's add button: the started intent is
        // checked, built into a CustomActivity and added to opened.
        tabs(park)[4].performClick();
        page(park, ParkCustomView.class).findViewById(R.id.ib_addcustom).performClick();
        Intent intent = shadowOf(park).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CustomActivity> c = Robolectric.buildActivity(CustomActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Lists the tab views in pager order, so tabs(a)[i] selects page i.
     */
    static View[] tabs(ParkActivity a) {
        return new View[]{a.findViewById(R.id.text1home), a.findViewById(R.id.text2home), a.findViewById(R.id.text3home),
                a.findViewById(R.id.text4home), a.findViewById(R.id.text5home)};
    }

    /**
     * Only the tab at lit may use R.color.text1; every other tab must use R.color.text.
     */
    static void assertTabLit(ParkActivity a, int lit) {
        for (int i = 0; i < 5; i++) {
            int color = a.getResources().getColor(i == lit ? R.color.text1 : R.color.text);
            assertEquals("tab " + i, color, ((TextView) tabs(a)[i]).getCurrentTextColor());
        }
    }

    /** The pager's page of this class (it must be attached: the current tab or a neighbour). */
    static View page(ParkActivity a, Class<?> cls) {
        // Idling first lets a tab change attach its pages before the search. The match is by
        // class, so each page class must appear once in the pager.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = a.findViewById(R.id.Home_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (cls.isInstance(pager.getChildAt(i))) return pager.getChildAt(i);
        }
        throw new AssertionError(cls.getSimpleName() + " is not attached");
    }

    /** The page's list once its items arrived. */
    static ListView rows(View page) {
        // Once the adapter appears, the list is laid out so that its rows exist as child views.
        ListView list = page.findViewById(R.id.park_list);
        waitFor("items of " + page.getClass().getSimpleName(), () -> list.getAdapter() != null);
        layout(list);
        return list;
    }

    /**
     * Rows are child views, so position counts visible rows from the top of the unscrolled list.
     */
    static View row(View page, int position) {
        ListView list = rows(page);
        waitFor("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    static int icon(View v) {
        // The play icons are the view's background, so the background's resource id tells the
        // row's state.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static void assertIcon(int expected, View v) {
        assertEquals(expected, icon(v));
    }

    static void swipe(View v, int fromX, int toX) {
        // Sends a down at fromX, ten moves 10 ms apart, and an up at 110 ms, all at half height.
        // With fromX 20 and toX 460, move 5 lands at 20 + 440*5/10 = 240. The second of looper
        // time lets the pager settle.
        int y = v.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Lets the screen draw for a while: the pager's scroll animation advances only as it is drawn. */
    static void frames(android.app.Activity a) {
        // Draws forty frames, each after 16 ms of looper time, about 640 ms in all, into an
        // off-screen 480 by 800 bitmap.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static void clickItem(AlertDialog d, String item) {
        // Finds the item by its text and clicks it by position with no row view, then idles so the
        // click's handler runs. An unknown item fails the test.
        ListView lv = d.getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            if (item.equals(lv.getItemAtPosition(i).toString())) {
                lv.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Send button, 网络发送, then 继续 in the traffic-cost dialog. */
    static void sendOverTheNetwork(View row) {
        // Each step uses the latest shown dialog, so the steps must run in this order.
        row.findViewById(R.id.park_send_btn).performClick();
        clickItem((AlertDialog) lastDialog(), "网络发送");
        click(lastDialog().getWindow().getDecorView(), "继续");
    }

    static File newest(File dir) {
        // Picks the greatest file name, so later takes must sort last by name. The directory must
        // exist and hold at least one file.
        File[] files = dir.listFiles();
        Arrays.sort(files, (x, y) -> x.getName().compareTo(y.getName()));
        return files[files.length - 1];
    }

    static JsonArray items(String type) {
        // Requests a type's list with the current session. Checked exceptions become
        // RuntimeException, so callers need not declare them.
        try {
            JsonObject b = new JsonObject();
            b.addProperty("session", AppData.getData().getSession());
            return api("/" + type + "/Get", b.toString()).getAsJsonArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns item i of that list, failing if the list is shorter.
     */
    static JsonObject item(String type, int i) {
        return items(type).get(i).getAsJsonObject();
    }

    /** The watch's send history of one pattern: 1 Bluetooth, 2 network. */
    static JsonArray history(int pattern) {
        // Fetches the whole send history for IMEI from /baby/Kursaal and keeps the entries with a
        // matching pattern, in server order.
        try {
            JsonObject b = new JsonObject();
            b.addProperty("session", AppData.getData().getSession());
            b.addProperty("imei", IMEI);
            JsonArray all = api("/baby/Kursaal", b.toString()).getAsJsonArray("data"), some = new JsonArray();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getAsJsonObject().get("pattern").getAsInt() == pattern) some.add(all.get(i));
            }
            return some;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
