/*
 * Screen for creating, editing or template-filling a watch reminder, with a title, a time,
 * weekdays, family members who receive it and a voice clip. The factory arguments set the mode in
 * onCreate. Each mode fills the shared remindData before the views are built. Listeners and the
 * recorder callback (onReady) then update remindData, bodyReq, filePath and fileTime. Save reads
 * those fields and sends a modify or set request. The two event handlers close the wait dialog and
 * return to the reminder list when the server answers with status 200.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.MessageGeter;
import com.elmerex.watch.data.MindData;
import com.elmerex.watch.data.mbean.FamilyUser;
import com.elmerex.watch.network.http.event.BabyRemindGetEvent;
import com.elmerex.watch.network.http.event.BabyRemindModEvent;
import com.elmerex.watch.network.http.event.BabyRemindSetEvent;
import com.elmerex.watch.network.http.request.BabyRemindModRequest;
import com.elmerex.watch.network.http.request.BabyRemindSetRequest;
import com.elmerex.watch.ui.custom.RecorderButton;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecorderButton.AudioReadyListener so a finished recording arrives through onReady,
 * which records its path and length for Save and playback.
 */
public class RemindAddFragment extends BaseFragment implements RecorderButton.AudioReadyListener {

    /**
     * The arguments Bundle is empty, so onCreate falls through to the custom-reminder title with a
     * blank remindData.
     */
    public static RemindAddFragment newInstance() {
        Bundle args = new Bundle();
        RemindAddFragment fragment = new RemindAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit mode: the serialized entry replaces the blank remindData in onCreate, and a non-empty
     * remindid later routes Save to the modify request.
     */
    public static RemindAddFragment newInstance(BabyRemindGetEvent.DataEntity remindData) {
        Bundle args = new Bundle();
        args.putSerializable("data", remindData);
        RemindAddFragment fragment = new RemindAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Template mode: onCreate stores only the modelid on a blank entry, which makes Save send a
     * set request carrying the modelid.
     */
    public static RemindAddFragment newInstance(String modelid) {
        Bundle args = new Bundle();
        args.putString("modelid", modelid);
        RemindAddFragment fragment = new RemindAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept so click listeners and onReady can look up views after onCreateView returns.
     */
    View rootView;
    /**
     * Never null after onCreate; the mode checks test its remindid first, then its modelid.
     */
    BabyRemindGetEvent.DataEntity remindData;
    /**
     * Chosen in onCreate from the arguments and shown as the title bar's center text.
     */
    String tittle = "创建提醒";

    /**
     * Comma-separated user ids sent as the userlist of every request; it stays "" until an edit
     * prefills it or the member dialog is confirmed.
     */
    String bodyReq = "";
    /**
     * Set only by onReady; "" means nothing was recorded on this screen, which blocks Save for a
     * new reminder and skips local playback.
     */
    String filePath = "";
    /**
     * Recording length from onReady after dividing by 1000; it stays 0 when nothing was recorded.
     */
    long fileTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Starts with a blank entry so the later getRemindid/getModelid checks have an object even
        // when the Bundle holds neither key.
        remindData = new BabyRemindGetEvent.DataEntity();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                // Edit mode takes the passed entry as is, including any modelid it carries.
                remindData = (BabyRemindGetEvent.DataEntity) bundle.getSerializable("data");
                tittle = "修改提醒";
            } else if (bundle.containsKey("modelid")) {
                remindData.setModelid(bundle.getString("modelid"));
                tittle = "创建提醒";
            } else {
                tittle = "创建自定义提醒";
            }
        }
    }

