/*
 * Shows the custom audio list in a ListView and drives it through EventBus events handled on the
 * main thread. Building the view with a type inflates the layout, asks the hosting BaseActivity to
 * fetch the custom list, registers for events and resumes RecordMediaManager. The ParkCustomEvent
 * reply is kept in mParkGetEvent and fed to a ParkAdapter. Later events use a row position to
 * index that stored list to push an item, play or pause its audio, or delete it, and a successful
 * delete triggers a fresh list request. Playback state lives in playingRow and old_playicon and is
 * mirrored into static ParkListFragment fields.
 */
package com.elmerex.watch.ui.view;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elmerex.watch.R;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.network.http.event.ParkGetEvent;
import com.elmerex.watch.network.http.event.ParkSendByHttpEvent;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomDelEvent;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomDelHttpEvent;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomDeleteRequest;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomEvent;
import com.elmerex.watch.network.http.request.ParkGetRequest;
import com.elmerex.watch.network.http.request.ParkPutRequest;
import com.elmerex.watch.ui.activity.CustomActivity;
import com.elmerex.watch.ui.adapter.ParkAdapter;
import com.elmerex.watch.ui.event.PlayEvent;
import com.elmerex.watch.ui.fragment.ParkListFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import de.greenrobot.event.EventBus;

public class ParkCustomView extends LinearLayout {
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
     * Last successful list reply. The send and play handlers index its data by row position, so it
     * is null until the first reply arrives and those handlers depend on it being set.
     */
    ParkCustomEvent mParkGetEvent;

    /**
     * Icon of the row now shown as playing. It is put back to the play drawable when another row
     * starts or the same row is paused.
     */
    ImageView old_playicon = null;
    int playingRow = -1;
    String sendName = "";

    /**
     * Every request and wait dialog goes through a cast of this Context to BaseActivity, so the
     * view must be built with a BaseActivity context or initView throws ClassCastException.
     */
    private Context mContext;//上下文环境
    private LinearLayout mLinearView;
    private Toast toast;

    /**
     * PlayEvent and ParkSendByHttpEvent are matched against this constant, not against the type
     * field, before this view acts on them.
     */
    public static final String TYPE_custom = "TYPE_custom";
    /**
     * Set by the (Context, String) constructor. Only the list handler compares it, so a view built
     * with another type never stores a list.
     */
    public String type = TYPE_custom;


