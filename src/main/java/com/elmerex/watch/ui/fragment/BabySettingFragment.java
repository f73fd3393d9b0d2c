/*
 * Builds the watch settings screen for the admin baby: a header with the baby's portrait, name,
 * phone and bind time, rows that open sub-setting fragments, and, for admin users only,
 * delete-baby and firmware-update rows. Firmware updating is a chain: the update row sends a
 * SoftwareUpdateRequest, the SoftwareUpdateEvent reply may start downloadFOTA, the downloaded
 * bytes go to the watch through CentralService, and SendEvent events drive the wait dialog and
 * toasts. The header fields live in rootView, which onCreateView fills first and the
 * BabyChangeEvent handler refills later.
 */
package com.elmerex.watch.ui.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.data.mbean.Baby;
import com.elmerex.watch.network.http.event.FamilyDelBabyEvent;
import com.elmerex.watch.network.http.event.SoftwareUpdateEvent;
import com.elmerex.watch.network.http.request.FamilyDelBabyRequest;
import com.elmerex.watch.network.http.request.SoftwareUpdateRequest;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.event.BabyChangeEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

public class BabySettingFragment extends BaseFragment {

    /**
     * Inflated once in onCreateView and reused by the BabyChangeEvent handler, so that handler
     * depends on onCreateView having run.
     */
    View rootView;

