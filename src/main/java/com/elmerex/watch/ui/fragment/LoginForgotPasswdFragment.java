/*
 * Resets a forgotten password and then logs the user straight in with the new one. The submit
 * listener checks the phone, new password and verification code, MD5-encodes the password into the
 * passwd field and sends a reset request. A 200 reset event reuses phone and passwd to send a
 * login request, and the login response sends the user on according to family and binding state.
 * The code button requests a verification code; on success its send time goes into AppData, and
 * count() starts a thread whose UpdateVcodeEvent ticks let update() show a 60-second countdown on
 * the button. Request results and ticks arrive through the onEventMainThread handlers.
 */
package com.elmerex.watch.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elmerex.watch.R;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.ErrorEvent;
import com.elmerex.watch.network.http.event.UserForgetPasswordEvent;
import com.elmerex.watch.network.http.event.UserVerifycodeEvent;
import com.elmerex.watch.network.http.request.UserForgetPasswordRequest;
import com.elmerex.watch.network.http.request.UserLoginRequest;
import com.elmerex.watch.network.http.request.UserVerifycodeRequest;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.Md5Utils;

import de.greenrobot.event.EventBus;

public class LoginForgotPasswdFragment extends BaseFragment {
    View rootView;

    /**
     * Kept as fields because the reset-success handler sends its login request with them; after a
     * valid submit, passwd holds the MD5-encoded form, not the typed text.
     */
    String phone;
    String passwd;

