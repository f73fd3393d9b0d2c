/*
 * Shows read-only hardware details for the currently selected watch. onCreateView inflates the
 * layout, shows a wait indicator and sends a HardwareRequest for the session and the watch IMEI.
 * The reply arrives at onEventMainThread(HardwareEvent), which hides the wait and either shows a
 * failure toast or copies eight fields of the reply into the text views. A new request is sent
 * each time the view is created.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.HardwareEvent;
import com.elmerex.watch.network.http.request.HardwareRequest;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabySetDeviceInfoFragment extends BaseFragment {
    View rootView;

    public static BabySetDeviceInfoFragment newInstance() {
        Bundle args = new Bundle();
        BabySetDeviceInfoFragment fragment = new BabySetDeviceInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppData.getData().getAdminBaby();
        rootView = inflater.inflate(R.layout.fragment_device_info, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("硬件信息");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        showWait("正在查询硬件");
        // rootView is assigned before the request is sent, so the asynchronous reply handler can
        // always look up the text views through it.
        request(HardwareRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei()));
        return rootView;
    }

    public void onEventMainThread(HardwareEvent hardwareEvent) {
        hideWait();
        // Status 300 means failure. Any other status reads getData() and writes one field into
        // each text view, looked up by id: model, time, voltage, standby, screen, size, waterproof
        // rating and drop rating.
        if (hardwareEvent.getStatus() == 300) {
            showToast("查询硬件失败: " + hardwareEvent.getMsgString());
        } else {
            ((TextView) rootView.findViewById(R.id.txtXinghao)).setText(hardwareEvent.getData().getModel());
            ((TextView) rootView.findViewById(R.id.txtTime)).setText(hardwareEvent.getData().getTime());
            ((TextView) rootView.findViewById(R.id.txtBattery)).setText(hardwareEvent.getData().getVoltage());
            ((TextView) rootView.findViewById(R.id.txtStandby)).setText(hardwareEvent.getData().getStandby());
            ((TextView) rootView.findViewById(R.id.txtScreen)).setText(hardwareEvent.getData().getScreen());
            ((TextView) rootView.findViewById(R.id.txtSize)).setText(hardwareEvent.getData().getSize());
            ((TextView) rootView.findViewById(R.id.txtWater)).setText(hardwareEvent.getData().getWaterproof());
            ((TextView) rootView.findViewById(R.id.txtDrop)).setText(hardwareEvent.getData().getDrop());
        }
    }

}
