/*
 * Lists one park category's items, plays their audio, and reports sends to the watch and Bluetooth
 * changes through toasts and a wait dialog. The type fixed in onCreate decides which list request
 * onCreateView sends and which result event may refresh the list. Results arrive as EventBus
 * main-thread events, are cached per category, and pass through update into a single ParkAdapter.
 * playingRow and old_playicon track the row being played, and sendName carries a send's title from
 * its start to its logged outcome. The lifecycle methods pause, resume and release the player
 * shared through RecordMediaManager.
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

/**
 * Shows one park category (story, music, rhyme or poetry), chosen by type. It plays each item's
 * audio and reports sends to the watch. All list data arrives through the onEventMainThread
 * handlers below.
 */
public class ParkStoryFragment extends BaseFragment {


    /**
     * These strings are stored under the "TYPE" argument and compared with equals, so a caller
     * must pass one of them exactly; any other value falls back to story for both the request and
     * the adapter.
     */
    public static final String TYPE_music = "TYPE_music";
    public static final String TYPE_poetry = "TYPE_poetry";
    public static final String TYPE_rhyme = "TYPE_rhyme";
    public static final String TYPE_story = "TYPE_story";
    View rootView;


    ListView park_list;
    ParkAdapter parkAdapter;
    ParkStoryEvent mParkStoryEvent;
    ParkMusicEvent mParkMusicEvent;
    ParkRhymeEvent mParkRhymeEvent;
    ParkPoetryEvent mParkPoetryEvent;
    /**
     * Icon of the row shown as playing; it is switched back to the play image when the user pauses
     * that row or picks another one.
     */
    ImageView old_playicon = null;
    /**
     * Adapter position of the item being played, or -1 when nothing is; the completion listener
     * also resets it to -1.
     */
    int playingRow = -1;
    /**
     * Title from the latest send start, used as the history entry name when that send fails or
     * finishes.
     */
    String sendName = "";

    /**
     * 类型
     */
    public String type = TYPE_story;

    /**
     * The type travels in the arguments bundle, so onCreate reads it back the same way when the
     * system recreates the fragment.
     */
    public static ParkStoryFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("TYPE", type);

        ParkStoryFragment fragment = new ParkStoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without a "TYPE" argument the field keeps its default, story.
        if (args != null && args.containsKey("TYPE")) {
            type = args.getString("TYPE");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_park_story, container, false);
        park_list = (ListView) rootView.findViewById(R.id.park_list);
        // A view rebuilt on this instance shows the adapter kept from the last one.
        if (null != parkAdapter) {
            park_list.setAdapter(parkAdapter);
        }
        L.e("更新 " + type);
        // Story and music reuse the last successful result cached by their handler, so rebuilding
        // the view does not refetch. Rhyme and poetry send a new request every time the view is
        // built, and an unrecognized type requests story.
        if (type.equals(TYPE_story)) {

            if (null != mParkStoryEvent) {
                // The adapter was already attached above, so this call only resets its data to the
                // cached event.
                update(mParkStoryEvent);
            } else {
                request(ParkGetRequest.make(ParkGetRequest.TYPE.story, AppData.getData().getSession()));
            }

        } else if (type.equals(TYPE_music)) {


            if (null != mParkMusicEvent) {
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

    @Override
    public void onPause() {
        // Pausing leaves playingRow as it is, so onResume can tell whether a row was playing when
        // the screen left.
        RecordMediaManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // A preview the user paused stays paused.
        if (playingRow != -1) {
            RecordMediaManager.resume();
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Frees the player shared through RecordMediaManager when the fragment is destroyed.
        RecordMediaManager.release();
        super.onDestroy();
    }


    /**
     * The first call builds the adapter with the SendFile type that matches type, maps unknown
     * types to story, and attaches it. Later calls only replace the data in the existing adapter.
     */
    public void update(ParkGetEvent parkGetEvent) {

        if (null == parkAdapter) {
            if (type.equals(ParkStoryFragment.TYPE_music)) {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_MUSIC, type);
            } else if (type.equals(ParkStoryFragment.TYPE_rhyme)) {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_RHYME, type);
            } else if (type.equals(ParkStoryFragment.TYPE_poetry)) {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_POETRY, type);
            } else {
                parkAdapter = new ParkAdapter(getBaseActivity(), SendFile.TYPE_STORY, type);

            }

            parkAdapter.resetData(parkGetEvent);
            // The adapter is attached only here, and park_list must already exist, so update can
            // only run after onCreateView.
            park_list.setAdapter(parkAdapter);
        } else {
            // Logs the type and the new item count; resetData on the attached adapter replaces its
            // rows without setting the adapter again.
            L.e("update " + type +parkGetEvent.getData().size());
            parkAdapter.resetData(parkGetEvent);
        }


    }