    public static LoginForgotPasswdFragment newInstance() {
        Bundle args = new Bundle();
        LoginForgotPasswdFragment fragment = new LoginForgotPasswdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_forgotpasswd, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText(getString(R.string.login_tittle_forgot_passwd));
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.login_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the phone field, unlike the code-button listener, which only reads the
                // phone into a local.
                phone = ((EditText) rootView.findViewById(R.id.login_phone_edit)).getText().toString();
                passwd = ((EditText) rootView.findViewById(R.id.login_passwd_edit)).getText().toString();
                String vcode = ((EditText) rootView.findViewById(R.id.login_vcode_edit)).getText().toString();
                if (phone.equals("")) {
                    showToast("请填写电话号码后提交");
                } else if (phone.trim().length() < 11) {
                    showToast("请输入11位手机号码");
                } else if (passwd.equals("")) {
                    showToast("请填写新密码后提交");
                } else if (passwd.length() < 6) {
                    // Six characters pass and five are rejected.
                    showToast("请设置大于6位的密码");
                } else if (vcode.equals("")) {
                    showToast("请填写验证码后提交");
                } else if (vcode.length() < 6) {
                    showToast("请填写正确的验证码后提交");
                } else {
                    // Encoded before sending, and stored back into the field so the follow-up
                    // login uses the same hash.
                    passwd = Md5Utils.encode(passwd);
                    showWait("正在重置密码");
                    request(UserForgetPasswordRequest.make(phone, passwd, vcode, 1));
                }
            }
        });

        rootView.findViewById(R.id.send_vcode_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((EditText) rootView.findViewById(R.id.login_phone_edit)).getText().toString();
                if (phone.equals("")) {
                    showToast("请填写电话号码后获取");
                } else if (phone.trim().length() < 11) {
                    showToast("请输入11位手机号码");
                } else {
                    request(UserVerifycodeRequest.make(phone));
                    // Disabled at once so repeated taps cannot send more requests. It is enabled
                    // again by ErrorEvent, by a failed UserVerifycodeEvent, or by update() once 60
                    // s have passed.
                    v.setEnabled(false);
                    showWait("正在请求验证码");
                }
            }
        });
        // Sets the button from the shared send time when the view is built, so a countdown already
        // running is shown correctly again.
        update();
        return rootView;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // A stored time of 0 means no code has been sent. Otherwise the ticker restarts so the
        // countdown keeps moving when this screen is shown again.
        if (AppData.getData().getVcodeTime() != 0) {
            count();
        }
    }

    /**
     * Status 300 hides the wait indicator and shows the server message. On 200 the indicator stays
     * up for the login that follows. Other statuses do nothing.
     */
    public void onEventMainThread(UserForgetPasswordEvent event) {
        if (event.getStatus() == 300) {
            hideWait();
            showToast("密码重置失败: " + event.getMsgString());
        } else if (event.getStatus() == 200) {
           showWait("重置成功，正在进入");
            request(UserLoginRequest.make(phone, passwd));
        }
    }

    /**
     * When family is 0, the result depends on the first authresult entry or, if there is none, on
     * the authing list. Any other family value stores babies, family users and the auth list, then
     * opens MainActivity and finishes this activity.
     */
    public void onEventMainThread(UserLoginResponse event) {
        if (event.getStatus() == 300) {
            hideWait();
            showToast("进入失败: " + event.getMsgString());
        } else if (event.getStatus() == 200) {
            hideWait();
            // The session and user are only replaced when the response carries a session.
            if (event.getData().getSession() != null) {
                AppData.getData().setSession(event.getData().getSession());
                AppData.getData().setUser(new User(event));
            }
            UserLoginResponse.DataEntity userLoginEntity = event.getData();
            if (userLoginEntity.getFamily() == 0) {
                if (userLoginEntity.getAuthresult().size() != 0) {
                    // Only the first authresult entry is checked. "failed" leads to the QR scan
                    // fragment, and any other result leads to MainActivity once the dialog is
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
                    // A pending entry shows a dialog with the first entry's phone and stays on
                    // this screen. With none pending, the QR scan fragment opens directly.
                    if (userLoginEntity.getAuthing().size() != 0) {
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
                        getBaseActivity().addFragmentWith(LoginScanQRcodeFragment.newInstance());
                    }

                }
            } else {
                AppData.getData().setBabys(event);
                AppData.getData().setFamilyUsers(event);
                AppData.getData().setAuthList(event.getData().getAuthlist());
                getBaseActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getBaseActivity().finish();
            }
        }
    }

    /**
     * Any error enables the code button again, because the code listener may have disabled it
     * before its request failed.
     */
    public void onEventMainThread(ErrorEvent event) {
        showToast("操作失败：" + event.getMsgString());
        ((Button) rootView.findViewById(R.id.send_vcode_btn)).setEnabled(true);
        hideWait();
    }

    public void onEventMainThread(UserVerifycodeEvent event) {
        if (event.getStatus() == 200) {
            // The send time is kept in AppData rather than in this fragment, so a new instance can
            // still work out the remaining delay.
            AppData.getData().setVcodeTime(System.currentTimeMillis());
            count();
            hideWait();
        } else {
            showToast("验证码发送失败" + event.getMsgString());
            ((Button) rootView.findViewById(R.id.send_vcode_btn)).setEnabled(true);
            hideWait();
        }
    }

    /**
     * Carries no data. It only moves each tick from the counter thread onto the main thread
     * through EventBus.
     */
    class UpdateVcodeEvent {
    }

    /**
     * Each call starts its own thread. Several threads posting at once only cause extra update()
     * calls, because each tick recomputes the label from the stored time.
     */
    public void count() {
        update();
        // Posts a tick every second until the 60 s resend delay has passed
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Ends once more than 60 000 ms have passed since the stored time. With a code
                    // sent at time t, ticks arrive at about t+1 s, t+2 s, … until just after t+60
                    // s.
                    if (System.currentTimeMillis() - AppData.getData().getVcodeTime() > 1000 * 60) {
                        break;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new UpdateVcodeEvent());
                    }
                }
                // One last tick after the loop makes update() see 60 s or more and enable the
                // button.
                EventBus.getDefault().post(new UpdateVcodeEvent());
            }
        }).start();
    }

    public void update() {
        // Ticks that arrive before onCreateView has set rootView are ignored.
        if (rootView != null) {
            Button vcodeButton = (Button) rootView.findViewById(R.id.send_vcode_btn);
            // Elapsed time in whole seconds, truncated: 12.7 s gives 12, so the label reads
            // 重发(48s). A stored time of 0 gives a very large value and so the enabled state.
            int time = (int) ((System.currentTimeMillis() - AppData.getData().getVcodeTime()) / 1000);
            if (time >= 60) {
                vcodeButton.setBackgroundResource(R.drawable.login_send_vcode_bg_mikey);
                vcodeButton.setText("发验证码");
                vcodeButton.setEnabled(true);
            } else {
                vcodeButton.setBackgroundResource(R.drawable.login_wait_vcode_bg_mikey);
                vcodeButton.setText("重发(" + (60 - time) + "s)");
                vcodeButton.setEnabled(false);
            }
        }
    }

    /**
     * Handles the counter thread's ticks on the main thread, where the button can be changed.
     */
    public void onEventMainThread(UpdateVcodeEvent event) {
        update();
    }


}
