/*
 * Lists one category of park content (story, music, rhyme or poetry), plays an item's audio and
 * reports send progress. newInstance stores the category under "TYPE", and onCreate reads it back.
 * onCreateView then either replays a cached reply into the list or issues a ParkGetRequest.
 * Replies arrive in onEventMainThread handlers, which close the wait dialog and keep only the
 * reply matching this fragment's type. That reply goes to update, which builds the ParkAdapter
 * once and later only resets its data. Audio runs through the static RecordMediaManager:
 * playingRow and old_playicon track the playing row, and the lifecycle methods pause, resume and
 * release it.
 */
package com.elmerex.watch.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmerex.watch.R;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.network.http.event.ParkGetEvent;
import com.elmerex.watch.network.http.event.ParkMusicEvent;
import com.elmerex.watch.network.http.event.ParkPoetryEvent;
import com.elmerex.watch.network.http.event.ParkPutEvent;
import com.elmerex.watch.network.http.event.ParkRhymeEvent;
import com.elmerex.watch.network.http.event.ParkStoryEvent;
import com.elmerex.watch.network.http.request.ParkGetRequest;
import com.elmerex.watch.ui.adapter.ParkAdapter;
import com.elmerex.watch.ui.event.BtEvent;
import com.elmerex.watch.ui.event.PlayEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

public class ParkItemFragment extends BaseFragment {
    View rootView;

    /**
     * Last successful reply for each category, so a rebuilt view can refill the list without a new
     * request; only the field matching type is ever assigned.
     */
    ParkStoryEvent mParkStoryEvent;
    ParkMusicEvent mParkMusicEvent;
    ParkRhymeEvent mParkRhymeEvent;
    ParkPoetryEvent mParkPoetryEvent;

    ListView park_list;
    ParkAdapter parkAdapter;
    /**
     * Icon of the row shown as playing; it is set back to the play drawable when another row
     * starts or the same row is tapped again.
     */
    ImageView old_playicon = null;
    int playingRow = -1;
    /**
     * Title from the latest SEND_START, reused when the failure or finish case writes the send
     * history entry.
     */
    String sendName = "";
    public static final String TYPE_music = "TYPE_music";
    public static final String TYPE_rhyme = "TYPE_rhyme";
    public static final String TYPE_poetry = "TYPE_poetry";
    /**
     * Accepted values for the TYPE argument; the story value is also the default held by type.
     */
    public static final String TYPE_story = "TYPE_story";

