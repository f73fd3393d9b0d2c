/*
 * Records a custom voice clip of up to 60 seconds, lets the user play it back, and uploads it with
 * a title, a category and a length. Start makes a MediaRecorder through VoiceManager, adds its
 * file to mRecList and starts a timer thread. That thread posts TIME messages once a second to
 * mHandler, which updates the counter and button images on the main thread. Pause stops the
 * recorder but keeps the files; stop, or the 60-second limit, merges them into voicePath. The int
 * fields change, stopRecord, pauseRecord, playVoice and switchThread hold values 1 and 2 and
 * decide which buttons act. Confirm sends ParkCustomAddRequest, and onEventMainThread reports the
 * result.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomAddEvent;
import com.elmerex.watch.network.http.request.ParkCustomAddRequest;
import com.elmerex.watch.network.http.request.ParkGetRequest;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.FileUtils;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordAudioManager;
import com.elmerex.watch.util.RecordMediaManager;
import com.elmerex.watch.util.VoiceManager;

import java.io.File;
import java.util.ArrayList;

public class ParkCustomAdd extends BaseFragment implements
        RecordAudioManager.AudioStateListener {
    /**
     * voiceManager prepares and stops recorders and merges take files. recordmediaManager plays
     * the merged file back.
     */
    private VoiceManager voiceManager;
    private RecordMediaManager recordmediaManager;
    private Handler mHandler;
    /**
     * These are the message codes for mHandler. TIME refreshes the counter, and BUTTONTRUE
     * finishes a take at the limit. PAUSE, PLAYVOICE and STOPVOICE only swap button images.
     */
    private static final int TIME = 1;
    private static final int BUTTONTRUE = 2;
    private static final int PAUSE = 3;
    private static final int PLAYVOICE = 4;
    private static final int STOPVOICE = 5;
    /**
     * While this is 1 the timer loop keeps ticking, and any other value ends it. Because it is
     * static, every instance shares it and it outlives the fragment.
     */
    private static int switchThread = 1;
    /**
     * Start acts only while this is 1; it becomes 2 while recording and returns to 1 after pause,
     * stop or timeout.
     */
    private int change = 1;
    /**
     * playVoice is 1 only after stop or timeout, which enables playback; start and pause set it to
     * 2. All three flags begin at 0, so playback, stop and pause do nothing before the first
     * start.
     */
    private int playVoice;
    /**
     * stopRecord is 2 while a take is open, letting stop or the timeout finish it. It becomes 1
     * once the take is finished, which makes the next start clear the old files.
     */
    private int stopRecord;
    /**
     * pauseRecord is 1 only while the recorder runs, so pause acts once per recording stretch.
     */
    private int pauseRecord;
    /**
     * One file per start press. After stop or timeout the files are merged into voicePath.
     */
    private ArrayList<File> mRecList = new ArrayList<File>();

    /**
     * This is null until the first stop or timeout, and the confirm button refuses to upload while
     * it is null.
     */
    private String voicePath;

    public static ParkCustomAdd newInstance() {
        Bundle args = new Bundle();
        ParkCustomAdd fragment = new ParkCustomAdd();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceManager = new VoiceManager(getActivity(),
                "/com.youmu.voicemanager/audio");
        recordmediaManager = new RecordMediaManager();
        // The shared RecordAudioManager points at a cache subdirectory and reports to this
        // fragment through wellPrepared, which has an empty body here. Recording itself goes
        // through voiceManager and mMediaRecorder.
        String dir = getActivity().getCacheDir().getPath() + "/Audio_TMP";
        recordAudioManager = RecordAudioManager.getInstance(dir);
        recordAudioManager.setAudioStateListener(this);
        metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        // The Handler is built in onCreate, so it is bound to the main thread's Looper.
        // handleMessage can therefore touch views that the timer and helper threads must not
        // touch.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Shows the current pro as seconds and sets the button images used while
                    // recording.
                    case TIME:
                        ((TextView) rootView.findViewById(R.id.mind_to_time1)).setText(Integer.toString(pro));
                        ((TextView) rootView.findViewById(R.id.mind_to_miao)).setText("秒");
                        ((ImageButton) rootView.findViewById(R.id.ib_start))
                                .setBackgroundResource(R.mipmap.ib_start1);
                        ((ImageButton) rootView.findViewById(R.id.ib_suspend))
                                .setBackgroundResource(R.mipmap.ib_suspend);
                        ((ImageButton) rootView.findViewById(R.id.ib_restart))
                                .setBackgroundResource(R.mipmap.ib_restart1);
                        ((ImageButton) rootView.findViewById(R.id.ib_stop))
                                .setBackgroundResource(R.mipmap.ib_stop);
                        break;
                    case BUTTONTRUE:
                        // This mirrors the stop button. It acts only if the take is still open, so
                        // it does nothing once stop has already finished the take.
                        if (stopRecord == 2) {
                            ((ImageButton) rootView.findViewById(R.id.ib_start))
                                    .setEnabled(true);
                            ((ImageButton) rootView.findViewById(R.id.ib_start))
                                    .setBackgroundResource(R.mipmap.ib_start);
                            ((ImageButton) rootView.findViewById(R.id.ib_suspend))
                                    .setBackgroundResource(R.mipmap.ib_suspend1);
                            ((ImageButton) rootView.findViewById(R.id.ib_restart))
                                    .setBackgroundResource(R.mipmap.ib_restart);
                            ((ImageButton) rootView.findViewById(R.id.ib_stop))
                                    .setBackgroundResource(R.mipmap.ib_stop1);
                            voiceManager.stopRecorder(mMediaRecorder, true);
                            voicePath = voiceManager.getOutputVoiceFile(
                                    mRecList).getAbsolutePath();
                            L.e(voicePath
                                    + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>文件在这里");
                            stopRecord = 1;
                            // The timer loop has already ended at this point; setting 2 together
                            // with playVoice 1 is what enables playback.
                            switchThread = 2;
                            playVoice = 1;
                            change = 1;
                            pauseRecord = 2;
                            // The counter is reset to 0, not 1, as stop also does.
                            pro = 0;
                        }
                        break;
                    case PAUSE:
                        L.e("接收到修改ui的消息");
                        ((ImageButton) rootView.findViewById(R.id.ib_start))
                                .setBackgroundResource(R.mipmap.ib_start);
                        ((ImageButton) rootView.findViewById(R.id.ib_suspend))
                                .setBackgroundResource(R.mipmap.ib_suspend1);
                        ((ImageButton) rootView.findViewById(R.id.ib_restart))
                                .setBackgroundResource(R.mipmap.ib_restart1);
                        ((ImageButton) rootView.findViewById(R.id.ib_stop))
                                .setBackgroundResource(R.mipmap.ib_stop);
                        break;
                    // PLAYVOICE and STOPVOICE set the same images, the idle look with playback
                    // available.
                    case PLAYVOICE:
                        L.e("接收到修改ui的消息");
                        ((ImageButton) rootView.findViewById(R.id.ib_start))
                                .setBackgroundResource(R.mipmap.ib_start);
                        ((ImageButton) rootView.findViewById(R.id.ib_suspend))
                                .setBackgroundResource(R.mipmap.ib_suspend1);
                        ((ImageButton) rootView.findViewById(R.id.ib_restart))
                                .setBackgroundResource(R.mipmap.ib_restart);
                        ((ImageButton) rootView.findViewById(R.id.ib_stop))
                                .setBackgroundResource(R.mipmap.ib_stop1);
                        break;
                    case STOPVOICE:
                        L.e("接收到修改ui的消息");
                        ((ImageButton) rootView.findViewById(R.id.ib_start))
                                .setBackgroundResource(R.mipmap.ib_start);
                        ((ImageButton) rootView.findViewById(R.id.ib_suspend))
                                .setBackgroundResource(R.mipmap.ib_suspend1);
                        ((ImageButton) rootView.findViewById(R.id.ib_restart))
                                .setBackgroundResource(R.mipmap.ib_restart);
                        ((ImageButton) rootView.findViewById(R.id.ib_stop))
                                .setBackgroundResource(R.mipmap.ib_stop1);
                        break;
                }
            }
        };
    }

    View rootView;
    String tittle = "自定义语音";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_record, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText(tittle);
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Confirm reads every input first and uploads only if there is a title and a merged
        // recording.
        tittleLayout.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String session = AppData.getData().getSession();
                String tittle = ((EditText) rootView.findViewById(R.id.et_record_name)).getText().toString();
                int type = getType();
                String time = ((TextView) rootView.findViewById(R.id.mind_to_time1)).getText().toString();
                // The length in seconds is the counter label's text, which TIME messages fill from
                // pro.
                int length = Integer.parseInt(time);
                if (tittle.equals("")) {
                    showToast("请输入标题!");
                } else if (voicePath == null) {
                    showToast("请录音!");
                } else {
                    showWait("正在保存");
                    request(ParkCustomAddRequest.make(
                            session,
                            tittle,
                            type,
                            length,
                            voicePath
                    ));
                }
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_record_category)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order of these items matches getType's codes 1 to 4. The dialog
                        // preselects index 0 whatever the label currently shows.
                        final String[] items = {"故事", "音乐", "童谣", "古诗"};
                        new AlertDialog.Builder(getActivity()).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((TextView) rootView.findViewById(R.id.tv_record_category)).setText(items[which]);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                }
        );


        ImageButton ib_start = (ImageButton) rootView.findViewById(R.id.ib_start);
        ib_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any playback is released before a new recording starts.
                if (recordmediaManager != null) {
                    recordmediaManager.release();
                }
                // Start acts only while change is 1, that is, before the first start or after a
                // pause, stop or timeout.
                if (change == 1 && !yes) {
                    change = 2;
                    // stopRecord is 1 only after a finished take, so its files are cleared and a
                    // new take begins. After a pause it stays 2, and the new file joins the same
                    // take.
                    if (stopRecord == 1) {
                        voiceManager.cleanFieArrayList(mRecList);
                    }
                    pauseRecord = 1;
                    stopRecord = 2;
                    playVoice = 2;
                    // The button stays disabled until pause, stop or the timeout enables it again.
                    v.setEnabled(false);
                    if (!FileUtils.isSDCardAvailable()) {
                        showToast("存储卡不可用！");
                    } else {
                        mMediaRecorder = new MediaRecorder();
                        File mRecAudioFile = voiceManager.prepareRecorder(
                                mMediaRecorder, true);
                        // A null file from prepareRecorder is not added, so the merge sees only
                        // files that were created.
                        if (mRecAudioFile != null) {
                            mRecList.add(mRecAudioFile);
                        }
                    }
                    // The timer keeps counting from the current pro. After a pause a take
                    // continues its count, for example from 12 onward.
                    startThread();
                }
            }
        });

        ((ImageButton) rootView.findViewById(R.id.ib_restart))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Playback needs a merged file and playVoice 1. This holds after stop or
                        // timeout but not after a pause, which sets playVoice to 2.
                        if (switchThread == 2 && voicePath != null
                                && playVoice == 1) {
                            change = 1;
                            pauseRecord = 2;
                            L.e(voicePath
                                    + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>文件在这里");
                            // The completion listener is empty, so the buttons keep the PLAYVOICE
                            // images after playback ends.
                            recordmediaManager.playSound(getActivity(), voicePath,
                                    new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(
                                                MediaPlayer mp) {
                                        }
                                    });
                            playVoiceThread();
                        } else {
                            showToast("请先录音！");
                        }
                    }
                });

        ((ImageButton) rootView.findViewById(R.id.ib_suspend))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Pause acts only while the recorder runs. It stops the recorder and nulls
                        // it but keeps mRecList, so the next start adds to the same take.
                        if (pauseRecord == 1) {
                            voiceManager.stopRecorder(mMediaRecorder, true);
                            mMediaRecorder = null;
                            ((ImageButton) rootView.findViewById(R.id.ib_start))
                                    .setEnabled(true);
                            // Setting 2 ends the timer loop after its current sleep; pro is left
                            // as is.
                            switchThread = 2;
                            playVoice = 2;
                            change = 1;
                            pauseRecord = 2;
                            pauseThread();
                            L.e("接收到修改ui的消息00000000");
                        }
                    }
                });

        ((ImageButton) rootView.findViewById(R.id.ib_stop))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stop acts while a take is open, even if it is paused at that moment. It
                        // merges every file of the take into one output file.
                        if (stopRecord == 2) {
                            ((ImageButton) rootView
                                    .findViewById(R.id.ib_start))
                                    .setEnabled(true);
                            voiceManager.stopRecorder(mMediaRecorder, true);
                            voicePath = voiceManager.getOutputVoiceFile(
                                    mRecList).getAbsolutePath();
                            L.e(voicePath
                                    + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>文件在这里");
                            stopRecord = 1;
                            switchThread = 2;
                            change = 1;
                            playVoice = 1;
                            pauseRecord = 2;
                            stopVoiceThread();
                            // Here pro restarts at 0, not 1. The next take's first tick therefore
                            // shows 0, and pro reaches 61 after 61 ticks.
                            pro = 0;
                        }
                    }
                });

        return rootView;
    }

    /**
     * The second counter of the current take. It drives both the label and the progress bar, whose
     * maximum is 60.
     */
    private int pro = 1;
    /**
     * The latest timer thread. One that a later start has replaced ends its loop.
     */
    private volatile Thread timer;
    /**
     * Ticks once per second until pro passes 60, switchThread leaves 1 or a later start replaces
     * the thread. With pro starting at 1, the 60th tick leaves pro at 61.
     */
    private void startThread() {
        // Assigning the new thread here makes any older timer fail its loop check after its sleep
        // and exit.
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressBar pb = (ProgressBar) rootView
                            .findViewById(R.id.progressBar);
                    pb.setMax(60);
                    // The flag is set back to 1 here, so a start after a pause or stop resumes
                    // ticking.
                    switchThread = 1;
                    while (pro <= 60 && switchThread == 1 && timer == Thread.currentThread()) {
                        pb.setProgress(pro);
                        Message msg = new Message();
                        msg.what = TIME;
                        mHandler.sendMessage(msg);
                        // The increment comes after the sleep. A tick therefore posts the value
                        // first and advances it a second later.
                        Thread.sleep(1000);
                        pro++;
                    }
                    // pro is 61 only when the loop ran past the limit. The handler still checks
                    // stopRecord, so a stop that already finished the take turns this into a
                    // no-op.
                    if (pro == 61) {
                        Message msg = new Message();
                        msg.what = BUTTONTRUE;
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timer.start();
    }

    /**
     * This thread only posts a message to mHandler, so the view changes still run on the main
     * thread; the same holds for the two helpers below.
     */
    private void pauseThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = PAUSE;
                mHandler.sendMessage(msg);
                L.e("接收到修改ui的消息00000011111111111111111111100");
            }
        }).start();
    }

    private void playVoiceThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = PLAYVOICE;
                mHandler.sendMessage(msg);
                L.e("接收到修改ui的消息00000011111111111111111111100");
            }
        }).start();
    }

    private void stopVoiceThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = STOPVOICE;
                mHandler.sendMessage(msg);
                L.e("接收到修改ui的消息00000011111111111111111111100");
            }
        }).start();
    }

    DisplayMetrics metric;

    /**
     * Playback pauses with the fragment and resumes in onResume. The recorder is not touched here.
     */
    @Override
    public void onPause() {
        recordmediaManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        recordmediaManager.resume();
        super.onResume();
    }

    /**
     * The current recorder. It is null before the first start and after a pause, and stop and
     * onDestroy still pass it to stopRecorder.
     */
    private MediaRecorder mMediaRecorder = null;
    private boolean yes = false;
    RecordAudioManager recordAudioManager;

    @Override
    public void wellPrepared() {

    }

    /**
     * Maps the category label's text to the upload type code. Any text outside the four items,
     * including the label's text before a choice, gives 4.
     */
    private int getType() {
        String type = ((TextView) rootView.findViewById(R.id.tv_record_category)).getText().toString();
        if( type.equals("故事")) {
            return 1;
        } else if(type.equals("音乐")) {
            return 2;
        } else if(type.equals("童谣")) {
            return 3;
        } else {
            return 4;
        }

    }

    @Override
    public void onDestroy() {
        // A take still running ends here: the microphone is freed and the timer loop stops.
        voiceManager.stopRecorder(mMediaRecorder, true);
        // Because switchThread is static, this also stops the loop for any timer still sleeping.
        switchThread = 2;
        recordmediaManager.release();
        super.onDestroy();
    }


    /**
     * Status 300 is the only failure case, and every other status counts as saved.
     */
    public void onEventMainThread(ParkCustomAddEvent parkCustomAddEvent) {
        if(parkCustomAddEvent.getStatus() == 300 ) {
            hideWait();
            showToast("保存失败: " + parkCustomAddEvent.getMsgString());
        } else {
            hideWait();
            showToast("保存成功");
            // 重新 获取自定义的列表
            ((BaseActivity) getActivity()).request(
                    ParkGetRequest.make(ParkGetRequest.TYPE.custom, AppData.getData().getSession()));
            // 返回 到 自定义的界面
            onBackPressed();
            // The custom list is requested through the activity before this fragment leaves, and
            // then the hosting activity is closed as well.
            getActivity().finish();
        }

    }
}
