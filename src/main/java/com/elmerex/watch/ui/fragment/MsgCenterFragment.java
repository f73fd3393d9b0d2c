/*
 * Shows the message list of the currently selected device for one chosen date. On view creation it
 * writes today's date into the date label, requests that date's messages with the stored session
 * and device IMEI, and shows a wait indicator. Tapping the label opens a date picker; the chosen
 * date rewrites the label and sends the same request again. Replies come through
 * onEventMainThread, which hides the indicator and either toasts the error or hands the list to
 * updateView. The label text is also the request's date parameter, so its format is what the
 * server receives.
 */
package com.elmerex.watch.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyMessageCenterEvent;
import com.elmerex.watch.network.http.request.BabyMessageCenterRequest;
import com.elmerex.watch.ui.adapter.MsgCenterAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 消息中心
 */
public class MsgCenterFragment extends BaseFragment {


    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static MsgCenterFragment newInstance() {
        Bundle args = new Bundle();
        MsgCenterFragment fragment = new MsgCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View rootView;
    ListView msg_list;
    TextView time_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_center, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("消息中心");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        msg_list = (ListView) rootView.findViewById(R.id.msg_list);
        // A recreated view gets the adapter of the earlier results (null before the first one).
        msg_list.setAdapter(msgCenterAdapter);
        time_text = (TextView) rootView.findViewById(R.id.time_text);

        // 显示当前日期
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, so the +1 turns index 2 into 3. No part is zero-padded, so
        // the fifth of that month reads as year-3-5, the same format onDateSet produces.
        time_text.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));


        // 默认显示当前日期数据
        request(BabyMessageCenterRequest.make(
                AppData.getData().getSession(),
                AppData.getData().getNowBabyImei(),
                time_text.getText().toString()
        ));
        // Every reply status hides this indicator in onEventMainThread, including statuses other
        // than 200 and 300.
        showWait("正在获取");

        // 选择日期后，到服务器获取选择日期的消息
        time_text.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示日历dialog 获取指定日期信息
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        // The picker always opens at today's date, not at the date shown in the
                        // label.
                        new DatePickerDialog(getBaseActivity(),
                                onDateSetListener, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE)).show();
                    }
                }
        );

        return rootView;
    }


    /**
     * Set as a field initializer, so it exists before the label listener can open a picker. It
     * only runs after onCreateView has assigned time_text.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, hence the +1; the label text is then
            // sent as the request date.
            time_text.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            request(BabyMessageCenterRequest.make(
                    AppData.getData().getSession(),
                    AppData.getData().getNowBabyImei(),
                    time_text.getText().toString()
            ));
            showWait("正在获取");
        }
    };

    /**
     * Stays null until the first status-200 reply and outlives view recreation, since it belongs
     * to the fragment rather than the view.
     */
    MsgCenterAdapter msgCenterAdapter;

    /**
     * The first result creates the adapter and attaches it to the list. Later results replace the
     * adapter's data in place; onCreateView attaches it to each new list.
     */
    public void updateView(List<BabyMessageCenterEvent.DataEntity> newData) {
        if (msgCenterAdapter == null) {
            msgCenterAdapter = new MsgCenterAdapter(getActivity(), newData);
            msg_list.setAdapter(msgCenterAdapter);
        } else {
            msgCenterAdapter.resetData(newData);
        }
    }


    public void onEventMainThread(BabyMessageCenterEvent babyMessageCenterEvent) {
        hideWait();
        // Status 300 is the failure case with a server message. Any status other than 200 or 300
        // only clears the wait indicator.
        if (babyMessageCenterEvent.getStatus() == 300) {
            showToast("获取失败：" + babyMessageCenterEvent.getMsgString());
        } else if (babyMessageCenterEvent.getStatus() == 200) {
            updateView(babyMessageCenterEvent.getData());
        }
    }


}
