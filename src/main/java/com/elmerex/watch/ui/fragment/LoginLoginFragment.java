/*
 * Logs the user in with phone and password, or automatically with a session already held in
 * AppData when the view is built. Both paths share one Volley RequestListener, which parses the
 * JSON with Gson and stores the location offset, session and user. It then sends the user on:
 * family 0 leads to dialogs about binding state or a choice between a web page and QR scanning,
 * and any other family value stores family data, restarts the MQTT service and opens MainActivity.
 * The other buttons open the registration and forgot-password fragments.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.api.http.request.UserLoginRequest;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.Md5Utils;
import com.elmerex.watch.web.WebViewActivity;

import org.json.JSONObject;

public class LoginLoginFragment extends BaseFragment {
    View rootView;
    /**
     * Shared by the manual and the session login, so both take the same path after a response.
     */
    RequestListener requestListener = new RequestListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showToast("网络连接异常，登录失败");
            hideWait();
        }

        @Override
        public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            L.e("login response received");
            UserLoginResponse loginResponse = gson.fromJson(response.toString(), UserLoginResponse.class);
            // Hidden before the status is checked, so any reply removes the wait indicator;
            // statuses other than 200 and 300 then do nothing else.
            hideWait();
            if (loginResponse.getStatus() == 300) {
                showToast("登录失败：" + loginResponse.getMsgString());
            } else if (loginResponse.getStatus() == 200) {
                // Stored for every 200 response, even when the session is absent and the user is
                // not replaced.
                AppData.getData().setLocate_offset(loginResponse.getData().getLocate_offset());
                if (loginResponse.getData().getSession() != null) {
                    AppData.getData().setSession(loginResponse.getData().getSession());
                    AppData.getData().setUser(new User(loginResponse));
                }
                UserLoginResponse.DataEntity userLoginEntity = loginResponse.getData();
                if (userLoginEntity.getFamily() == 0) {
                    if (userLoginEntity.getAuthresult().size() != 0) {
                        // Only the first authresult entry is checked. "failed" opens the QR scan
                        // fragment, and any other result opens MainActivity after the dialog is
                        // confirmed.
                        if (userLoginEntity.getAuthresult().get(0).getResult().equals("failed")) {
                            String msg = "您的绑定申请被管理员拒绝";
                            new CustomDialog.Builder(getActivity()).setMessage(msg)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getBaseActivity().addFragmentWith(LoginScanQRcodeFragment.newInstance());
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).create().show();
                        } else {
                            String msg = "您的绑定申请已通过";
                            new CustomDialog.Builder(getActivity()).setMessage(msg)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getBaseActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                            dialog.dismiss();
                                            dialog.cancel();
                                            getBaseActivity().finish();
                                        }
                                    }).create().show();
                        }

                    } else {
                        if (userLoginEntity.getAuthing().size() != 0) {
                            // Names the phone of the first pending entry; the dialog only closes
                            // and the user stays here.
                            String msg = "您加入家庭圈的申请管理员（" + userLoginEntity.getAuthing().get(0).getPhone() + "）正在审核中";
                            new CustomDialog.Builder(getActivity()).setMessage(msg)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).create().show();
                        } else {
                            // Tapping an item acts at once: item 0 sets the app's return-to value
                            // to 2, opens WebViewActivity and finishes this activity; item 1 opens
                            // the QR scan fragment. Item 0 is preselected but does nothing until
                            // it is tapped.
                            String[] items = {"手表联网（自助开通联网卡）", "手表已联网（已获得二维码）"};
                            new AlertDialog.Builder(getActivity()).setTitle("请选择")
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0) {
                                                MyApp.getInstance().setReturnTo(2);
                                                getBaseActivity().startActivity(new Intent(getActivity(),
                                                        WebViewActivity.class));
                                                getBaseActivity().finish();
                                                dialog.dismiss();
                                                dialog.cancel();
                                            } else if (which == 1) {

                                                getBaseActivity().addFragmentWith(LoginScanQRcodeFragment.newInstance());
                                                dialog.dismiss();
                                                dialog.cancel();
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", null)

                                    .show();
                        }

                    }
                } else {
                    AppData.getData().setBabys(loginResponse);
                    AppData.getData().setFamilyUsers(loginResponse);
                    AppData.getData().setAuthList(loginResponse.getData().getAuthlist());

                    // Stopping and then starting with the same intent restarts the MQTT service
                    // with the topic read from AppData after the family data above was stored.
                    Intent intent = new Intent(MyApp.getInstance(), MqttService.class);
                    intent.putExtra("topic", AppData.getData().getTopic());
                    MyApp.getInstance().stopService(intent);
                    L.e("topic" + AppData.getData().getTopic());
                    MyApp.getInstance().startService(intent);
                    // If the fragment has been detached when the reply arrives, getActivity() can
                    // be null. The exception is caught so the stored login data stays but no
                    // screen change happens.
                    try {
                        getBaseActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        getBaseActivity().finish();
                    } catch (NullPointerException np) {

                    }

                }

            }
        }

    };

    public static LoginLoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginLoginFragment fragment = new LoginLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_login, container, false);
        TittleLayout layout = (TittleLayout) rootView.findViewById(R.id.tittle);

        // Clears the stored baby list each time the view is built, before any login reply fills it
        // again.
        AppData.getData().clearbabyArray();

        rootView.findViewById(R.id.login_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((EditText) rootView.findViewById(R.id.login_phone_edit)).getText().toString();
                String passwd = ((EditText) rootView.findViewById(R.id.login_passwd_edit)).getText().toString();
                if (phone.equals("")) {
                    showToast("请填写电话号码后提交");
                } else if (passwd.equals("")) {
                    showToast("请填写密码后提交");
                } else {
                    // Empty fields are checked first. clickFast(1000) returning true then drops
                    // the tap, so no wait indicator or request is made.
                    passwd = Md5Utils.encode(passwd);
                    if (clickFast(1000))
                        return;
                    showWait("正在登录");
                    int is_encrypt = 1;
                    request(UserLoginRequest.make(phone, passwd, requestListener, is_encrypt));
                }
            }
        });
        rootView.findViewById(R.id.login_regist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation buttons use a longer 1500 ms window, so a double tap does not add
                // the same fragment twice.
                if (clickFast(1500))
                    return;
                getBaseActivity().addFragmentWith(LoginRegistFragment.newInstance());
            }
        });
        rootView.findViewById(R.id.login_forgot_passwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFast(1500))
                    return;
                getBaseActivity().addFragmentWith(LoginForgotPasswdFragment.newInstance());
            }
        });
        // Any non-empty stored session starts an automatic login with the session-only request,
        // sharing requestListener with the manual path.
        if (!AppData.getData().getSession().equals("")) {
            request(UserLoginRequest.make(AppData.getData().getSession(), requestListener));
            showWait("正在登录");
        }

        return rootView;
    }
}