    /**
     * The category travels in the arguments bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read it again.
     */
    public static ParkItemFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("TYPE", type);
        ParkItemFragment f = new ParkItemFragment();
        f.setArguments(args);
        return f;
    }

    public String type = TYPE_story;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without the key, type keeps its TYPE_story default.
        if (bundle != null && bundle.containsKey("TYPE")) {
            type = bundle.getString("TYPE");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_park_story, container, false);
        park_list = (ListView) rootView.findViewById(R.id.park_list);
        // A view rebuilt on this instance shows the adapter kept from the last one.
        if (parkAdapter != null) {
            park_list.setAdapter(parkAdapter);
        }

        L.e("更新 " + type);
        // Only story and music reuse a cached reply. Rhyme and poetry request again each time the
        // view is built, and an unknown type requests story data.
        if (type.equals(TYPE_story)) {
            if (mParkStoryEvent != null) {
                update(mParkStoryEvent);
            } else {
                request(ParkGetRequest.make(ParkGetRequest.TYPE.story, AppData.getData().getSession()));
            }
        } else if (type.equals(TYPE_music)) {
            if (mParkMusicEvent != null) {
                update(mParkMusicEvent);
            } else {
                request(ParkGetRequest.make(ParkGetRequest.TYPE.music, AppData.getData().getSession()));
            }
        } else if (type.equals(TYPE_rhyme)) {
            request(ParkGetRequest.make(ParkGetRequest.TYPE.rhyme, AppData.getData().getSession()));
        } else if (type.equals(TYPE_poetry)) {
            request(ParkGetRequest.make(ParkGetRequest.TYPE.poetry, AppData.getData().getSession()));
        } else {
            request(ParkGetRequest.make(ParkGetRequest.TYPE.story, AppData.getData().getSession()));
        }
        return rootView;
    }


    /**
     * RecordMediaManager is called statically, so playback follows this fragment: paused with it,
     * resumed with it unless the user paused it, released on destroy.
     */
    @Override
    public void onPause() {
        RecordMediaManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Completion and a user pause both set playingRow to -1, so finished or paused audio is
        // not resumed.
        if (playingRow != -1) {
            RecordMediaManager.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        RecordMediaManager.release();
        super.onDestroy();
    }

    /**
     * The first reply creates the adapter and picks the SendFile kind from type: TYPE_rhyme gives
     * SendFile.TYPE_RHYME, and anything unmatched gives TYPE_STORY. The adapter is then filled and
     * attached to the list. Later replies only reset the data of the existing adapter, which stays
     * bound to the list.
     */
    public void update(ParkGetEvent parkGetEvent) {
        if (parkAdapter == null) {
            if (type.equals(TYPE_music)) {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_MUSIC, type);
            } else if (type.equals(TYPE_rhyme)) {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_RHYME, type);
            } else if (type.equals(TYPE_poetry)) {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_POETRY, type);
            } else {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_STORY, type);
            }

            parkAdapter.resetData(parkGetEvent);

            park_list.setAdapter(parkAdapter);
        } else {
            L.e("update " + type + parkGetEvent.getData().size());
            parkAdapter.resetData(parkGetEvent);
        }
    }


    /**
     * A status of 300 counts as a failure: the wait dialog closes and the server message is shown.
     * Any other status also closes the dialog, but the reply is cached and listed only when this
     * fragment shows poetry.
     */
    public void onEventMainThread(final ParkPoetryEvent poetryEvent) {
        if (poetryEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + poetryEvent.getMsgString());
            return;
        }
        hideWait();
        if (type.equals(TYPE_poetry)) {
            mParkPoetryEvent = poetryEvent;
            update(poetryEvent);
        }
    }

    /**
     * Same flow for rhyme replies; only a rhyme fragment caches and displays them.
     */
    public void onEventMainThread(final ParkRhymeEvent rhymeEvent) {
        if (rhymeEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + rhymeEvent.getMsgString());
            return;
        }
        hideWait();
        if (type.equals(TYPE_rhyme)) {
            mParkRhymeEvent = rhymeEvent;
            update(rhymeEvent);
        }
    }

    /**
     * Same flow for story replies; only a story fragment caches and displays them.
     */
    public void onEventMainThread(final ParkStoryEvent storyEvent) {
        if (storyEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + storyEvent.getMsgString());
            return;
        }
        hideWait();
        if (type.equals(TYPE_story)) {
            mParkStoryEvent = storyEvent;
            update(storyEvent);
        }
    }

    /**
     * Same flow for music replies; only a music fragment caches and displays them.
     */
    public void onEventMainThread(final ParkMusicEvent musicEvent) {
        if (musicEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + musicEvent.getMsgString());
            return;
        }
        hideWait();
        if (type.equals(TYPE_music)) {
            mParkMusicEvent = musicEvent;
            update(musicEvent);
        }
    }

    /**
     * A put request's result is only reported by toast; no list data changes.
     */
    public void onEventMainThread(final ParkPutEvent parkPutEvent) {
        if (parkPutEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + parkPutEvent.getMsgString());
            return;
        }
        hideWait();
        showToast("请求成功：" + parkPutEvent.getMsgString());
    }


    // type: 1 error, 2 start, 3 failure, 4 success, 5 progress
    public void onEventMainThread(SendEvent event) {
        // The failure and finish cases record sendName, taken from the latest SEND_START, with the
        // current time in the send history.
        switch (event.type) {
            case SendEvent.SHOW_TOAST:
                showToast(event.reason);
                break;
            case SendEvent.SEND_START:
                showWait("正在发送");
                sendName = event.title;
                break;
            case SendEvent.SEND_FAILD:
                hideWait();
                showToast("发送失败：" + event.reason);
                AppData.getData().addSendHistory(false, sendName, System.currentTimeMillis());
                break;
            case SendEvent.SEND_FINISH:
                hideWait();
                showToast("发送完成");
                AppData.getData().addSendHistory(true, sendName, System.currentTimeMillis());
                break;
            case SendEvent.SEND_ING:
                // Progress is computed in double and then truncated. For example, sent 1 of total
                // 3 gives 1 * 100.0 / 3 = 33.33, shown as 33%.
                double sent = event.progress;
                double total = event.progress_all;
                showWait("发送进度" + (int) (sent * 100.0 / total) + "%");
                break;
            default:
                break;
        }
        ;
    }

    /**
     * On connect, notifyDataSetChanged binds every visible row again. On disconnect, the wait
     * dialog is closed along with any send progress it showed.
     */
    public void onEventMainThread(BtEvent btEvent) {
        if (btEvent.state == true) {
            if (parkAdapter != null) {
                parkAdapter.notifyDataSetChanged();
            }
            showToast("蓝牙已连接");
        } else {
            hideWait();
            showToast("蓝牙已断开");
        }
    }

    /**
     * Tapping the playing row again pauses it. Tapping another row resets the previous icon and
     * starts the new item. playingRow holds the playing position, or -1 for none.
     */
    public void onEventMainThread(final PlayEvent playEvent) {
        if (playingRow != -1 && playingRow == playEvent.position) {
            playingRow = -1;
            RecordMediaManager.pause();
            if (old_playicon != null) {
                old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
            }
            old_playicon = null;
        } else {
            playingRow = playEvent.position;
            ParkGetEvent.DataEntity dataEntity = parkAdapter.getItem(playEvent.position);
            L.e(dataEntity.getAudioURL());
            String url = dataEntity.getAudioURL();
            // If FileGeter reports a copy on disk, its local path replaces the remote URL for
            // playback.
            if (FileGeter.diskHaveIt(getBaseActivity(), dataEntity.getAudioURL()) == true) {
                url = FileGeter.getPath(getBaseActivity(), dataEntity.getAudioURL());
            }
            if (old_playicon != null) {
                old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
            }

            // The new row's icon switches to pause and is kept as old_playicon, so the next tap
            // can reset it.
            playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
            old_playicon = playEvent.chat_item_play_icon;
            // When the audio ends, the listener clears playingRow and restores the play icon of
            // the row captured from this event.
            RecordMediaManager.playSound(getActivity(), url, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingRow = -1;
                    playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                }
            });
        }
    }

}
