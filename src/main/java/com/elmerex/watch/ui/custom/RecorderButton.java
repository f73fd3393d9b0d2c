/*
 * Records a voice message while the user holds the button, and reports the recording's length and
 * file path when it ends. A long press asks RecordAudioManager to prepare; its wellPrepared
 * callback goes through the handler, which shows the dialog, marks recording and starts a thread
 * that sends an update message every 100 ms. Each update fills the progress icon by elapsed time
 * and ends the recording at 20 s. On release the outcome depends on the state: released within 1 s
 * is too short and cancelled, released in the recording state is kept, and released after sliding
 * out is cancelled. The handler thread, the ticker thread and touch handling share isRecording and
 * startTime, and reset clears them after every gesture.
 */
package com.elmerex.watch.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordAudioManager;
import com.elmerex.watch.util.RecordMediaManager;

import de.greenrobot.event.EventBus;

/**
 * 录音的按钮，提示用户时间，音量等信息的反馈
 *
 * @see {@link RecordeDialogManager}
 * <p/>
 * 并且跟RecordAudioManager交互
 */
public class RecorderButton extends LinearLayout implements RecordAudioManager.AudioStateListener {
    /**
     * Drives the button image and the dialog hint; changeState ignores a request for the state it
     * is already in.
     */
    private STATE nowState = STATE.NORMAL;

    private enum STATE {
        NORMAL, RECORDING, WANT_TO_CANCLE
    }

    /**
     * Set only when the audio manager reports it is prepared; the ticker thread loops while it is
     * true and stops once reset clears it.
     */
    private boolean isRecording = false;

    private RecordeDialogManager recordeDialogManager;
    private RecordAudioManager recordAudioManager;
    private Handler handler;
    private ImageView imgRecord;//按钮

    private static final int MSG_PREPARED = 0X1;
    private static final int MSG_UPDATE = 0X2;
    private static final int MSG_DISMISS = 0X3;

    /**
     * Recording cap in milliseconds (20 s); reaching it ends the recording as if the user had
     * released.
     */
    private static final long MAX_TIME = 20000;

    private long startTime;
    /**
     * Set by the long-click listener; a release without a long press only resets and never touches
     * the recorder.
     */
    private boolean isLongClick = false;

    /**
     * 录音结束后的回调
     */
    public interface AudioReadyListener {
        void onReady(long length, String audioPath);
    }

    private AudioReadyListener audioReadyListener;

    public void setAudioReadyListener(AudioReadyListener audioReadyListener) {
        this.audioReadyListener = audioReadyListener;
    }

