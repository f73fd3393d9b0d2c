/*
 * Shows and edits the watch's do-not-disturb period, which is an on/off switch plus a start and
 * end time. onCreateView sends BabyMuteGetRequest for the admin baby IMEI, and the
 * BabyMuteGetEvent reply fills the switch and both time labels through updateView. For a user
 * whose admin flag is 1, the switch becomes slideable and the time labels open time pickers. Save
 * then reads the switch and labels back into a BabyMuteSetRequest. Between the fetch and Save, the
 * chosen times are held only as the labels' text.
 */
package com.elmerex.watch.ui.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyMuteGetEvent;
import com.elmerex.watch.network.http.event.BabyMuteSetEvent;
import com.elmerex.watch.network.http.request.BabyMuteGetRequest;
import com.elmerex.watch.network.http.request.BabyMuteSetRequest;
import com.elmerex.watch.ui.custom.SlideSwitch;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabyMuteSetFragment extends BaseFragment {

    public static BabyMuteSetFragment newInstance() {
        Bundle args = new Bundle();
        BabyMuteSetFragment fragment = new BabyMuteSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_baby_mute, container,
                false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("设置手表免打扰");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((SlideSwitch)rootView.findViewById(R.id.onoff_btn)).setSlideable(false);

        // The switch is locked just above. Only an admin (flag 1) unlocks it and gets the Save
        // button and the time pickers.
        if(AppData.getData().getUser().getAdmin()==1){

            ((SlideSwitch)rootView.findViewById(R.id.onoff_btn)).setSlideable(true);

            tittleLayout.setRightButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWait("保存中");
                    String session = AppData.getData().getSession();
                    String imei = AppData.getData().getAdminBabyImei();
                    // Times are sent exactly as the labels show them, so they carry either the
                    // server's strings from updateView or HH:mm text from a picker.
                    String open_time = ((TextView) rootView.findViewById(R.id.open_time)).getText().toString();
                    String close_time = ((TextView) rootView.findViewById(R.id.close_time)).getText().toString();
                    // The switch's isOpen field gives the status: on when it is open, off
                    // otherwise.
                    String status = "on";
                    if(!((SlideSwitch)rootView.findViewById(R.id.onoff_btn)).isOpen){
                        status = "off";
                    }
                    // Every day of the week is sent each time; this screen offers no day
                    // selection.
                    String week = "1,2,3,4,5,6,7";

                    request(BabyMuteSetRequest.make(session,imei,open_time,close_time,status,week));

                }
            });

            rootView.findViewById(R.id.open_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at 06:00 in 24-hour mode each time, not at the time the
                    // label shows.
                    new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Builds zero-padded HH:mm text: hour 6 and minute 5 give 06:05, and
                            // hour 14 and minute 30 give 14:30.
                            String time = "";
                            if(hourOfDay<10){
                                time+="0";
                            }
                            time+=hourOfDay+":";
                            if(minute<10){
                                time+="0";
                            }
                            time+=minute;
                            ((TextView)rootView.findViewById(R.id.open_time)).setText(time);
                        }
                    },6,0, true).show();
                }
            });

            rootView.findViewById(R.id.close_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same picker and formatting as the start time, written to the end-time label
                    // instead.
                    new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            String time = "";
                            if(hourOfDay<10){
                                time+="0";
                            }
                            time+=hourOfDay+":";
                            if(minute<10){
                                time+="0";
                            }
                            time+=minute;
                            ((TextView)rootView.findViewById(R.id.close_time)).setText(time);
                        }
                    },6,0, true).show();
                }
            });

        }

        String session = AppData.getData().getSession();
        String imei = AppData.getData().getAdminBabyImei();

        // The fetch runs for every user. Its reply handler hides the wait indicator that is shown
        // next.
        request(BabyMuteGetRequest.make(session,imei));

        showWait("正在获取");

        return rootView;
    }


    /**
     * Reply to Save. Failure (status 300) keeps the screen open for another try; any other status
     * closes it.
     */
    public void onEventMainThread(BabyMuteSetEvent babyMuteSetEvent){
        if (babyMuteSetEvent.getStatus() == 300) {
            hideWait();
            showToast("保存失败: " + babyMuteSetEvent.getMsgString());
        } else {

            hideWait();
            showToast("保存成功");
            onBackPressed();
        }
    }


    /**
     * Reply to the fetch. On status 300 the screen closes, since there is nothing to show; any
     * other status fills the views.
     */
    public void onEventMainThread(BabyMuteGetEvent babyMuteGetEvent) {
        if (babyMuteGetEvent.getStatus() == 300) {
            hideWait();
            showToast("获取失败: " + babyMuteGetEvent.getMsgString());
            onBackPressed();
        } else {
            hideWait();
            showToast("获取成功");
            updateView(babyMuteGetEvent);
        }
    }

    private void updateView(BabyMuteGetEvent babyMuteGetEvent){
        // Only the exact string on turns the switch on. Any other status, including a different
        // letter case, shows it off.
        if(babyMuteGetEvent.getData().getStatus().equals("on")){
            ((SlideSwitch)rootView.findViewById(R.id.onoff_btn)).setState(true);
        }
        else {
            ((SlideSwitch)rootView.findViewById(R.id.onoff_btn)).setState(false);
        }

        ((TextView)rootView.findViewById(R.id.open_time)).setText(babyMuteGetEvent.getData().getStarttime());
        ((TextView)rootView.findViewById(R.id.close_time)).setText(babyMuteGetEvent.getData().getEndtime());

    }
}