    /**
     * Inflates and requests the list like the other constructor, but does not register on the
     * EventBus, so this instance receives none of the replies. attrs is not passed to the
     * superclass.
     */
    public ParkCustomView(Context context, AttributeSet attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_park_custom, this); // 给当前的主布局视图添加xml布局
        mContext = context;
        initView();

    }


    /**
     * 初始化列表并请求自定义列表数据
     */
    private void initView() {
        park_list = (ListView) findViewById(R.id.park_list);
        // The request below is answered asynchronously by a ParkCustomEvent on the EventBus, which
        // the list handler turns into adapter data.
        L.e("更新" + type);
        ((BaseActivity) mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.custom, AppData.getData().getSession()));
    }

    /**
     * 更新列表
     * @param parkGetEvent
     */
    public void update(ParkCustomEvent parkGetEvent) {
        L.e("update:" + type);
        // The first call builds the adapter, stores the parameter and attaches the adapter. Later
        // calls only refill the existing adapter from mParkGetEvent, which the list handler
        // assigns just before calling.
        if (parkAdapter == null) {
            parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_CUSTOM, type);
            mParkGetEvent = parkGetEvent;
            parkAdapter.resetData(mParkGetEvent);
            park_list.setAdapter(parkAdapter);
        } else {
            parkAdapter.resetData(mParkGetEvent);

        }
    }

    public ParkCustomView(Context context, String type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_park_custom, this); // 给当前的主布局视图添加xml布局
        mContext = context;
        this.type = type;
        initView();

        // Registration must happen before the list reply is posted, or the reply is lost and the
        // list stays empty.
        EventBus.getDefault().register(this);

        //重启音乐
        RecordMediaManager.resume();

        ImageButton ib_addcustom = (ImageButton) findViewById(R.id.ib_addcustom);
        // Opens CustomActivity to create a new item. The list is not refreshed from here.
        ib_addcustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CustomActivity.class);
                mContext.startActivity(intent);
            }
        });

    }


    /**
     * 根据所选条目的Id发送推送请求
     * @param parkSendByHttpEvent
     */
    public void onEventMainThread(ParkSendByHttpEvent parkSendByHttpEvent) {
        L.e("sendhtt: " + parkSendByHttpEvent.type);
        // Only custom-type sends are handled. The event's position picks the item whose id goes
        // into the put request, together with the session and the value from getNowBabyImei.
        if(parkSendByHttpEvent.type.equals(TYPE_custom)) {
            com.android.volley.toolbox.JsonObjectRequest resque = ParkPutRequest.make(ParkPutRequest.TYPE.custom, AppData.getData().getSession(),
                    AppData.getData().getNowBabyImei(), mParkGetEvent.getData().get(parkSendByHttpEvent.position).getId());
            ((BaseActivity) mContext).request(resque);
        }
    }

    public void onEventMainThread(ParkCustomEvent parkGetEvent) {
        // A status of 300 is handled as failure: the wait dialog is hidden and the server message
        // is shown. Any other status counts as success.
        if (parkGetEvent.getStatus() == 300) {
            ((BaseActivity) mContext).hideWait();
            showToast("请求失败：" + parkGetEvent.getMsgString());
        } else {

            ((BaseActivity) mContext).hideWait();
            // Only a view whose type is the custom type takes the list; one built with another
            // type ignores it.
            if(type.equals(TYPE_custom)) {
                mParkGetEvent = parkGetEvent;
                update(mParkGetEvent);
            }

        }
    }


    /**
     * 播放或暂停列表中的音频，再次点击正在播放的条目则暂停
     */
    public void onEventMainThread(final PlayEvent playEvent) {
        // Events of other types are ignored, so each list view reacts only to taps in its own
        // list.
        if (playEvent.type.equals(TYPE_custom)) {
            // playingRow holds the playing row, or -1 for none. Tap row 2 and it plays; tap row 2
            // again and it pauses; tap row 3 and playback switches.
            if (playingRow != -1 && playingRow == playEvent.position) {
                playingRow = -1;
                RecordMediaManager.pause();
                // The static playId, playType and playPosition in ParkListFragment are shared with
                // the other list views. Clearing them marks that nothing is playing.
                ParkListFragment.playId = "";
                ParkListFragment.playType = null;
                ParkListFragment.playPosition =-1;
                L.e("playId" + ParkListFragment.playId);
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

                // If FileGeter finds the audio already on disk, its local path replaces the remote
                // URL, so cached items play without downloading.
                if (FileGeter.diskHaveIt(mContext, dataEntity.getAudioURL())) {
                    url = FileGeter.getPath(mContext, dataEntity.getAudioURL());
                }

                // The previous row's icon goes back to play before this row switches to pause, so
                // only one row shows the pause icon.
                if (old_playicon != null) {
                    old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                }
                playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
                // Records the playing item in the shared ParkListFragment fields.
                ParkListFragment.playId = dataEntity.getId();
                ParkListFragment.playType = playEvent.type;
                ParkListFragment.playPosition = playEvent.position;
                old_playicon = playEvent.chat_item_play_icon;
                // RecordMediaManager plays either the URL or the local path, and the listener runs
                // when playback ends.
                RecordMediaManager.playSound(mContext, url,

                        new MediaPlayer.OnCompletionListener() {
                            // Completion resets only playingRow and this row's icon; the
                            // ParkListFragment fields and old_playicon still point at the finished
                            // item.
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
        // Cancels any earlier toast, so a new message replaces it at once instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 请求删除自定义列表中的数据
     * @param parkCustomDelHttpEvent
     */
    public void onEventMainThread(ParkCustomDelHttpEvent parkCustomDelHttpEvent) {
        // The event's position field carries the item id as a string, and that value is sent as
        // the id to delete.
        String id = parkCustomDelHttpEvent.position;
        String session = parkCustomDelHttpEvent.session;
        L.e("删除第" + id + "条！");
        com.android.volley.toolbox.JsonObjectRequest resque = ParkCustomDeleteRequest.make(session, id);
        ((BaseActivity) mContext).showWait("正在删除");
        ((BaseActivity) mContext).request(resque);
    }


    public void onEventMainThread(ParkCustomDelEvent parkCustomDelEvent) {
        // On success the custom list is fetched again, and its ParkCustomEvent reply refreshes the
        // adapter. On a status of 300 only the message is shown.
        if (parkCustomDelEvent.getStatus() == 300) {
            ((BaseActivity) mContext).hideWait();
            showToast("请求失败：" + parkCustomDelEvent.getMsgString());
        } else {
            ((BaseActivity) mContext).hideWait();

            ((BaseActivity) mContext).request(ParkGetRequest.make(ParkGetRequest.TYPE.custom, AppData.getData().getSession()));
        }

    }


}
