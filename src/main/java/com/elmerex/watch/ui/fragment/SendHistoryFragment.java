/*
 * Shows the current baby's send history in a list, loaded once when the view is built.
 * onCreateView shows a wait message and sends SendHistoryRequest with page 0 and a page size of
 * 20. onEventMainThread receives the SendHistoryEvent and fills the list. The adapter is created
 * on the first successful result and reused after that.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.SendHistoryEvent;
import com.elmerex.watch.network.http.request.SendHistoryRequest;
import com.elmerex.watch.ui.adapter.SendHistoryAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class SendHistoryFragment extends BaseFragment {
    View rootView;
    ListView history_list;
    private SendHistoryAdapter mSendHistoryAdapter;
    /**
     * Sent as decimal strings, so the defaults request page "0" with "20" entries; nothing in this
     * class changes them.
     */
    int page = 0;
    int num = 20;

    public static SendHistoryFragment newInstance() {
        Bundle args = new Bundle();
        SendHistoryFragment fragment = new SendHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_history,
                container, false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("发送历史记录");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        history_list = (ListView) rootView.findViewById(R.id.history_list);

        showWait("正在加载数据");

        request(SendHistoryRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "", page + "", num + ""));


        return rootView;
    }


    public void onEventMainThread(SendHistoryEvent sendHistoryEvent) {
        // Only statuses 300 and 200 are handled; any other status does nothing here, leaving the
        // wait message and the list as they were.
        if (sendHistoryEvent.getStatus() == 300) {
            showToast("刷新失败" + sendHistoryEvent.getMsgString());
            hideWait();
        } else if (sendHistoryEvent.getStatus() == 200) {
            hideWait();
            // Because the adapter is created lazily, the list has no adapter until the first
            // status 200 result; later results go to the same adapter through resetData.
            if (mSendHistoryAdapter == null) {
                mSendHistoryAdapter = new SendHistoryAdapter(getActivity());
                history_list.setAdapter(mSendHistoryAdapter);
            }
            mSendHistoryAdapter.resetData(sendHistoryEvent);
        }
    }
}
