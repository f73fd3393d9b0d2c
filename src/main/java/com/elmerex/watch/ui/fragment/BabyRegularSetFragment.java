/*
 * Shows and edits the watch's scheduled power-on and power-off, each made of a time, an on/off
 * switch and a set of weekdays. The fetched BabyRegularGetEvent data replaces regularData, which
 * holds the weekdays; the times and switch states are kept only in the views. For an admin (flag
 * 1), the time labels open pickers, and the weekday labels open multi-choice dialogs whose OK
 * button writes the ticked days into regularData. Save combines the views with regularData's
 * weekday strings into a BabyRegularSetRequest, and it is blocked when either weekday string is
 * empty. Status 300 in any reply counts as failure.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyRegularGetEvent;
import com.elmerex.watch.network.http.event.BabyRegularSetEvent;
import com.elmerex.watch.network.http.request.BabyRegularGetRequest;
import com.elmerex.watch.network.http.request.BabyRegularSetRequest;
import com.elmerex.watch.ui.custom.SlideSwitch;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BabyRegularSetFragment extends BaseFragment {

    public static BabyRegularSetFragment newInstance() {
        Bundle args = new Bundle();
        BabyRegularSetFragment fragment = new BabyRegularSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;

    /**
     * Weekday lists for both schedules. It starts as an empty DataEntity from onCreate and is
     * replaced wholesale by the fetch reply; after that, only the week dialogs' OK buttons change
     * it. Save reads its weekdays from here, not from weekOn or weekOff.
     */
    BabyRegularGetEvent.DataEntity regularData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the week dialogs and Save an object to read if they run before the fetch reply
        // arrives.
        regularData = new BabyRegularGetEvent.DataEntity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_baby_regular, container,
                false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("设置手表关机");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((SlideSwitch)rootView.findViewById(R.id.remote_on)).setSlideable(false);
        ((SlideSwitch)rootView.findViewById(R.id.remote_off)).setSlideable(false);

        // Dialog labels, Monday first. Index i stands for weekday string i+1, so 周一 is 1 and 周日 is
        // 7.
        final String[] weekName = {"周一","周二","周三","周四","周五","周六","周日"};
        // These arrays are the dialogs' checked state, and the multi-choice dialog updates them in
        // place as items are toggled. They start as Monday to Friday and are filled from
        // regularData's weekdays, once it has them, each time a dialog opens, so after Cancel the
        // dialog shows the stored days again.
        final boolean[] weekOn = {true,true,true,true,true,false,false};
        final boolean[] weekOff = {true,true,true,true,true,false,false};



        // Both switches start locked. Only an admin (flag 1) unlocks them and gets Save, the time
        // pickers and the week dialogs.
        if(AppData.getData().getUser().getAdmin()==1){
            ((SlideSwitch)rootView.findViewById(R.id.remote_on)).setSlideable(true);
            ((SlideSwitch)rootView.findViewById(R.id.remote_off)).setSlideable(true);

            tittleLayout.setRightButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String session = AppData.getData().getSession();
                    String imei = AppData.getData().getAdminBabyImei();

                    // Times are read from the labels, so they hold either the fetched strings or a
                    // picker's HH:mm text.
                    String on_time = ((TextView) rootView.findViewById(R.id.remote_on_time)).getText().toString();
                    String on_status = "on";
                    // Each switch maps to on when isOpen is set, and to off otherwise.
                    if(!((SlideSwitch)rootView.findViewById(R.id.remote_on)).isOpen){
                        on_status = "off";
                    }
                    // Weekdays come from regularData, so days ticked in a dialog count only after
                    // that dialog's OK button was pressed.
                    String on_weekday = regularData.getRegularon().getWeekReqStr();



                    String off_time = ((TextView) rootView.findViewById(R.id.remote_off_time)).getText().toString();
                    String off_status = "on";
                    if(!((SlideSwitch)rootView.findViewById(R.id.remote_off)).isOpen){
                        off_status = "off";
                    }
                    String off_weekday = regularData.getRegularoff().getWeekReqStr();

                    // Power-off days are checked first, so when both are empty only the power-off
                    // message shows. Either empty string stops the save before any wait indicator
                    // or request.
                    if(off_weekday.equals("")){
                        showToast("请选择关机星期");
                    }
                    else if(on_weekday.equals("")){
                        showToast("请选择开机星期");
                    }
                    else {
                        // The wait indicator is shown only here, when the request actually goes
                        // out.
                        showWait("保存中");
                        request(BabyRegularSetRequest.make(session,imei,on_time,on_status,on_weekday,off_time,off_status,off_weekday));
                    }
                }
            });


            rootView.findViewById(R.id.remote_off_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at 06:00 in 24-hour mode whatever the label shows. It
                    // writes zero-padded HH:mm, so hour 7 and minute 5 give 07:05.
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
                            ((TextView)rootView.findViewById(R.id.remote_off_time)).setText(time);
                        }
                    },6,0, true).show();
                }
            });

            rootView.findViewById(R.id.remote_on_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same picker and format as the power-off time, written to the power-on label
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
                            ((TextView)rootView.findViewById(R.id.remote_on_time)).setText(time);
                        }
                    },6,0, true).show();
                }
            });


            ((TextView)rootView.findViewById(R.id.remote_on_week)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the stored list is null, the loop stops at once and the ticks keep
                    // their previous state, such as the Monday-to-Friday start. Membership is
                    // tested on strings, so day 3 is ticked only if the list holds "3".
                    List<String> days = regularData.getRegularon().getWeekday();
                    for (int i = 0; days != null && i < weekOn.length; i++) {
                        weekOn[i] = days.contains((i + 1) + "");
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("定时开机")
                            .setMultiChoiceItems(weekName, weekOn, new DialogInterface.OnMultiChoiceClickListener() {
                                // Nothing needs doing per tap, because the OK button reads the
                                // ticks from weekOn.
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {


                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Turns the ticks back into weekday strings. With Monday and
                                    // Wednesday ticked, weekC is ["1", "3"]; with none ticked, it
                                    // is empty.
                                    List<String> weekC = new ArrayList<>();
                                    for(int i=0;i<weekOn.length;i++){
                                        if(weekOn[i]){
                                            weekC.add((i+1)+"");
                                        }
                                    }
                                    // Replaces the stored list and redraws the label from it.
                                    // Cancel skips this step and leaves regularData unchanged.
                                    regularData.getRegularon().setWeekday(weekC);
                                    ((TextView)rootView.findViewById(R.id.remote_on_week)).setText(regularData.getRegularon().getWeekString());
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create()
                            .show();
                }
            });
            ((TextView)rootView.findViewById(R.id.remote_off_week)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same reload as the power-on dialog, applied to the power-off days and
                    // weekOff.
                    List<String> days = regularData.getRegularoff().getWeekday();
                    for (int i = 0; days != null && i < weekOff.length; i++) {
                        weekOff[i] = days.contains((i + 1) + "");
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("定时关机")
                            .setMultiChoiceItems(weekName, weekOff, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {


                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Index i becomes day string i+1, as for power-on: ticking
                                    // Saturday and Sunday gives ["6", "7"].
                                    List<String> weekC = new ArrayList<>();
                                    for(int i=0;i<weekOff.length;i++){
                                        if(weekOff[i]){
                                            weekC.add((i+1)+"");
                                        }
                                    }
                                    regularData.getRegularoff().setWeekday(weekC);
                                    ((TextView)rootView.findViewById(R.id.remote_off_week)).setText(regularData.getRegularoff().getWeekString());
                                }
                            })
                            .setNegativeButton("取消",null)
                            .create()
                            .show();
                }
            });





        }

        // The fetch runs for every user, admin or not, and the reply handler hides this indicator.
        showWait("获取数据");


        request(BabyRegularGetRequest.make(AppData.getData().getSession(), AppData.getData().getAdminBabyImei()));




        return rootView;
    }


    /**
     * Reply to the fetch. Status 300 shows the message and leaves the screen. Otherwise
     * regularData must be replaced before updateView runs, because updateView reads the week
     * labels from regularData while it takes the times and statuses from the event.
     */
    public void onEventMainThread(BabyRegularGetEvent babyRegularGetEvent) {
        if (babyRegularGetEvent.getStatus() == 300) {
            hideWait();
            showToast("获取失败: " + babyRegularGetEvent.getMsgString());
            onBackPressed();
        } else {

            hideWait();
            showToast("获取成功");
            regularData = babyRegularGetEvent.getData();
            updateView(babyRegularGetEvent);
        }
    }

    /**
     * Reply to Save. Failure keeps the screen open for another try; success closes it.
     */
    public void onEventMainThread(BabyRegularSetEvent babyRegularSetEvent){
        if (babyRegularSetEvent.getStatus() == 300) {
            hideWait();
            showToast("保存失败: " + babyRegularSetEvent.getMsgString());
        } else {

            hideWait();
            showToast("保存成功");
            onBackPressed();
        }
    }

    /**
     * Copies both times as given, sets each switch on only for the exact status on, and draws both
     * week labels from regularData.
     */
    private void updateView(BabyRegularGetEvent babyRegularGetEvent){
        ((TextView)rootView.findViewById(R.id.remote_off_time)).setText(babyRegularGetEvent.getData().getRegularoff().getTime());
        ((TextView)rootView.findViewById(R.id.remote_on_time)).setText(babyRegularGetEvent.getData().getRegularon().getTime());

        if(babyRegularGetEvent.getData().getRegularoff().getStatus().equals("on")){
            ((SlideSwitch)rootView.findViewById(R.id.remote_off)).setState(true);
        }
        else {
            ((SlideSwitch)rootView.findViewById(R.id.remote_off)).setState(false);
        }

        if(babyRegularGetEvent.getData().getRegularon().getStatus().equals("on")){
            ((SlideSwitch)rootView.findViewById(R.id.remote_on)).setState(true);
        }
        else {
            ((SlideSwitch)rootView.findViewById(R.id.remote_on)).setState(false);
        }

        ((TextView)rootView.findViewById(R.id.remote_on_week)).setText(regularData.getRegularon().getWeekString());
        ((TextView)rootView.findViewById(R.id.remote_off_week)).setText(regularData.getRegularoff().getWeekString());

    }
}
