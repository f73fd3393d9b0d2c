/*
 * Shows and edits how often the watch reports its location, as one of four minute intervals: 5,
 * 10, 20 or 30. On view creation it fetches the current interval for the admin baby IMEI through
 * request, and the BabyLocateIntervalGetEvent reply drives update. update ticks one of four row
 * images and records the value in nowChoose. Only a user whose admin flag is 1 gets the row click
 * handlers and a Save button; Save sends nowChoose, and the set reply closes the screen on
 * success. A status of 300 in either reply counts as failure, and any other status as success.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyLocateIntervalGetEvent;
import com.elmerex.watch.network.http.event.BabyLocateIntervalSetEvent;
import com.elmerex.watch.network.http.request.BabyLocateIntervalGetRequest;
import com.elmerex.watch.network.http.request.BabyLocateIntervalSetRequest;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabyLocateTimeFragment extends BaseFragment {

    public static BabyLocateTimeFragment newInstance() {
        Bundle args = new Bundle();
        BabyLocateTimeFragment fragment = new BabyLocateTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;

    /**
     * Interval in minutes that Save sends. It starts at 5 and only update changes it, so once the
     * fetch reply or a row tap has gone through update it matches the ticked row.
     */
    int nowChoose = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_baby_locatetime, container,
                false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("定位间隔");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only an admin (flag 1) can edit. For anyone else no Save button or row listeners are
        // set, so the screen just shows the fetched value.
        if(AppData.getData().getUser().getAdmin()==1){
            tittleLayout.setRightButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWait("保存中");
                    // Sends whatever nowChoose holds at tap time, which is 5 if neither the fetch
                    // reply nor a row tap has set it yet.
                    request(BabyLocateIntervalSetRequest.make(AppData.getData().getSession(), AppData.getData().getAdminBabyImei(),
                            nowChoose));
                }
            });

            // The four rows map in order to 5, 10, 20 and 30 minutes. A tap only moves the tick
            // and nowChoose; nothing is sent until Save.
            rootView.findViewById(R.id.lay_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(5);
                }
            });
            rootView.findViewById(R.id.lay_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(10);
                }
            });
            rootView.findViewById(R.id.lay_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(20);
                }
            });
            rootView.findViewById(R.id.lay_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(30);
                }
            });

        }


        // The fetch runs for every user, admin or not, and the wait indicator stays up until one
        // of the event handlers calls hideWait.
        showWait("正在获取");
        request(BabyLocateIntervalGetRequest.make(AppData.getData().getSession(), AppData.getData().getAdminBabyImei()));


        return rootView;
    }

    /**
     * Ticks the row for num by showing its image and hiding the other three, and stores num in
     * nowChoose. Any value other than 5, 10, 20 or 30 falls to default: a server value of 15, say,
     * ticks the first row and sets nowChoose to 5.
     */
    public void update(int num){
        switch (num){
            case 5:
                rootView.findViewById(R.id.img_1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_4).setVisibility(View.GONE);
                nowChoose = 5;
                break;
            case 10:
                rootView.findViewById(R.id.img_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_4).setVisibility(View.GONE);
                nowChoose = 10;
                break;
            case 20:
                rootView.findViewById(R.id.img_3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_4).setVisibility(View.GONE);
                nowChoose = 20;
                break;
            case 30:
                rootView.findViewById(R.id.img_4).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_3).setVisibility(View.GONE);
                nowChoose = 30;
                break;
            default:
                rootView.findViewById(R.id.img_1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_4).setVisibility(View.GONE);
                nowChoose = 5;
                break;
        }
    }

    /**
     * Reply to the fetch. Status 300 is the only failure case: it shows the message and leaves the
     * screen, since there is no value to edit. For any other status the returned minute goes
     * through update.
     */
    public void onEventMainThread(BabyLocateIntervalGetEvent babyLocateIntervalGetEvent) {
        if (babyLocateIntervalGetEvent.getStatus() == 300) {
            hideWait();
            showToast("获取失败: " + babyLocateIntervalGetEvent.getMsgString());
            onBackPressed();
        } else {
            hideWait();
            showToast("获取成功");
            update(babyLocateIntervalGetEvent.getData().getMinute());
        }
    }

    /**
     * Reply to Save. On failure the screen stays open so the choice can be saved again; on success
     * it closes.
     */
    public void onEventMainThread(BabyLocateIntervalSetEvent babyLocateIntervalSetEvent) {
        if (babyLocateIntervalSetEvent.getStatus() == 300) {
            hideWait();
            showToast("保存失败: " + babyLocateIntervalSetEvent.getMsgString());
        } else {
            hideWait();
            showToast("保存成功");
            onBackPressed();
        }
    }
}
