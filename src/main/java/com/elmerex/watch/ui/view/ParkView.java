/*
 * Shows one park category's list as a self-contained LinearLayout. Construction inflates the
 * layout and has the hosting BaseActivity send the list request chosen by type. Result, play,
 * send, put and Bluetooth events then arrive over EventBus on the main thread, and results for
 * this type flow through update into a single ParkAdapter. playingRow and old_playicon track the
 * row being played through the shared RecordMediaManager, and sendName ties a send's start to its
 * logged outcome. The type constructor registers with EventBus, and attaching to or detaching from
 * a window registers or unregisters the view.
 */
package com.elmerex.watch.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import de.greenrobot.event.EventBus;

public class ParkView extends LinearLayout {


    /**
     * Compared with equals against type, PlayEvent.type and SendEvent.style, so these exact
     * strings decide which events this view acts on.
     */
    public static final String TYPE_music = "TYPE_music";
    public static final String TYPE_poetry = "TYPE_poetry";
    public static final String TYPE_rhyme = "TYPE_rhyme";
    public static final String TYPE_story = "TYPE_story";
    View rootView;


    ListView park_list;
    ParkAdapter parkAdapter;
    ParkGetEvent mParkGetEvent;
    ImageView old_playicon = null;
    /**
     * Adapter position being played, or -1; the play handler reads it and the completion listener
     * resets it.
     */
    int playingRow = -1;
    /**
     * Holds a title only while the last send start came from this view's own list.
     */
    String sendName = "";

    /**
     * 类型
     */
    public String type = TYPE_story;
    //上下文
    private Context mContext;

    //布局
    private LinearLayout mLinearView;

