/*
 * The scan result is split into imei and authcode, which stay in fields for the later lookup and
 * bind steps. Each step sends a request and waits: a BabyLookupEvent opens the relation dialog,
 * and a FamilyAddBabyEvent either starts a session login or reports the result. The
 * onEventMainThread methods are EventBus handlers run on the main thread. The login reply comes
 * back through requestListener instead.
 */
package com.elmerex.watch.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.api.http.request.UserLoginRequest;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.BabyLookupEvent;
import com.elmerex.watch.network.http.event.FamilyAddBabyEvent;
import com.elmerex.watch.network.http.request.BabyLookupRequest;
import com.elmerex.watch.network.http.request.FamilyAddBabyRequest;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.CustomRelateDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

import org.json.JSONObject;

/**
 * Binds a watch by the QR code on it. A scanner app reads the code (zxing's SCAN intent, text in
 * extra "SCAN_RESULT"); the text is "imei,authcode". The watch is looked up, the user picks a
 * relation, and the watch is added: a watch without a family gets a new family with this user as
 * admin (200), then the user logs in again by session and goes to MainActivity; for a watch that
 * has a family the server sends a join request to its admin (300 with msg 20003), which is shown.
 */
public class LoginScanQRcodeFragment extends BaseFragment {
    /**
     * This is matched in onActivityResult, so results from other requests are ignored.
     */
    private static final int REQUEST_SCAN = 1;
    View rootView;
    /**
     * Set in onActivityResult and read when a relation is tapped.
     */
    String imei;
    String authcode;
    /**
     * Kept in a field so the item listener can dismiss the dialog it belongs to. It is assigned
     * before show, so it is set by the time a tap arrives.
     */
    private CustomRelateDialog rdialog;

    RequestListener requestListener = new RequestListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any network failure ends up here.
            showToast("网络连接异常，登录失败");
            hideWait();
        }

        @Override
        public void onResponse(JSONObject response) {
            UserLoginResponse loginResponse = new Gson().fromJson(response.toString(), UserLoginResponse.class);
            hideWait();
            // Any status other than 300 or 200 only hides the wait indicator.
            if (loginResponse.getStatus() == 300) {
                showToast("登录失败：" + loginResponse.getMsgString());
            } else if (loginResponse.getStatus() == 200) {
                AppData.getData().setLocate_offset(loginResponse.getData().getLocate_offset());
                AppData.getData().setSession(loginResponse.getData().getSession());
                AppData.getData().setUser(new User(loginResponse));
                AppData.getData().setBabys(loginResponse);
                AppData.getData().setFamilyUsers(loginResponse);
                AppData.getData().setAuthList(loginResponse.getData().getAuthlist());

                // The MQTT service is stopped and started again so it runs with the topic read
                // here. That topic is read only after the AppData updates above.
                Intent intent = new Intent(MyApp.getInstance(), MqttService.class);
                intent.putExtra("topic", AppData.getData().getTopic());
                MyApp.getInstance().stopService(intent);
                MyApp.getInstance().startService(intent);
                // From the watch admin screen a MainActivity is already below: it is replaced by a
                // fresh one showing the new watch.
                getBaseActivity().startActivity(new Intent(getActivity(), MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Finishing the host activity takes the scan screen off the back stack.
                getBaseActivity().finish();
            }
        }
    };

    public static LoginScanQRcodeFragment newInstance() {
        Bundle args = new Bundle();
        LoginScanQRcodeFragment fragment = new LoginScanQRcodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_scan_qrcode, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("扫描二维码");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.scan_qrcode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without an app that handles the zxing SCAN action, startActivityForResult
                    // throws ActivityNotFoundException, which is caught below.
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
                } catch (ActivityNotFoundException e) {
                    showToast("请先安装二维码扫描应用");
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code does nothing.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("SCAN_RESULT");
            ((TextView) rootView.findViewById(R.id.scan_qrcode_text)).setText(code);
            // "123,abc" gives imei "123" and authcode "abc". Text without a comma is taken whole
            // as the imei with an empty authcode, and parts after the second are ignored.
            String[] parts = code.split(",");
            imei = parts[0];
            authcode = parts.length > 1 ? parts[1] : "";
            showWait("正在查找手表");
            request(BabyLookupRequest.make(AppData.getData().getSession(), imei));
        }
    }

    public void onEventMainThread(BabyLookupEvent babyLookupEvent) {
        hideWait();
        // Any other status shows the server's message and stops the flow.
        if (babyLookupEvent.getStatus() == 200) {
            showRelateDialog();
        } else {
            showToast("查找手表失败：" + babyLookupEvent.getMsgString());
        }
    }

    /**
     * The relation sent is the text of the tapped choice.
     */
    public void showRelateDialog() {
        CustomRelateDialog.Builder db = new CustomRelateDialog.Builder(getBaseActivity());
        db.setTitle("选择与宝贝的关系");
        db.setlistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rdialog.dismiss();
                showWait("正在绑定");
                // The text of the tapped view is used as the relation, so every choice in the
                // dialog must be a TextView.
                request(FamilyAddBabyRequest.make(AppData.getData().getSession(), imei, authcode,
                        ((TextView) v).getText().toString(), null, null));
            }
        });
        // rdialog is assigned before show so the listener above can dismiss it.
        rdialog = db.create();
        rdialog.show();
    }

    public void onEventMainThread(FamilyAddBabyEvent familyAddBabyEvent) {
        hideWait();
        // 200 is checked first. The session is unchanged, so logging in again by session loads the
        // newly bound watch.
        if (familyAddBabyEvent.getStatus() == 200) {
            showWait("绑定成功，正在登录");
            request(UserLoginRequest.make(AppData.getData().getSession(), requestListener));
        } else if ("20003".equals(familyAddBabyEvent.getMsg())) {
            new CustomDialog.Builder(getActivity()).setMessage("绑定申请已发送，" + familyAddBabyEvent.getMsgString())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CustomDialog buttons never dismiss on their own, so the listener
                            // dismisses the dialog before going back.
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }).create().show();
        } else {
            // Any other result shows the server's message.
            showToast("绑定失败：" + familyAddBabyEvent.getMsgString());
        }
    }
}