    public void onEventMainThread(ParkPoetryEvent parkGetEvent) {
        // Status 300 marks a failed request, and the wait dialog closes either way. A fragment of
        // another type that receives this event leaves its list unchanged.
        if (parkGetEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            hideWait();
            if (type.equals(ParkStoryFragment.TYPE_poetry)) {
                mParkPoetryEvent = parkGetEvent;
                update(parkGetEvent);
            }
        }
    }



    /**
     * 儿歌
     * @param parkGetEvent
     */
    public void onEventMainThread(ParkRhymeEvent parkGetEvent) {
        if (parkGetEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            hideWait();
            if (type.equals(ParkStoryFragment.TYPE_rhyme)) {
                mParkRhymeEvent = parkGetEvent;
                update(parkGetEvent);
            }
        }
    }

    public void onEventMainThread(ParkStoryEvent parkGetEvent) {
        if (parkGetEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            hideWait();
            if (type.equals(ParkStoryFragment.TYPE_story)) {
                // Cached so onCreateView can show this list again without a new request.
                mParkStoryEvent = parkGetEvent;
                update(parkGetEvent);
            }
        }
    }

    public void onEventMainThread(ParkMusicEvent parkGetEvent) {
        if (parkGetEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            hideWait();
            if (type.equals(ParkStoryFragment.TYPE_music)) {
                mParkMusicEvent = parkGetEvent;
                update(parkGetEvent);
            }
        }
    }

    /**
     * Result of a put request; only a toast reports it, carrying the server message in both cases.
     */
    public void onEventMainThread(ParkPutEvent parkPutEvent) {
        if (parkPutEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + parkPutEvent.getMsgString());
        } else {
            hideWait();
            showToast("请求成功：" + parkPutEvent.getMsgString());
        }
    }


    public void onEventMainThread(SendEvent sendEvent) {
        // Every send event changes this fragment's dialog and sendName, whichever list started the
        // send.
        switch (sendEvent.type) {
            case SendEvent.SHOW_TOAST:
                showToast(sendEvent.reason);
                break;
            case SendEvent.SEND_START:
                showWait("正在发送");
                // Remembered so the matching failure or finish can record this title in send
                // history.
                sendName = sendEvent.title;
                break;
            case SendEvent.SEND_FAILD:
                hideWait();
                showToast("发送失败：" + sendEvent.reason);
                // History entries carry the time the outcome arrived, not the time the send
                // started.
                AppData.getData().addSendHistory(false, sendName, System.currentTimeMillis());
                break;
            case SendEvent.SEND_FINISH:
                hideWait();
                showToast("发送完成");
                AppData.getData().addSendHistory(true, sendName, System.currentTimeMillis());
                break;
            case SendEvent.SEND_ING:
                // Percent is progress*100.0/progress_all cut to a whole number: 30 of 120 gives
                // 25.0, shown as 25%. With progress_all at 0 the double division yields infinity
                // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                showWait("发送进度" + (int) (sendEvent.progress * 100.0 / sendEvent.progress_all) + "%");
                break;
        }
    }


    public void onEventMainThread(BtEvent btEvent) {
        // True means connected: the adapter redraws its rows. A disconnect closes any wait dialog,
        // such as one a send left showing.
        if (btEvent.state) {
            if (null != parkAdapter) {
                parkAdapter.notifyDataSetChanged();
            }
            showToast("蓝牙已连接");
        } else {
            hideWait();
            showToast("蓝牙已断开");
        }
    }



    /**
     * playingRow holds the playing position, or -1 for none. Tapping the playing row pauses it.
     * Tapping any other row switches playback and restores the previous row's play icon.
     */
    public void onEventMainThread(final PlayEvent playEvent) {
        if (playingRow != -1 && playingRow == playEvent.position) {
            playingRow = -1;
            RecordMediaManager.pause();
            if (null != old_playicon) {
                old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
            }
            old_playicon = null;
        } else {
            playingRow = playEvent.position;
            ParkGetEvent.DataEntity dataEntity = parkAdapter.getItem(playEvent.position);
            L.e(dataEntity.getAudioURL());
            String url = dataEntity.getAudioURL();
            // A copy already on disk is played from its local path; otherwise the remote audio URL
            // goes to the player.
            if (FileGeter.diskHaveIt(getBaseActivity(), dataEntity.getAudioURL())) {
                url = FileGeter.getPath(getBaseActivity(), dataEntity.getAudioURL());
            }
            if (null != old_playicon) {
                old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
            }
            playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
            old_playicon = playEvent.chat_item_play_icon;
            // The listener runs when the item ends by itself. It sets playingRow back to -1, so
            // onResume will not resume the item, and it restores this row's icon through the view
            // captured in the event.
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