    /**
     * This constructor ignores attrs, keeps the default story type and does not register; the view
     * joins the bus only when it is attached to a window.
     */
    public ParkView(Context context, AttributeSet attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this);
        mContext = context;
        initView();
    }

    public ParkView(Context context, String type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this);
        mContext = context;

        // Must be set before initView, which picks the request by type.
        this.type = type;
        initView();
        // Registering here lets the result of the request just sent reach this view.
        // onAttachedToWindow then finds the view registered and does not register it again, which
        // EventBus would refuse.
        EventBus.getDefault().register(this);
        RecordMediaManager.resume();
    }

    /**
     * There is no cache, so each construction sends a fresh request, and an unknown type requests
     * story. mContext must be a BaseActivity, or the cast throws ClassCastException.
     */
    private void initView(){
        park_list = (ListView) findViewById(R.id.park_list);
        L.e("更新" +type);
        if (type.equals(ParkView.TYPE_story)) {
            ((BaseActivity)mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.story, AppData.getData().getSession()));
        } else if (type.equals(ParkView.TYPE_music)) {
            ((BaseActivity)mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.music, AppData.getData().getSession()));
        } else if (type.equals(ParkView.TYPE_rhyme)) {
            ((BaseActivity)mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.rhyme, AppData.getData().getSession()));
        } else if (type.equals(ParkView.TYPE_poetry)) {
            ((BaseActivity)mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.poetry, AppData.getData().getSession()));
        } else {
            ((BaseActivity)mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.story, AppData.getData().getSession()));
        }

    }




    /**
     * The adapter is created once per view, with the SendFile type chosen from type and story
     * for unknown types. Later responses only replace its data.
     */
    public void update(ParkGetEvent parkGetEvent) {
        L.e("update");
        if (null == parkAdapter) {
            if (type.equals(ParkView.TYPE_music)) {
                parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_MUSIC, type);
            } else if (type.equals(ParkView.TYPE_rhyme)) {
                parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_RHYME, type);
            } else if (type.equals(ParkView.TYPE_poetry)) {
                parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_POETRY, type);
            } else {
                parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_STORY, type);

            }

            parkAdapter.resetData(parkGetEvent);
            // park_list is found in initView during construction, so update can run as soon as a
            // result arrives.
            park_list.setAdapter(parkAdapter);
        } else {
            parkAdapter.resetData(parkGetEvent);
        }


    }

    /**
     * Status 300 is failure and anything else is success. The wait dialog closes for every
     * category's result, but only a matching type refreshes this list.
     */
    public void onEventMainThread(ParkPoetryEvent parkGetEvent) {
        if (parkGetEvent.getStatus() == 300) {
            ((BaseActivity)mContext).hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            ((BaseActivity)mContext).hideWait();
            if (type.equals(ParkView.TYPE_poetry)) {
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
            ((BaseActivity)mContext).hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            ((BaseActivity)mContext).hideWait();
            if (type.equals(ParkView.TYPE_rhyme)) {
                update(parkGetEvent);
            }
        }
    }

    public void onEventMainThread(ParkStoryEvent parkGetEvent) {
        if (parkGetEvent.getStatus() == 300) {
            ((BaseActivity)mContext).hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            ((BaseActivity)mContext).hideWait();
            if (type.equals(ParkView.TYPE_story)) {
                update(parkGetEvent);
            }
        }
    }

    public void onEventMainThread(ParkMusicEvent parkGetEvent) {
        if (parkGetEvent.getStatus() == 300) {
            ((BaseActivity)mContext).hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {
            ((BaseActivity)mContext).hideWait();
            if (type.equals(ParkView.TYPE_music)) {
                update(parkGetEvent);
            }
        }
    }

    /**
     * Reports a put request's outcome with the server message; it does not touch the list.
     */
    public void onEventMainThread(ParkPutEvent parkPutEvent) {
        if (parkPutEvent.getStatus() == 300) {
            ((BaseActivity)mContext).hideWait();
            showToast("请求失败：" + parkPutEvent.getMsgString());
        } else {
            ((BaseActivity)mContext).hideWait();
            showToast("请求成功：" + parkPutEvent.getMsgString());
        }
    }


    /**
     * Codes are 1 notice, 2 start, 3 failed, 4 done and 5 progress. The title from the last start
     * of this view's own list becomes the send-history name; a start from another view's list
     * clears it, so only the view that started a send records it.
     */
    public void onEventMainThread(SendEvent sendEvent) {
        switch (sendEvent.type) {
            case SendEvent.SHOW_TOAST:
                showToast(sendEvent.reason);
                break;
            case SendEvent.SEND_START:
                ((BaseActivity)mContext).showWait("正在发送");
                sendName = type.equals(sendEvent.style) ? sendEvent.title : "";
                break;
            case SendEvent.SEND_FAILD:
                ((BaseActivity)mContext).hideWait();
                showToast("发送失败：" + sendEvent.reason);
                // Every view shows the toast and closes the dialog, but only the view holding a
                // name adds the history entry, stamped with the time the result arrived.
                if (!sendName.isEmpty()) {
                    AppData.getData().addSendHistory(false, sendName, System.currentTimeMillis());
                }
                break;
            case SendEvent.SEND_FINISH:
                ((BaseActivity)mContext).hideWait();
                showToast("发送完成");
                if (!sendName.isEmpty()) {
                    AppData.getData().addSendHistory(true, sendName, System.currentTimeMillis());
                }
                break;
            // Percent is progress*100.0/progress_all truncated by the int cast; for example, 45 of
            // 60 gives 75.0, shown as 75%.
            case SendEvent.SEND_ING:
                ((BaseActivity)mContext).showWait("发送进度" + (int) (sendEvent.progress * 100.0 / sendEvent.progress_all) + "%");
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
            ((BaseActivity)mContext).hideWait();
            showToast("蓝牙已断开");
        }
    }



    /**
     * Only play events of this view's type are handled; another category's taps are its own view's
     * to play. -1 in playingRow means nothing is playing. The same position pauses; a new position
     * stops showing the old pause icon and starts the new item.
     */
    public void onEventMainThread(final PlayEvent playEvent) {
        if (!type.equals(playEvent.type)) {
            return;
        }
        if (playingRow != -1 && playingRow == playEvent.position) {
            playingRow = -1;
            RecordMediaManager.pause();
            if (null != old_playicon) {
                old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
            }
            old_playicon = null;
        } else {
            playingRow = playEvent.position;
            // getItem needs the adapter, so a play event can only be handled after this view's
            // list has arrived.
            ParkGetEvent.DataEntity dataEntity = parkAdapter.getItem(playEvent.position);
            L.e(dataEntity.getAudioURL());
            String url = dataEntity.getAudioURL();
            // A copy already on disk is played from its local path; otherwise the remote audio URL
            // goes to the player.
            if (FileGeter.diskHaveIt(mContext, dataEntity.getAudioURL())) {
                url = FileGeter.getPath(mContext, dataEntity.getAudioURL());
            }
            if (null != old_playicon) {
                old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
            }
            playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
            old_playicon = playEvent.chat_item_play_icon;
            // The listener runs when the item ends by itself. It sets playingRow back to -1 and
            // restores the play icon through the view captured in the event.
            RecordMediaManager.playSound(mContext, url, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingRow = -1;
                    playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                }
            });
        }
    }


    /**
     * A view put back on a window after leaving it joins the bus again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The type constructor may already have registered this view, and EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A view taken off its window leaves the bus, so that it neither keeps its activity alive nor
     * handles later events until it is put back.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only the latest toast is kept; cancelling it before showing a new one replaces a message
     * still on screen instead of queuing behind it.
     */
    private Toast toast;
    public void showToast(String msg){
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