    RecorderButton recorderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listeners below all read their views through rootView, and the Bundle-driven state
        // is already set because onCreate runs before this method.
        rootView = inflater.inflate(R.layout.fragment_add_remind, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText(tittle);
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Save picks one of three paths. A non-empty remindid modifies the reminder, a non-empty
        // modelid creates it from a template, and anything else creates a custom reminder.
        tittleLayout.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindData.getRemindid() != null && !remindData.getRemindid().equals("")) {
                    // 修改
                    String remindid = remindData.getRemindid();
                    String session = AppData.getData().getSession();
                    String tittle = ((EditText) rootView.findViewById(R.id.mind_to_name)).getText().toString();
                    String time = ((TextView) rootView.findViewById(R.id.mind_to_time)).getText().toString();
                    // The weekday string comes from remindData, so it reflects only days that were
                    // prefilled or confirmed in the weekday dialog, not the dialog's unconfirmed
                    // checks.
                    String weekday = remindData.getWeekReqStr();
                    String userlist = bodyReq;

                    L.e("1");
                    L.e("remindid ->" + remindid);
                    L.e("tittle ->" + tittle);
                    L.e("time ->" + time);
                    L.e("weekday ->" + weekday);
                    L.e("userlist ->" + userlist);

                    // Modify checks only the weekdays; filePath and fileTime are sent even when
                    // they are still "" and 0.
                    if (weekday.equals("")) {
                        showToast("请选择重复提醒");
                    } else {
                        showWait("正在保存");
                        request(BabyRemindModRequest.make(session, remindid, tittle, time, weekday, userlist, filePath, fileTime));
                    }
                } else if (remindData.getModelid() != null && !remindData.getModelid().equals("")) {
                    // 模版
                    String modelid = remindData.getModelid();
                    String imei = AppData.getData().getNowBabyImei();
                    String session = AppData.getData().getSession();
                    // The template request passes the modelid and this type instead of a
                    // recording, and checks neither the title nor the recording.
                    String type = "1";
                    String tittle = ((EditText) rootView.findViewById(R.id.mind_to_name)).getText().toString();
                    String time = ((TextView) rootView.findViewById(R.id.mind_to_time)).getText().toString();
                    String weekday = remindData.getWeekReqStr();
                    String userlist = bodyReq;
                    L.e("2");
                    L.e("modelid ->" + modelid);
                    L.e("tittle ->" + tittle);
                    L.e("time ->" + time);
                    L.e("weekday ->" + weekday);
                    L.e("userlist ->" + userlist);

                    if (weekday.equals("")) {
                        showToast("请选择重复提醒");
                    } else {
                        showWait("正在保存");
                        request(BabyRemindSetRequest.make(session, imei, tittle, time, weekday, userlist, modelid, type));
                    }
                } else {
                    // 新增
                    String imei = AppData.getData().getNowBabyImei();
                    String session = AppData.getData().getSession();
                    String tittle = ((EditText) rootView.findViewById(R.id.mind_to_name)).getText().toString();
                    String time = ((TextView) rootView.findViewById(R.id.mind_to_time)).getText().toString();
                    String weekday = remindData.getWeekReqStr();
                    String userlist = bodyReq;
                    L.e("3");
                    L.e("tittle ->" + tittle);
                    L.e("time ->" + time);
                    L.e("weekday ->" + weekday);
                    L.e("userlist ->" + userlist);

                    // A custom reminder needs a title, then a recording, then weekdays, checked in
                    // that order, and only the first missing one is reported.
                    if (tittle.equals("")) {
                        showToast("请输入提醒标题");
                    } else if (filePath.equals("")) {
                        showToast("尚未录音");
                    } else if (weekday.equals("")) {
                        showToast("请选择重复提醒");
                    } else {
                        showWait("正在保存");
                        request(BabyRemindSetRequest.make(session, imei, tittle, time, weekday, userlist, filePath, fileTime));
                    }
                }
            }
        });

        // A known template locks the title to the template's own text and hides the recorder, so
        // recorderButton stays null on this path.
        if (remindData.getModelid() != null && !remindData.getModelid().equals("") && MindData.tittle.containsKey(remindData.getModelid())) {
            rootView.findViewById(R.id.recorder_btn).setVisibility(View.GONE);
            ((EditText) rootView.findViewById(R.id.mind_to_name)).setEnabled(false);
            ((EditText) rootView.findViewById(R.id.mind_to_name)).setText(MindData.tittle.get(remindData.getModelid()));
        } else {
            // Any other mode gets a working recorder whose result reaches onReady.
            recorderButton = (RecorderButton) rootView.findViewById(R.id.recorder_btn);
            recorderButton.setAudioReadyListener(this);

            ((TextView) rootView.findViewById(R.id.play_btn_text)).setText("播放录音");
            // Outside edit mode no clip exists yet, so the play button gets the waiting background
            // until onReady swaps it.
            if (remindData.getRemindid() == null || remindData.getRemindid().equals("")) {
                rootView.findViewById(R.id.play_btn).setBackgroundResource(R.drawable.login_wait_vcode_bg_mikey);
            }
        }

        // Edit mode fills title, time and weekday text from the stored reminder; the other modes
        // keep the layout's defaults.
        if (remindData.getRemindid() != null && !remindData.getRemindid().equals("")) {
            ((EditText) rootView.findViewById(R.id.mind_to_name)).setText(remindData.getTitle());
            ((TextView) rootView.findViewById(R.id.mind_to_time)).setText(remindData.getTime());
            ((TextView) rootView.findViewById(R.id.mind_to_week)).setText(remindData.getWeekString());
        }

        ((TextView) rootView.findViewById(R.id.mind_to_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 24-hour picker that opens at 06:00 each time, whatever the field already shows.
                new TimePickerDialog(
                        getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // Pads hour and minute to two digits, for example hour 7 and
                                // minute 5 give "07:05", and 18 and 30 give "18:30".
                                String time = "";
                                if (hourOfDay < 10) {
                                    time += "0";
                                }
                                time += hourOfDay + ":";
                                if (minute < 10) {
                                    time += "0";
                                }
                                time += minute;
                                ((TextView) rootView.findViewById(R.id.mind_to_time)).setText(time);
                            }
                        }, 6, 0, true
                ).show();
            }
        });

        final String[] weekName = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // Monday to Friday start checked, or in edit mode the reminder's days. The dialog writes
        // toggles straight into this array and Cancel does not undo them, so choices carry over to
        // the next opening.
        final boolean[] weekOn = {true, true, true, true, true, false, false};
        // Day i is checked when the stored weekdays contain i+1 as text, so ["1","3"] checks
        // Monday and Wednesday; with no stored list the Monday-to-Friday defaults stay.
        for (int i = 0; remindData.getWeekday() != null && i < weekOn.length; i++) {
            weekOn[i] = remindData.getWeekday().contains((i + 1) + "");
        }

        ((TextView) rootView.findViewById(R.id.mind_to_week)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("重复提醒")
                        .setMultiChoiceItems(weekName, weekOn, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Turns the checked boxes into 1-based day numbers, for example
                                // Monday and Friday become ["1","5"], and stores them as the new
                                // weekday list.
                                List<String> weekC = new ArrayList<>();
                                for (int i = 0; i < weekOn.length; i++) {
                                    if (weekOn[i]) {
                                        weekC.add((i + 1) + "");
                                    }
                                }
                                remindData.setWeekday(weekC);
                                ((TextView) rootView.findViewById(R.id.mind_to_week)).setText(remindData.getWeekString());
                            }
                        })
                        .setNegativeButton("取消", null).create().show();
            }
        });

        // Display names for the member dialog; bodyOn gets one flag per name.
        final String[] bodyName = AppData.getData().getFamilyListStr();
        // Every member starts unchecked, except in edit mode the reminder's own. Index i here must
        // match index i of getFamilyArray(), which supplies the user id.
        final boolean[] bodyOn = new boolean[bodyName.length];
        // A member starts checked when the stored userlist contains the user id at the same index
        // of the family array.
        for (int i = 0; remindData.getUserlist() != null && i < bodyOn.length; i++) {
            bodyOn[i] = remindData.getUserlist().contains(AppData.getData().getFamilyArray().get(i).getUserid());
        }
        ((TextView) rootView.findViewById(R.id.mind_to_body)).setText("");
        // Builds the visible member text from the stored ids, joined with the "、" separator, for
        // example two ids give "nameA、nameB".
        String userText = "";
        if (remindData.getUserlist() != null) {
            for (int i = 0; i < remindData.getUserlist().size(); i++) {
                if (userText.equals("")) {
                    userText = AppData.getData().getFamilyName(remindData.getUserlist().get(i));
                } else {
                    userText += "、" + AppData.getData().getFamilyName(remindData.getUserlist().get(i));
                }
            }
            // An edit keeps the reminder's members unless the dialog below picks others.
            bodyReq = android.text.TextUtils.join(",", remindData.getUserlist());
            ((TextView) rootView.findViewById(R.id.mind_to_body)).setText(userText);
        }
        ((TextView) rootView.findViewById(R.id.mind_to_body)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("同步成员")
                        .setMultiChoiceItems(bodyName, bodyOn, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The visible names and bodyReq are built in the same loop, so
                                // both list the checked members in dialog order.
                                String bodyText = "";
                                // Rebuilt from scratch on each confirm as comma-separated user
                                // ids, for example "12,34".
                                bodyReq = "";
                                for (int i = 0; i < bodyOn.length; i++) {
                                    if (bodyOn[i]) {
                                        if (bodyText.equals("")) {
                                            bodyText = bodyName[i];
                                        } else {
                                            bodyText += "、" + bodyName[i];
                                        }
                                        if (!bodyReq.equals("")) {
                                            bodyReq += ",";
                                        }
                                        // Takes the id by dialog index from the family array, so
                                        // this relies on both lists keeping the same order.
                                        bodyReq += AppData.getData().getFamilyArray().get(i).getUserid();
                                    }
                                }
                                ((TextView) rootView.findViewById(R.id.mind_to_body)).setText(bodyText);
                            }
                        })
                        .setNegativeButton("取消", null).create().show();
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.play_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e("play " + remindData.getModelid());
                // Playback order: template audio if a modelid exists, then a fresh local
                // recording, then the stored clip of an edited reminder, and otherwise a toast.
                if (remindData.getModelid() != null && !remindData.getModelid().equals("")) {
                    // Looks up a bundled raw resource named after the modelid; getIdentifier
                    // returns 0 when no such resource exists.
                    int audioID = getActivity().getResources().getIdentifier("care_audio_" + remindData.getModelid(), "raw", MyApp.getInstance().getPackageName());
                    // A template without its own clip falls back to the bundled care_audio_1001
                    // sound.
                    if (audioID == 0) {
                        audioID = R.raw.care_audio_1001;
                    }
                    L.e("play " + audioID);
                    AssetFileDescriptor file = getResources().openRawResourceFd(audioID);
                    RecordMediaManager.playSound(getActivity(), file.getFileDescriptor(), file.getStartOffset(), file.getLength(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                } else if (!filePath.equals("")) {
                    // A clip recorded on this screen plays before the server copy, so after
                    // re-recording in edit mode the new take is heard.
                    RecordMediaManager.playSound(getActivity(), filePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                } else if (remindData.getRemindid() != null && !remindData.getRemindid().equals("")) {
                    // Fetches the reminder's stored audio by remindid and plays the returned path
                    // when it succeeds; a failure does nothing.
                    new MessageGeter(getBaseActivity(), new MessageGeter.GetMessageListener() {
                        @Override
                        public void onSussess(String path) {
                            RecordMediaManager.playSound(getActivity(), path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    }, remindData.getRemindid()).getFile();
                } else {
                    showToast("尚未录音");
                }
            }
        });
        return rootView;
    }

    /**
     * Handles BabyRemindSetEvent for the template and custom save paths and always clears the wait
     * dialog first.
     */
    public void onEventMainThread(BabyRemindSetEvent babyRemindSetEvent) {
        hideWait();
        L.e(babyRemindSetEvent.getMsgString());
        // Status 300 shows the server message; 200 swaps in the reminder list; any other status
        // only hides the wait dialog.
        if (babyRemindSetEvent.getStatus() == 300) {
            showToast("保存失败：" + babyRemindSetEvent.getMsgString());
        } else if (babyRemindSetEvent.getStatus() == 200) {
            getBaseActivity().replaceFragmentWith(RemindListFragment.newInstance());
        }
    }

    /**
     * Same handling as the set result, for BabyRemindModEvent from the edit path, except that the
     * message is not logged.
     */
    public void onEventMainThread(BabyRemindModEvent babyRemindModEvent) {
        hideWait();
        if (babyRemindModEvent.getStatus() == 300) {
            showToast("保存失败：" + babyRemindModEvent.getMsgString());
        } else if (babyRemindModEvent.getStatus() == 200) {
            getBaseActivity().replaceFragmentWith(RemindListFragment.newInstance());
        }
    }

    /**
     * Playback goes through the static RecordMediaManager, so sound stops when the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        RecordMediaManager.pause();
        super.onPause();
    }

    /**
     * Continues the playback paused in onPause when the fragment comes back.
     */
    @Override
    public void onResume() {
        RecordMediaManager.resume();
        super.onResume();
    }

    /**
     * Releases the shared player when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        RecordMediaManager.release();
        super.onDestroy();
    }

    /**
     * Called by RecorderButton when a recording is ready; a new take overwrites the previous path
     * and length.
     */
    @Override
    public void onReady(long time, String filePath) {
        this.filePath = filePath;
        // Integer division truncates, so a time of 4500 stores 4.
        this.fileTime = time / 1000;
        // Switches the play button from the waiting background to the playable one now that a
        // local clip exists.
        rootView.findViewById(R.id.play_btn).setBackgroundResource(R.drawable.remind_play_defaudio_btn_bg_mikey);
    }
}
