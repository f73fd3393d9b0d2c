/*
 * Hosts ChatFragment, routes the volume keys to the music stream and clears the chat unread count
 * when the activity is destroyed.
 */
package com.elmerex.watch.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;

import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.event.UnreadChangeEvent;
import com.elmerex.watch.ui.fragment.ChatFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

import de.greenrobot.event.EventBus;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this activity is in front, the hardware volume keys adjust STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public BaseFragment setFirstFragment() {
        return ChatFragment.newInstance();
    }

    @Override
    protected void onDestroy() {
        // The shared counter is reset before UnreadChangeEvent is posted, so subscribers that read
        // it see 0.
        AppData.getData().chatUnread = 0;
        EventBus.getDefault().post(new UnreadChangeEvent());
        super.onDestroy();
    }
}
