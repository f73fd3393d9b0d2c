/*
 * Runs the family chat screen. It loads message pages into a pull-to-refresh list, sends recorded
 * voice clips, asks the watch to record its surroundings, dials the current baby's phone and plays
 * an item's audio when the item is tapped. Requests go out through request(), and their results
 * come back as onEventMainThread events. A ChatList either replaces the list and restarts paging
 * or appends an older page and advances page, and MQTT messages are appended as they arrive. The
 * chat_item_play_icon and old_icon fields track the single item whose play animation is running,
 * so that a new tap, the end of playback or the start of recording can stop it and restore its
 * still icon.
 */
package com.elmerex.watch.ui.fragment;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.MessageGeter;
import com.elmerex.watch.data.chat.ChatItem;
import com.elmerex.watch.data.chat.ChatList;
import com.elmerex.watch.data.mbean.Baby;
import com.elmerex.watch.network.http.event.BabyTapeEvent;
import com.elmerex.watch.network.http.event.FamilyMessageRecvEvent;
import com.elmerex.watch.network.http.event.FamilyMessageSendEvent;
import com.elmerex.watch.network.http.request.BabyTapeRequest;
import com.elmerex.watch.network.http.request.FamilyMessageRecvRequest;
import com.elmerex.watch.network.http.request.FamilyMessageSendRequest;
import com.elmerex.watch.network.mqtt.event.MqttMessageEvent;
import com.elmerex.watch.ui.adapter.ChatListAdapter;
import com.elmerex.watch.ui.custom.RecorderButton;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import java.util.List;

/**
 * Receives finished recordings through onReady, which RecorderButton calls once
 * setAudioReadyListener(this) has registered the fragment in onCreateView.
 */