    public static BabySettingFragment newInstance() {
        Bundle args = new Bundle();

        BabySettingFragment fragment = new BabySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baby_setting, container, false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("手表设置");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Captured once for the header and for the delete request, so a later change of admin baby
        // does not change which IMEI the delete dialog sends.
        final Baby baby = AppData.getData().getAdminBaby();

        rootView.findViewById(R.id.admin_mute_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(BabyMuteSetFragment.newInstance());
            }
        });

        rootView.findViewById(R.id.admin_shutdown_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(BabyRegularSetFragment.newInstance());
            }
        });

        rootView.findViewById(R.id.admin_locate_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(BabyLocateTimeFragment.newInstance());
            }
        });

        // Only a user whose admin flag is exactly 1 sees the delete and firmware rows; for any
        // other value both are set to GONE so they take no space.
        if (AppData.getData().getUser().getAdmin() == 1) {
            rootView.findViewById(R.id.admin_delbaby).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.admin_delbaby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CustomDialog.Builder(getActivity()).setMessage("是否删除宝贝，删除后将解散家庭圈")
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    })
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Sends the IMEI of the baby captured when the view
                                            // was built; the outcome arrives as a
                                            // FamilyDelBabyEvent handled below.
                                            request(FamilyDelBabyRequest.make(
                                                    AppData.getData().getSession(),
                                                    baby.getImei()));
                                            dialog.dismiss();
                                            dialog.cancel();
                                            // The wait dialog stays up until the
                                            // FamilyDelBabyEvent handler calls hideWait.
                                            showWait("正在删除");
                                        }
                                    }).create().show();
                }
            });

            rootView.findViewById(R.id.admin_device_fota).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.admin_device_fota).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWait("正在检查更新");
                    // Unlike the delete request, this reads the admin baby's IMEI at click time;
                    // the reply is a SoftwareUpdateEvent.
                    request(SoftwareUpdateRequest.make(AppData.getData().getSession(), AppData.getData().getAdminBabyImei()));
                }
            });


        } else {
            rootView.findViewById(R.id.admin_device_fota).setVisibility(View.GONE);
            rootView.findViewById(R.id.admin_delbaby).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.admin_family_set).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(FamilyAdminFragment.newInstance());
            }
        });

        rootView.findViewById(R.id.linearInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(BabyInfoFragment.newInstance());
            }
        });

        rootView.findViewById(R.id.admin_home_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(BabySetWhiteListFragment.newInstance());
            }
        });

        // The default portrait icon is used both while loading and on error, and the URL is the
        // server path joined with the baby's portrait path.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                (ImageView) rootView.findViewById(R.id.baby_gravatar),
                R.mipmap.login_def_gravatar_icon_mikey,
                R.mipmap.login_def_gravatar_icon_mikey);
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + baby.getPortrait(),
                listener);


        TextView info_name = (TextView) rootView.findViewById(R.id.admin_baby_name);
        info_name.setText(baby.getName());

        TextView admin_baby_phone = (TextView) rootView.findViewById(R.id.admin_baby_phone);
        admin_baby_phone.setText("电话号码：" + baby.getPhone());

        TextView admin_baby_time = (TextView) rootView.findViewById(R.id.admin_baby_time);
        admin_baby_time.setText("绑定时间：" + baby.getAddtime());

        return rootView;
    }

    /**
     * Called by EventBus on the main thread; status 300 shows the server message and 200 sends the
     * user to LoginActivity and finishes the host activity, so no screen of the old family stays
     * open. Any other status only hides the wait dialog.
     */
    public void onEventMainThread(FamilyDelBabyEvent familyDelBabyEvent) {
        hideWait();
        if (familyDelBabyEvent.getStatus() == 300) {
            showToast("删除宝贝失败：" + familyDelBabyEvent.getMsgString());
        } else if (familyDelBabyEvent.getStatus() == 200) {
            showToast("删除成功");
            startActivity(new Intent(getBaseActivity(), LoginActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Status 300 ends the check with a toast, whose text depends on the message code; status 200
     * announces new firmware and starts the download only when the battery allows it. Other
     * statuses just hide the wait dialog.
     */
    public void onEventMainThread(SoftwareUpdateEvent softwareUpdateEvent) {
        hideWait();
        if (softwareUpdateEvent.getStatus() == 300) {
            // 10083：固件已是最新版
            if (softwareUpdateEvent.getMsg().equals("10083")) {
                showToast("您的手表已是最新版固件");
                hideWait();
            } else {
                showToast("检查更新失败：" + softwareUpdateEvent.getMsgString());
            }
        } else if (softwareUpdateEvent.getStatus() == 200) {
            showToast("有新版本的固件");
            // A voltage below 50.0, such as 49.9, blocks the download with a low-battery toast;
            // 50.0 or more goes on to downloadFOTA with the URL from the reply.
            if (AppData.getData().getAdminBaby().getVoltage() < 50.0) {
                showToast("手表电量过低，请充电后再升级。");
            } else {
                downloadFOTA(softwareUpdateEvent.getData().getUrl());
            }
        }
    }

    /**
     * Turns every SendEvent into UI feedback, including the failures posted by downloadFOTA
     * itself, so start and progress keep the wait dialog up while failure and finish close it with
     * a toast.
     */
    public void onEventMainThread(SendEvent sendEvent) {
        switch (sendEvent.type) {
            case SendEvent.SHOW_TOAST:
                showToast(sendEvent.reason);
                break;
            case SendEvent.SEND_START:
                showWait("正在发送");
                break;
            case SendEvent.SEND_FAILD:
                hideWait();
                showToast("发送失败：" + sendEvent.reason);
                break;
            case SendEvent.SEND_FINISH:
                hideWait();
                showToast("发送完成");
                break;
            case SendEvent.SEND_ING:
                // The percent is truncated by the int cast, so 3 of 8 gives 37.5 and shows
                // 37%(3/8); a zero total makes the double division give NaN or Infinity, which the
                // cast turns into 0 or Integer.MAX_VALUE.
                showWait("发送进度" + (int) (sendEvent.progress * 100.0 / sendEvent.progress_all) + "%(" + sendEvent.progress + "/" + sendEvent.progress_all + ")");
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds the same header fields as onCreateView, reading the admin baby again so a changed
     * portrait, name, phone or bind time shows without rebuilding the view.
     */
    public void onEventMainThread(BabyChangeEvent babyChangeEvent) {
        final Baby baby = AppData.getData().getAdminBaby();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                (ImageView) rootView.findViewById(R.id.baby_gravatar),
                R.mipmap.login_def_gravatar_icon_mikey,
                R.mipmap.login_def_gravatar_icon_mikey);
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + baby.getPortrait(), listener);

        TextView info_name = (TextView) rootView.findViewById(R.id.admin_baby_name);
        info_name.setText(baby.getName());

        TextView admin_baby_phone = (TextView) rootView.findViewById(R.id.admin_baby_phone);
        admin_baby_phone.setText("电话号码：" + baby.getPhone());

        TextView admin_baby_time = (TextView) rootView.findViewById(R.id.admin_baby_time);
        admin_baby_time.setText("绑定时间：" + baby.getAddtime());
    }

    /**
     * Downloads the firmware file from the server path plus updateUrl and, on success, wraps the
     * bytes in a SendFile of type FOTA and sends it to the admin baby's Bluetooth MAC address.
     */
    public void downloadFOTA(String updateUrl) {
        showWait("正在下载固件");
        FileGeter fileGeter = new FileGeter(getBaseActivity(), new FileGeter.GetFileListener() {
            @Override
            public void onSussess(byte[] data) {
                L.e("fileGeter onSussess");
                // The dialog update is posted to the UI thread so it works whatever thread
                // FileGeter uses for this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWait("下载完成，正在发送至手表");
                    }
                });
                final SendFile sendFile = new SendFile(data);
                sendFile.setType(SendFile.TYPE_FOTA);
                // The MAC is read at download-finish time, so it follows the current admin baby
                // rather than the one shown when the download began.
                String mac = AppData.getData().getAdminBaby().getBluetoothMac();
                // 蓝牙已连接
                if (CentralService.getInstance().getConnectState(mac) == BluetoothProfile.STATE_CONNECTED) {
                    CentralService.getInstance().sendFile(sendFile, mac);
                } else {
                    hideWait();
                    // A watch that is not connected gets no file; the failure is posted as a
                    // SendEvent so the SendEvent handler shows the reason.
                    EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("手表尚未连接"));
                }
            }

            @Override
            public void onFail(String reason) {
                hideWait();
                // Download failures take the same SendEvent route, prefixing FileGeter's reason.
                EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("文件获取失败: " + reason));
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is a truncated percent, for example 512 of 2048 bytes gives 25; a
                // totalSize of 0 makes the double division give NaN or Infinity before the cast.
                final int count = (int) (bytesWritten * 1.0 / totalSize * 100.0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWait("下载进度：" + count + "%");
                    }
                });
            }
        });
        fileGeter.getFile(HttpConfig.getHttpPath() + updateUrl);
    }
}