    public RecorderButton(Context context) {
        super(context);
        recordeDialogManager = new RecordeDialogManager(getContext());
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips audio setup in the layout editor preview, where no recorder should be created.
        if (isInEditMode()) return;
        recordeDialogManager = new RecordeDialogManager(getContext());
        //获取存放录音文件的目录
        String dir = context.getCacheDir().getPath() + "/Audio_TMP";
        recordAudioManager = RecordAudioManager.getInstance(dir);
        //监听音频状态
        recordAudioManager.setAudioStateListener(this);
        //准备后可以录音
        this.setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recordAudioManager.prepareAudio();
                isLongClick = true;
                // Returning false reports the long click as not consumed; recording starts later,
                // when wellPrepared arrives.
                return false;
            }
        });
        // Created on the constructing thread, so all three messages and their dialog updates run
        // on that thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PREPARED://准备完毕
                        // A too-short hint still waiting to close must not close this dialog.
                        removeMessages(MSG_DISMISS);
                        //开启线程，定时发送更新消息
                        recordeDialogManager.showDialog();
                        recordeDialogManager.recording();
                        isRecording = true;
                        startTime = System.currentTimeMillis();
                        L.e("start -> " + startTime);
                        // A new ticker thread starts for each prepared recording and ends when
                        // isRecording goes false.
                        new Thread(updateRunnable).start();
                        break;
                    case MSG_UPDATE:
                        if (isRecording) {
                            //按已录时间更新图标，到达最长时间则结束录音
                            long time = System.currentTimeMillis() - startTime;
                            // Example: 5000 ms after start the level is 5000/20000 = 0.25; at
                            // 20000 ms or more the recording is released and reported instead.
                            if (time >= MAX_TIME) {
                                recordeDialogManager.dismissDialog();
                                recordAudioManager.release();
                                if (audioReadyListener != null) {//此时已经录音完成了
                                    audioReadyListener.onReady(time, recordAudioManager.getmCurrentFilePath());
                                }
                                // Clears isRecording, which ends the ticker loop, and clears
                                // isLongClick, so the coming release is treated as a plain tap.
                                reset();
                            } else {
                                recordeDialogManager.updateVoiceLevel(time * 1.0 / MAX_TIME);
                            }
                        }
                        break;
                    case MSG_DISMISS:
                        recordeDialogManager.dismissDialog();
                        break;
                }
                super.handleMessage(msg);
            }

            ;
        };
    }

    public int record_text_id = R.string.talk_recorde_normal;

    /**
     * 设置未录音文字
     */
    public void setRecordTextId(int id) {
        record_text_id = id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child with id imgRecord must be in the inflated layout, since changeState sets its
        // image on every state change.
        imgRecord = (ImageView) findViewById(R.id.imgRecord);
    }

    /**
     * 录音准备好了，可以录音了
     */
    @Override
    public void wellPrepared() {
        // Going through the handler makes the dialog and timer setup run on the handler's thread,
        // whatever thread calls this.
        handler.sendEmptyMessage(MSG_PREPARED);
    }

    Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            //录音期间每100毫秒发送一次更新消息
            while (isRecording) {
                try {
                    // Paces updates to about ten per second; the final tick may come just after
                    // isRecording is cleared and is then ignored.
                    Thread.sleep(100);
                    handler.sendEmptyMessage(MSG_UPDATE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Entering RECORDING on touch down pauses playback and posts StartRecorder even
                // before a long press starts the recorder.
                changeState(STATE.RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Slides matter only once recording is under way; before that the state stays
                // RECORDING.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE.WANT_TO_CANCLE);
                    } else {
                        changeState(STATE.RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP://松开
                if (!isLongClick) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // If prepare never finished, startTime is still 0 and time is huge, which is why
                // isRecording is checked as well.
                long time = System.currentTimeMillis() - startTime;
                // Example: released 800 ms after prepare gives the too-short hint, the recording
                // is cancelled, and the hint closes 1500 ms later unless a new recording clears
                // that message first.
                if (!isRecording || time <= 1000) {
                    recordeDialogManager.tooShortDialog();
                    recordAudioManager.cancle();
                    handler.sendEmptyMessageDelayed(MSG_DISMISS, 1500);
                } else if (STATE.RECORDING == nowState)//正常录制的结束
                {
                    L.e("now   -> " + System.currentTimeMillis());
                    L.e("start -> " + startTime);
                    L.e("time  -> " + time);
                    recordeDialogManager.dismissDialog();
                    recordAudioManager.release();
                    if (audioReadyListener != null) {//此时已经录音完成了
                        audioReadyListener.onReady(time, recordAudioManager.getmCurrentFilePath());
                    }
                } else if (STATE.WANT_TO_CANCLE == nowState)//想要取消
                {
                    recordeDialogManager.dismissDialog();
                    recordAudioManager.cancle();
                }
                // Runs after every long-press release, so the next gesture starts from NORMAL with
                // no start time.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture (e.g. a scroll): a recording under way is dropped.
                if (isLongClick) {
                    recordeDialogManager.dismissDialog();
                    recordAudioManager.cancle();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    private static final int DISTANCE_TO_CANCLE = 60;

    /**
     * Converts 60 dp to pixels; at density 2 that is 120 px.
     */
    public static int getDistanceToCancle() {
        return MyApp.getInstance()
                .dip2px(DISTANCE_TO_CANCLE);
    }

    /**
     * 恢复状态及标志位
     */
    private void reset() {
        isRecording = false;
        changeState(STATE.NORMAL);

        startTime = 0;
        isLongClick = false;
    }

    private boolean wantToCancel(int x, int y) {
        // Cancel when the finger leaves the button's width, or goes more than the cancel distance
        // above its top or below its bottom; at density 2, y = -130 is past -120 and cancels.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -getDistanceToCancle() || y > getHeight() + getDistanceToCancle()) {
            return true;
        }
        return false;
    }

    private void changeState(STATE state) {
        // Stops repeated move events from posting StartRecorder and resetting images on every
        // move.
        if (state == nowState)
            return;
        nowState = state;
        switch (state) {
            case NORMAL:
                imgRecord.setImageResource(R.drawable.chat_recorde_normal);
                break;
            case RECORDING:
                // Each entry into RECORDING, including a return from the cancel area, pauses
                // playback and posts a StartRecorder event.
                RecordMediaManager.pause();
                EventBus.getDefault().post(new StartRecorder());
                imgRecord.setImageResource(R.drawable.chat_recorde_press);
                // The dialog hint switches back only if a recording is under way.
                if (isRecording) {
                    recordeDialogManager.recording();
                }
                break;
            case WANT_TO_CANCLE:
                recordeDialogManager.wantToCancelDialog();
                imgRecord.setImageResource(R.drawable.chat_recorde_normal);
                break;
        }
    }

    /**
     * Empty marker event posted on EventBus's default bus whenever the button enters the recording
     * state.
     */
    public static class StartRecorder {
    }

}
