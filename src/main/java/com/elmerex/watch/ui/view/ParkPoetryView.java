/*
 * Shows the poetry audio list in a ListView and reacts to EventBus events on the main thread. The
 * (Context, String) constructor inflates the layout, asks the hosting BaseActivity for the poetry
 * list, registers for events and resumes RecordMediaManager. The ParkPoetryEvent reply is kept in
 * mParkGetEvent and loaded into a ParkAdapter. Tap events then use a row position to index that
 * stored list to send an item's id in a put request or to play and pause its audio. Playback state
 * sits in playingRow and old_playicon and is mirrored into static ParkListFragment fields.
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
import com.elmerex.watch.network.http.event.ParkPoetryEvent;
import com.elmerex.watch.network.http.event.ParkSendByHttpEvent;
import com.elmerex.watch.network.http.request.ParkGetRequest;
import com.elmerex.watch.network.http.request.ParkPutRequest;
import com.elmerex.watch.ui.adapter.ParkAdapter;
import com.elmerex.watch.ui.event.PlayEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.fragment.ParkListFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import de.greenrobot.event.EventBus;

public class ParkPoetryView extends LinearLayout {
    /**
     * 布局view
     */
    View rootView;
    /**
     *焦点列表
     */
    ListView park_list;
    /**
     * 适配器
     */
    ParkAdapter parkAdapter;
    /**
     * Last successful poetry list. Send and play events index it by row position, so it must be
     * filled before they arrive.
     */
    ParkPoetryEvent mParkGetEvent;

    /**
     * Row icon now showing pause, reset to play when another row starts or the same row is paused.
     */
    ImageView old_playicon = null;
    int playingRow = -1;
    String sendName = "";

    /**
     * Cast to BaseActivity for requests and wait dialogs, so the view needs a BaseActivity
     * context.
     */
    private Context mContext;//上下文环境
    private LinearLayout mLinearView;
    private Toast toast;

    /**
     * Send and tap events must carry this constant to be handled here, while the list reply is
     * checked against the type field.
     */
    public static final String TYPE_poetry = "TYPE_poetry";
    public String type = TYPE_poetry;

    /**
     * Same inflate and request as the other constructor, but without EventBus registration, so no
     * reply reaches this instance. attrs is ignored.
     */
    public ParkPoetryView(Context context, AttributeSet attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this); // 给当前的主布局视图添加xml布局
        mContext = context;
        initView();

    }


    /**
     * 初始化列表并请求诗词列表数据
     */
    private void initView() {

        park_list = (ListView) findViewById(R.id.park_list);
        // The request below is answered asynchronously by a ParkPoetryEvent.
        L.e("更新" + type);
        ((BaseActivity) mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.poetry, AppData.getData().getSession()));
    }

    /**
     * 更新列表
     * @param parkGetEvent
     */
    public void update(ParkPoetryEvent parkGetEvent) {
        L.e("update:" + type);
        // Both branches load the adapter from mParkGetEvent, not from the parameter, so the field
        // must be set first. The adapter is attached to the list only on the first call.
        if (parkAdapter == null) {
            parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_POETRY, type);
            parkAdapter.resetData(mParkGetEvent);
            park_list.setAdapter(parkAdapter);
        } else {
            parkAdapter.resetData(mParkGetEvent);

        }
    }

    public ParkPoetryView(Context context, String type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this); // 给当前的主布局视图添加xml布局
        mContext = context;
        this.type = type;
        initView();

        // Registration must come before the list reply is posted, or the reply is missed.
        EventBus.getDefault().register(this);

        //重启音乐
        RecordMediaManager.resume();
    }


    /**
     * 根据所选条目的Id发送推送请求
     * @param parkSendByHttpEvent
     */
    public void onEventMainThread(ParkSendByHttpEvent parkSendByHttpEvent) {
        // Only poetry-type sends are handled and logged. The position picks the stored item whose
        // id is put with the session and the getNowBabyImei value.
        if(parkSendByHttpEvent.type.equals(TYPE_poetry)) {
            L.e("sendhtt: " + parkSendByHttpEvent.type);
            com.android.volley.toolbox.JsonObjectRequest resque = ParkPutRequest.make(ParkPutRequest.TYPE.poetry, AppData.getData().getSession(),
                    AppData.getData().getNowBabyImei(), mParkGetEvent.getData().get(parkSendByHttpEvent.position).getId());
            ((BaseActivity) mContext).request(resque);
        }
    }

    public void onEventMainThread(ParkPoetryEvent parkGetEvent) {
        // A status of 300 only hides the wait dialog, with no message, unlike the music and custom
        // views. Any other status is handled as success.
        if (parkGetEvent.getStatus() == 300) {
            ((BaseActivity) mContext).hideWait();
        } else {

            ((BaseActivity) mContext).hideWait();
            // Only a view whose type is the poetry type stores the list.
            if(type.equals(TYPE_poetry)) {
                mParkGetEvent = parkGetEvent;
                update(mParkGetEvent);
            }

        }
    }


    /**
     * Keeps the title carried by a SendEvent in sendName.
     */
    public void onEventMainThread(SendEvent sendEvent) {
        sendName = sendEvent.title;
    }




    /**
     * 播放或暂停列表中的音频，再次点击正在播放的条目则暂停
     */
    public void onEventMainThread(final PlayEvent playEvent) {
        // Taps from other lists are ignored.
        if (playEvent.type.equals(TYPE_poetry)) {
            // playingRow holds the playing row, or -1. Tapping the playing row pauses it; tapping
            // any other row switches playback to that row.
            if (playingRow != -1 && playingRow == playEvent.position) {
                playingRow = -1;
                RecordMediaManager.pause();
                // These static ParkListFragment fields are shared with the other list views.
                // Clearing them records that nothing is playing.
                ParkListFragment.playId = "";
                ParkListFragment.playType = null;
                ParkListFragment.playPosition =-1;
                if (old_playicon != null) {
                    old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                }
                old_playicon = null;

            } else {
                playingRow = playEvent.position;
                //本地已有缓存时播放本地文件
                ParkGetEvent.DataEntity dataEntity = mParkGetEvent.getData().get(playEvent.position);
                L.e(dataEntity.getAudioURL());
                String url = dataEntity.getAudioURL();

                // A copy already on disk is played from its local path instead of the remote URL.
                if (FileGeter.diskHaveIt(mContext, dataEntity.getAudioURL())) {
                    url = FileGeter.getPath(mContext, dataEntity.getAudioURL());
                }

                // The old row returns to the play icon before the tapped row shows pause, so one
                // row at most shows pause.
                if (old_playicon != null) {
                    old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                }
                playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
                // Remember this row's icon so the next tap can reset it.
                old_playicon = playEvent.chat_item_play_icon;
                ParkListFragment.playId = dataEntity.getId();
                ParkListFragment.playType = playEvent.type;
                ParkListFragment.playPosition = playEvent.position;
                // The listener captures this event's icon, so the row that started playing is
                // reset when its audio ends.
                RecordMediaManager.playSound(mContext, url,

                        new MediaPlayer.OnCompletionListener() {
                            // Completion resets only playingRow and this row's icon; the
                            // ParkListFragment fields still describe the finished item.
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                playingRow = -1;
                                playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);

                            }
                        });
            }

        }
    }

    /**
     * 显示Toast
     * @param msg
     */
    public void showToast(String msg) {
        // Cancelling the earlier toast makes a new message replace it at once rather than queue.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

}