public class ChatFragment extends BaseFragment implements RecorderButton.AudioReadyListener{
    View rootView;
    RecorderButton recorderButton;
    ImageButton imgBtnCall;
    ImageButton imgBtnMonitor;
    PullToRefreshListView chat_list;
    ChatListAdapter chatListAdapter;
    /**
     * Count of older pages appended so far. It rises only when an isAddMore ChatList arrives, so
     * pulls made before that response all ask for the same page+1; a first page resets it.
     */
    int page=0;
    /**
     * Play icon of the item whose animation is running, or null when none is running; whoever
     * stops the animation must also null it so the next stop does not reuse a stale view.
     */
    ImageView chat_item_play_icon;
    public static ChatFragment newInstance() {

        Bundle args = new Bundle();

        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Pauses, resumes and releases the shared RecordMediaManager player along with the fragment's
     * lifecycle, so audio does not keep playing behind another screen.
     */
    @Override
    public void onPause() {
        RecordMediaManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        RecordMediaManager.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        RecordMediaManager.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Baby baby= AppData.getData().getNowBaby();
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        TittleLayout tittleLayout= (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("沟通陪伴");
        // Requests the first page without a page number as soon as the view is built; the later
        // ChatList result resets page to 0.
        request(FamilyMessageRecvRequest.make(AppData.getData().getSession()));
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recorderButton= (RecorderButton) rootView.findViewById(R.id.chat_recorder_btn);
        recorderButton.setAudioReadyListener(this);
        imgBtnCall= (ImageButton) rootView.findViewById(R.id.imgBtnCall);
        imgBtnMonitor= (ImageButton) rootView.findViewById(R.id.imgBtnMonitor);
        imgBtnMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends any running pull indicator and shows a wait dialog, which the BabyTapeEvent
                // handler hides on success or on failure.
                chat_list.onRefreshComplete();
                showWait("正在发送聆听请求");
                request(BabyTapeRequest.make(AppData.getData().getSession(),AppData.getData().getNowBaby().getImei()));
            }
        });
        imgBtnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the baby captured when the view was built, so it belongs
                // to the baby who was current then.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+baby.getPhone())));
            }
        });
        chat_list= (PullToRefreshListView) rootView.findViewById(R.id.chat_list);
        chatListAdapter=new ChatListAdapter(getBaseActivity());
        chat_list.setAdapter(chatListAdapter);
        // Only pulling down from the top is enabled, and that pull is what loads older pages.
        chat_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ChatItem chatItem =chatListAdapter.getItem(position);

                // Stops the previous item's animation and restores its still icon before anything
                // new starts, so at most one item animates at a time.
                if (chat_item_play_icon!=null) {
                    chat_item_play_icon.getDrawable();
                    AnimationDrawable animationDrawable = (AnimationDrawable) chat_item_play_icon.getBackground();
                    animationDrawable.stop();
                    chat_item_play_icon.setBackgroundResource(old_icon);
                    chat_item_play_icon=null;
                }
                // Non-BabyRemind items stream their own url. BabyRemind items play a bundled raw
                // clip chosen by model id, or else fetch their audio by remind id.
                if (!chatItem.getType().equals("BabyRemind")) {
                    RecordMediaManager.playSound(getActivity(), chatItem.getUrl(), new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (chat_item_play_icon!=null) {
                                chat_item_play_icon.getDrawable();
                                AnimationDrawable animationDrawable = (AnimationDrawable) chat_item_play_icon.getBackground();
                                animationDrawable.stop();
                                chat_item_play_icon.setBackgroundResource(old_icon);
                                chat_item_play_icon=null;
                            }
                        }
                    });
                    // The icon is looked up after playback starts. The completion callback reads
                    // the field, so it resets whichever icon is current when playback ends.
                    chat_item_play_icon = (ImageView) view.findViewById(R.id.chat_item_play_icon);
                    if (chat_item_play_icon != null) {
                        // Picks the animation and the icon restored afterwards. A UserAudio item
                        // sent by the logged-in user gets the "my voice" pair, a BabyTape item
                        // gets the baby animation with the record icon, and every other item gets
                        // the baby pair.
                        if (chatItem.getType().equals("UserAudio")&&chatItem.getSender().equals(AppData.getData().getUser().getUserid())){
                            chat_item_play_icon.setBackgroundResource(R.drawable.chat_myvoice_play_ico_gif_mikey);
                            old_icon=R.drawable.chat_myvoice_play_ico_3_mikey;
                        }else if (chatItem.getType().equals("BabyTape")){
                            chat_item_play_icon.setBackgroundResource(R.drawable.babyvoice_play_ico_gif_mikey);
                            old_icon=R.mipmap.chat_baby_record_icon_mikey;
                        }else {
                            chat_item_play_icon.setBackgroundResource(R.drawable.babyvoice_play_ico_gif_mikey);
                            old_icon=R.drawable.babyvoice_play_ico_3_mikey;
                        }
                        // 通过AnimationDrawable来获取
                        chat_item_play_icon.getDrawable();
                        AnimationDrawable animationDrawable = (AnimationDrawable) chat_item_play_icon.getBackground();
                        animationDrawable.start();
                    }
                }else {
                    if (chatItem.getModelid()!=null&&!chatItem.getModelid().equals("")){
                        // Builds the raw resource name from the model id; for example, model id
                        // 1002 looks up care_audio_1002. getIdentifier returns 0 when no such
                        // resource exists, and the fallback then plays care_audio_1001.
                        int audioID=getActivity().getResources().getIdentifier("care_audio_"+chatItem.getModelid(), "raw", MyApp.getInstance().getPackageName());
                        if (audioID==0){
                            audioID=R.raw.care_audio_1001;
                        }
                        L.e("play "+audioID);

                        // A raw resource is stored inside the package file, so the player needs
                        // the descriptor together with the start offset and length to read only
                        // that clip.
                        AssetFileDescriptor file= getResources().openRawResourceFd(audioID);
                        RecordMediaManager.playSound(getActivity(),file.getFileDescriptor(),file.getStartOffset(),file.getLength(), new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                            }
                        });
                    }else if (chatItem.getRemindid()!=null&&!chatItem.getRemindid().equals("")){
                        // MessageGeter looks up the audio for the remind id, and onSussess passes
                        // the resulting url to the player; errors leave the list unchanged.
                        new MessageGeter(getBaseActivity(), new MessageGeter.GetMessageListener() {
                            @Override
                            public void onSussess(String url) {
                                RecordMediaManager.playSound(getActivity(),url, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {

                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        },chatItem.getRemindid()).getFile();
                    }
                }
            }
        });
        chat_list.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
        chat_list.getLoadingLayoutProxy().setPullLabel("下拉加载更多");
        chat_list.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
        chat_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Asks for the page after the last one appended; with page at 0 this requests page
                // 1. The last-updated label shows the adapter's last message ID only when it is
                // non-empty.
                request(FamilyMessageRecvRequest.make(AppData.getData().getSession(),page+1));
                if (!TextUtils.isEmpty(chatListAdapter.getLastMessageID()))
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新ID:"+chatListAdapter.getLastMessageID());

            }
        });
        return rootView;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Clears the shared unread counter each time the chat screen becomes visible.
        AppData.getData().chatUnread=0;
    }

    @Override
    public void onReady(long time, String filePath) {

        showToast("发送中");
        // The length is divided by 1000 with integer truncation, so a time of 3700 is sent as 3.
        request(FamilyMessageSendRequest.make(AppData.getData().getSession(),filePath,(int)(time/1000)));
    }
    public void onEventMainThread(FamilyMessageSendEvent familyMessageSendEvent){
        if (familyMessageSendEvent.getStatus()==200){
            showToast("发送成功");
            // Reloads the first page after a successful send so that the new message appears in
            // the list.
            request(FamilyMessageRecvRequest.make(AppData.getData().getSession()));
        }else
            showToast("发送失败："+familyMessageSendEvent.getMsgString());

    }

    public void onEventMainThread(BabyTapeEvent babyTapeEvent){
        hideWait();
        if (babyTapeEvent.getStatus()==200){
            showToast("聆听发送成功");
        }else
            showToast("聆听发送失败："+babyTapeEvent.getMsgString());

    }
    public void onEventMainThread(FamilyMessageRecvEvent familyMessageRecvEvent){
        // Every FamilyMessageRecvEvent is shown as a list-loading error with its message, and the
        // pull indicator is ended so the list does not stay in the refreshing state.
        showToast("获取列表出错："+familyMessageRecvEvent.getMsgString());
        chat_list.onRefreshComplete();

    }

    public void onEventMainThread(RecorderButton.StartRecorder startRecorder) {
        // Pausing playback and stopping the animation when recording starts keeps playback from
        // overlapping the recording.
        RecordMediaManager.pause();
        if (chat_item_play_icon!=null) {
            chat_item_play_icon.getDrawable();
            AnimationDrawable animationDrawable = (AnimationDrawable) chat_item_play_icon.getBackground();
            animationDrawable.stop();
            chat_item_play_icon.setBackgroundResource(old_icon);
            chat_item_play_icon=null;
        }
    }
    public void onEventMainThread(ChatList chatList){
        if (AppData.getData().isFirstChat()){
            showToast("点击成员头像可以拨打电话");
        }
        // itemList is used directly with no null check.
        List<ChatItem> itemList=chatList.getChatItemList();
        // An older page is appended, the pull indicator is ended and page advances. Any other list
        // replaces the contents, starts the page count over and scrolls to the newest item.
        if (chatList.isAddMore()) {
            // An older page is added to the adapter through addDataSet and does not scroll the
            // list, while a fresh list is shown at its last item.
            chatListAdapter.addDataSet(itemList);
            chat_list.onRefreshComplete();
            page++;
        }else {
            page=0;
            chatListAdapter.resetDataSet(itemList);
            chat_list.getRefreshableView().setSelection(itemList.size()-1);
        }
    }
    /**
     * Still icon resource to restore when the current animation stops; it is set whenever an
     * animation starts in onItemClick.
     */
    int old_icon;
    public void onEventMainThread(MqttMessageEvent mqttMessageEvent){
        // Each MQTT message is wrapped as a ChatItem, appended at the end, and the list is
        // scrolled to it.
        chatListAdapter.addData(new ChatItem(mqttMessageEvent));
        chat_list.getRefreshableView().setSelection(chatListAdapter.getCount()-1);
    }
}
