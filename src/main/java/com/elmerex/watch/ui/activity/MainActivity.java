/*
 * Runs the app's home screen for a paired child watch: it shows the currently selected baby, links
 * to each feature screen and a side drawer, and keeps the watch link and message service running.
 * Most state lives in the shared AppData singleton, which onCreate, onResume and refresh read to
 * fill the views and which the event handlers and the login listener update. Network replies and
 * service notices come in as EventBus events handled on the main thread. For an admin user,
 * onCreate can open a BLE link to the watch. Connect and disconnect events then drive myHandler's
 * delayed messages, which count wear minutes and upload them. The updata flag and the static BT_OK
 * flag carry state between lifecycle calls and click handlers.
 */
package com.elmerex.watch.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.api.http.request.UserLoginRequest;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.ble.broadcast.BroadcastHelper;
import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ble.central.GattAction;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.BabyIndexEvent;
import com.elmerex.watch.network.http.event.FamilyConfirmEvent;
import com.elmerex.watch.network.http.event.FamilyDelBabyEvent;
import com.elmerex.watch.network.http.event.FamilyDisalowEvent;
import com.elmerex.watch.network.http.event.FamilyGetoutEvent;
import com.elmerex.watch.network.http.event.UserUploadEvent;
import com.elmerex.watch.network.http.request.BabyIndexRequest;
import com.elmerex.watch.network.http.request.FamilyConfirmRequest;
import com.elmerex.watch.network.http.request.FamilyDisavowRequest;
import com.elmerex.watch.network.http.request.UserUploadEventRequest;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.network.mqtt.event.FinishMainActivityEvent;
import com.elmerex.watch.network.mqtt.event.MqttMessageEvent;
import com.elmerex.watch.network.mqtt.event.MqttNewAuthEvent;
import com.elmerex.watch.network.mqtt.event.ReLoginEvent;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.SlideSwitch;
import com.elmerex.watch.ui.custom.draglayout.DragLayout;
import com.elmerex.watch.ui.event.BabyChangeEvent;
import com.elmerex.watch.ui.event.BtEvent;
import com.elmerex.watch.ui.event.UnreadChangeEvent;
import com.elmerex.watch.util.BtnClickUtils;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.SharedPreferencesHelper;
import com.elmerex.watch.util.location.LocationUtils;
import com.elmerex.watch.util.location.OnLocationListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends Activity {

    /**
     * Time in milliseconds of the last back press that only showed the exit hint; 0 means no such
     * press yet.
     */
    long lastBackPress = 0;
    /**
     * Wall-clock milliseconds of the most recent Bluetooth connect event, set in the BtEvent
     * handler.
     */
    long linkBlueToothTime = 0;

    /**
     * Wear minutes counted by myHandler since the last "babykeep" upload; case 0 adds one per
     * tick, and both upload paths reset it to 0.
     */
    private int keep;
    /**
     * The single toast on screen; showToast cancels it before making a new one so messages replace
     * each other instead of queueing.
     */
    private Toast toast;
    AlertDialog switchBabyDialog;
    /**
     * Reused progress dialog; hideWait sets it to null, so the next showWait builds a fresh one.
     */
    ProgressDialog waitDialog;

    private DragLayout dragLayout;

    //是否已连接上蓝牙
    public static boolean BT_OK = false;

    /**
     * Queue of join requests pushed over MQTT, created on the first MqttNewAuthEvent; the head
     * entry is the one being shown in a dialog.
     */
    List<MqttNewAuthEvent> authlist;

    LocationUtils mLocationUtils;

    ImageButton laft_menu;
    private ImageButton bt_home;
    //抽屉拖动事件
    DragLayout.DragListener dragListener = new DragLayout.DragListener() {
        // All three drawer callbacks are empty, so opening, closing or dragging the drawer has no
        // side effect here.
        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onDrag(float percent) {
        }

    };
    private ImageView quan;
    private SharedPreferences sp;
    private String sex;
    private ImageView imgMainTheme;
    private ImageButton img_start_card;
    /**
     * Stores each location fix in AppData so other screens can read the latest position.
     */
    private OnLocationListener onLocationListener = new OnLocationListener() {

        @Override
        public void onLocationChange(AMapLocation amapLocation) {
            // A null fix is ignored, so nowLocation keeps the last good value instead of being
            // cleared.
            if (amapLocation != null) {
                AppData.getData().nowLocation = amapLocation;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so an instance brought to the front by an intent can finish
        // before any views, services or subscriptions are set up.
        doCheckFront();
        setContentView(R.layout.activity_mainyi);
        laft_menu = (ImageButton) findViewById(R.id.slidin_menu);
        bt_home = (ImageButton) findViewById(R.id.bt_home);
        // Registration must come before the requests below so their reply events reach the
        // onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        quan = (ImageView) findViewById(R.id.quan1);
        mLocationUtils = LocationUtils.getInstance(this, onLocationListener);
        // Starts a new location fix; results arrive through onLocationListener.
        mLocationUtils.reLocation();

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        sex = sp.getString("sex", "");
        // The MQTT service receives the topic taken from current AppData as an intent extra;
        // requestListener restarts it the same way after the data changes.
        Intent i = new Intent(MyApp.getInstance(), MqttService.class);
        i.putExtra("topic", AppData.getData().getTopic());
        L.e("topic" + AppData.getData().getTopic());
        MyApp.getInstance().startService(i);

        ((TextView) findViewById(R.id.babyname1)).setText("-");

        // Only admin users (admin == 1) review pending join requests; the dialog chain then
        // continues through the FamilyConfirmEvent and FamilyDisalowEvent handlers.
        if (AppData.getData().getUser() != null && AppData.getData().getUser().getAdmin() == 1) {
            //家长权限才有审核功能
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                checkAuthList();
            }
        }

        // BLE needs API 18 (Android 4.3) or higher. An admin is linked to the current baby's watch
        // only when the phone has a Bluetooth adapter and that baby has a Bluetooth MAC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && AppData.getData().getUser() != null
            && AppData.getData().getUser().getAdmin() == 1) {//如果是管理员的话连接手表
            // The link is requested only when the phone has an adapter and the current baby has a
            // non-empty MAC; a baby without a MAC gets no BLE link.
            if (BluetoothAdapter.getDefaultAdapter() != null
                && !TextUtils.isEmpty(AppData.getData().getNowBaby().getBluetoothMac())) {
                CentralService.getInstance()
                    .addLink(GattAction.connectWith(AppData.getData().getNowBaby().getBluetoothMac()));
            }
        }
        laft_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dragLayout.open();
            }
        });
        // updata allows the update check in onResume. Non-admins keep true. Admins below API 18
        // keep true after the warning. Admins on API 18+ start at false, and check_bt_on or a
        // button in the Bluetooth dialog sets it back to true.
        updata = true;//第一次打开允许强制更新
        if (AppData.getData().getUser() != null && AppData.getData().getUser().getAdmin() == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //4.3以下不支持蓝牙4.0，需要提示
                new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("您的手机系统版本低于 Android4.3 ，不支持蓝牙4.0，蓝牙相关功能将无法使用。").create()
                    .show();
            } else {
                // For an admin with Bluetooth off, the first onResume skips the update check. It
                // runs at a later onResume, after a dialog button has set updata again.
                updata = false;
                check_bt_on();

            }
        }

        initDragLayout();
        imgMainTheme = (ImageView) findViewById(R.id.imgMainTheme1);
        findViewById(R.id.main_location_icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LocationActivity.class));

            }
        });
        findViewById(R.id.main_chat_icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ChatActivity.class));

            }
        });
        findViewById(R.id.main_park_icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 18+ anyone may open the park screen; below that a dialog explains why
                // not, worded by whether the user is an admin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startActivity(new Intent(MainActivity.this, ParkActivity.class));
                } else {
                    if (AppData.getData().getUser().getAdmin() != 1) {
                        new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("您不是管理员，无法使用乐园功能。")
                            .create().show();
                    } else {
                        //是管理员，但系统版本过低
                        new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                            .setMessage("您的手机系统版本低于 Android4.3，无法使用乐园功能。").create().show();
                    }
                }
            }
        });
        findViewById(R.id.main_remind_icon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RemindActivity.class));

            }
        });

        // Copies the current baby's IMEI into the admin-baby slot first, so the info screen opens
        // on the baby shown here.
        findViewById(R.id.main_baby_gravatar1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开宝贝信息页
                AppData.getData().setAdminBabyImei(AppData.getData().getNowBabyImei());
                startActivity(new Intent(MainActivity.this, BabyInfoActivity.class));
            }
        });

        findViewById(R.id.baby_keep_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BabyKeepActivity.class));
            }
        });
        // Opens the community screen and passes a fixed forum address under the "url" extra.
        bt_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CommunityActivity.class);
                intent.putExtra("url", "http://forum.example/forum.php?mod=forumdisplay&fid=40");
                startActivity(intent);
            }
        });
        // Fills the baby name, sex, background and portrait once at creation; onResume calls
        // refresh again.
        refresh();
    }

    /**
     * Rebuilds the baby header and the switch-baby dialog from AppData. It first restores the baby
     * last chosen by the user, then reads getNowBaby() for every view, so it must run after any
     * change to the baby list.
     */
    private void refresh() {
        L.e("refresh——baby");
        // The saved IMEI becomes current only if it is still a key of the baby map; a deleted or
        // unknown IMEI leaves the current choice as it was.
        if (!TextUtils.isEmpty(SharedPreferencesHelper.getInstance().getStr("NowBabyImei", null))) {
            if (AppData.getData().getBabys()
                .containsKey(SharedPreferencesHelper.getInstance().getStr("NowBabyImei", null))) {
                AppData.getData().setNowBabyImei(SharedPreferencesHelper.getInstance().getStr("NowBabyImei", null));
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogTittle = inflater.inflate(R.layout.view_list_dialog_tittle, null);
        ((TextView) dialogTittle.findViewById(R.id.tvTitle)).setText("切换手表");

        // The dialog is rebuilt on every refresh so its items match the current baby name array.
        switchBabyDialog = new AlertDialog.Builder(MainActivity.this, R.style.Custom_ListDialog).setTitle("切换宝贝")
            .setItems(AppData.getData().getBabyNameArray(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // The index which is applied to getBabyArray(), so this depends on the name
                    // array and the baby array listing babies in the same order.
                    SharedPreferencesHelper.getInstance()
                        .set("NowBabyImei", AppData.getData().getBabyArray().get(which).getImei());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWait("正在切换");
                            // Switching saves the chosen IMEI, then logs in again with the current
                            // session. requestListener stores the new data and calls refresh,
                            // which reads the saved IMEI and makes it current.
                            request(UserLoginRequest.make(AppData.getData().getSession(), requestListener));
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                }
            }).setCustomTitle(dialogTittle).setCancelable(true).create();

        // The switch arrow and click handler appear only with two or more babies; with one or none
        // the name row gets a click handler that does nothing.
        if (AppData.getData() != null && AppData.getData().getBabyArray() != null) {
            if (AppData.getData().getBabyNameArray().length > 1) {
                findViewById(R.id.babymore1).setVisibility(View.VISIBLE);
                findViewById(R.id.babynamelayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switchBabyDialog.show();
                        // The platform title divider is looked up by name and recoloured after
                        // show, because its view exists only once the dialog is displayed.
                        int divierId = getResources().getIdentifier("android:id/titleDivider", null, null);
                        switchBabyDialog.findViewById(divierId).setBackgroundColor(0xffc9afd4);
                    }
                });
            } else {

                findViewById(R.id.babymore1).setVisibility(View.GONE);
                findViewById(R.id.babynamelayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        if (AppData.getData() != null && AppData.getData().getBabyArray() != null) {
            // Only the exact value "girl" selects the girl icon and the bg_main2 background; any
            // other sex value, including an empty one, gets the boy icon and bg_main1.
            if (AppData.getData().getNowBaby().getSex().equals("girl")) {
                ((ImageView) findViewById(R.id.babysex1)).setImageResource(R.mipmap.nv);
                ((LinearLayout) findViewById(R.id.setbj)).setBackgroundResource(R.mipmap.bg_main2);
            } else {
                ((ImageView) findViewById(R.id.babysex1)).setImageResource(R.mipmap.nan);
                ((LinearLayout) findViewById(R.id.setbj)).setBackgroundResource(R.mipmap.bg_main1);
            }
        }
        if (AppData.getData() != null && AppData.getData().getBabyArray() != null) {
            ((TextView) findViewById(R.id.babyname1)).setText(AppData.getData().getNowBaby().getName());

            // The portrait path from the server is appended to the HTTP base path; the default
            // image is used both while loading and on error.
            MyApp.getInstance().getImageLoader().get(
                HttpConfig.getHttpPath() + AppData.getData().getNowBaby().getPortrait(),
                ImageLoader.getImageListener(((ImageView) findViewById(R.id.main_baby_gravatar1)),
                    R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey));
        }
    }

    /**
     * Every startActivity call made here, including the login and Bluetooth settings screens, gets
     * the slide-left transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The reply to an approve request drops the head of the stored auth list, whatever the status,
     * and shows the next pending request if there is one.
     */
    public void onEventMainThread(FamilyConfirmEvent e) {

        if (AppData.getData().getAuthList().size() != 0) {
            AppData.getData().getAuthList().remove(0);
        }
        checkAuthList();
    }

    public void onEventMainThread(FamilyDisalowEvent e) {

        if (AppData.getData().getAuthList().size() != 0) {
            AppData.getData().getAuthList().remove(0);
        }
        checkAuthList();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * True when onResume should run one update check; onResume clears it after the check.
     */
    private boolean updata = false;

    /**
     * Each resume reports to analytics, asks for fresh baby index data when a session and a
     * current IMEI exist, and redraws the unread badge and baby header.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (updata) {
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.update(MainActivity.this);
            updata = false;
        }
        MobclickAgent.onResume(this);
        // The reply arrives as BabyIndexEvent; without a session or IMEI no request is sent and
        // the stored index values stay as they are.
        if (AppData.getData() != null && !TextUtils.isEmpty(AppData.getData().getSession())
            && AppData.getData().getNowBaby() != null
            && !TextUtils.isEmpty(AppData.getData().getNowBaby().getImei())) {
            request(BabyIndexRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));
            L.e("onResume");
        }
        refreshUnread();
        refresh();
    }

    /**
     * Shows the chat unread count on the badge; a count of 0 or below hides it and clears its
     * text.
     */
    public void refreshUnread() {

        if (AppData.getData().chatUnread > 0) {
            findViewById(R.id.main_chat_unread1).setVisibility(View.VISIBLE);
            String text = "" + AppData.getData().chatUnread;

            // Counts above 99 are capped for display: 99 shows as "99", 100 shows as "99+".
            if (AppData.getData().chatUnread > 99) {
                text = "99+";
            }

            ((Button) findViewById(R.id.main_chat_unread1)).setText(text);
        } else {
            findViewById(R.id.main_chat_unread1).setVisibility(View.GONE);
            ((Button) findViewById(R.id.main_chat_unread1)).setText("");
        }
    }

    public void onEventMainThread(UnreadChangeEvent e) {

        refreshUnread();
    }

    /**
     * Status 300 only shows a toast. Any other status copies take, mood and step into the current
     * baby's index, and leaves keep to the local handler.
     */
    public void onEventMainThread(BabyIndexEvent e) {

        if (e.getStatus() == 300) {
            showToast("获取宝贝指数失败: " + e.getMsgString());
        } else {

            AppData.getData().getNowBaby().getIndex().setTake(e.getData().getTake());
            AppData.getData().getNowBaby().getIndex().setMood(e.getData().getMood());
            AppData.getData().getNowBaby().getIndex().setStep(e.getData().getStep());
        }
    }

    public void onEventMainThread(BabyChangeEvent e) {

        refresh();
    }

    /**
     * Wires the drawer's entries; must run after setContentView because it looks the drawer up by
     * id.
     */
    private void initDragLayout() {
        dragLayout = (DragLayout) findViewById(R.id.layout_drag1);
        dragLayout.setDragListener(dragListener);
        // Below API 18 the anti-lost row is hidden. Otherwise the switch shows the stored setting
        // but cannot slide until a BtEvent reports a connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dragLayout.findViewById(R.id.antilost_layout).setVisibility(View.GONE);
        } else {
            ((SlideSwitch) dragLayout.findViewById(R.id.antilost_button))
                .setState(AppData.getData().isAntiLost());
            ((SlideSwitch) dragLayout.findViewById(R.id.antilost_button))
                .setSlideable(false);
            // A tap flips the stored anti-lost flag only while BT_OK is true; without a watch
            // connection it only shows a toast and the setting is left alone.
            dragLayout.findViewById(R.id.antilost_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //只有连接上了蓝牙，才能开启防丢功能
                    if (BT_OK) {
                        AppData.getData().setAntiLost(!(AppData.getData().isAntiLost()));

                        ((SlideSwitch) dragLayout.findViewById(R.id.antilost_button))
                            .setState(AppData.getData().isAntiLost());
                    } else {
                        showToast("尚未连接到手表");
                    }
                }
            });
        }

        dragLayout.findViewById(R.id.watchAdmin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BabyAdminActivity.class));//跳转到手表管理的界面
            }
        });

        dragLayout.findViewById(R.id.home_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FamilyAdminActivity.class));//家族页面
            }
        });

        // Log out drops an admin's watch link when the baby has a MAC, stops the MQTT service,
        // clears all app data, then opens login and finishes this screen.
        dragLayout.findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //断开连接的蓝牙
                if (AppData.getData() != null && AppData.getData().getNowBaby() != null
                    && !TextUtils.isEmpty(AppData.getData().getNowBaby().getBluetoothMac())) {
                    if (AppData.getData().getUser().getAdmin() == 1) {//如果是管理员的话断开手表连接
                        BroadcastHelper.disconnectWith(AppData.getData().getNowBaby().getBluetoothMac());
                    }
                }
                //退出登录
                MyApp.getInstance().stopService(new Intent(MyApp.getInstance(), MqttService.class));
                AppData.getData().cleanData();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));//登录界面
                finish();
            }
        });

        dragLayout.findViewById(R.id.msgCenter).setOnClickListener(new View.OnClickListener() {//消息中心
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MsgCenterActivity.class));
            }
        });

        dragLayout.findViewById(R.id.about_app).setOnClickListener(new View.OnClickListener() {//关于
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });
    }

    /**
     * Tears down in the reverse of onCreate: stops event delivery, clears pending handler
     * messages, and drops the admin's watch link.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending message, so no further wear ticks or uploads fire
        // after the screen is gone.
        myHandler.removeCallbacksAndMessages(null);
        if (AppData.getData() != null && AppData.getData().getNowBaby() != null
            && !TextUtils.isEmpty(AppData.getData().getNowBaby().getBluetoothMac())) {
            if (AppData.getData().getUser().getAdmin() == 1) {//如果是管理员的话断开手表连接
                BroadcastHelper.disconnectWith(AppData.getData().getNowBaby().getBluetoothMac());
            }
        }
    }

    /**
     * Always true here, so doCheckFront applies its flag test on every creation.
     */
    public boolean checkFront() {
        return true;
    }

    public Toast getToast() {
        return toast;
    }

    /**
     * A message containing the other-device login text or the word "session" is turned into a
     * ReLoginEvent, which this screen handles with a re-login dialog, instead of a toast.
     */
    public void showToast(String msg) {

        if (msg.contains("您的账号在另一台设备登录") | msg.contains("session")) {
            EventBus.getDefault().post(new ReLoginEvent("您的账号在另一台设备登录"));
        } else {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Finishes the activity when its intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, so an existing
     * instance stays in use instead of this one.
     */
    protected void doCheckFront() {
        if (checkFront()) {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
            }
        }

    }

    /**
     * Both helpers pass on BtnClickUtils' double-click test; the second passes a caller-chosen
     * minimum interval.
     */
    protected static boolean clickFast() {
        return BtnClickUtils.isFastDoubleClick();
    }

    protected static boolean clickFast(long min) {
        return BtnClickUtils.isFastDoubleClick(min);
    }

    /**
     * Hands a Volley request to the app-wide queue; replies come back through the request's own
     * listener or as EventBus events.
     */
    public <T> void request(Request<T> request) {
        MyApp.getInstance().addToRequestQueue(request);
    }

    public <T> void request(Request<T> request, String tag) {
        MyApp.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Catch-all for the inner BaseEvent type; it only logs the event's class name.
     */
    public void onEventMainThread(BaseEvent e) {
        L.d("got" + e.getClass().getName());
    }

    /**
     * Handles the re-login that a baby switch sends. Any reply closes the wait dialog. A network
     * error shows a failure toast.
     */
    RequestListener requestListener = new RequestListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showToast("网络连接异常，" + "登录失败");
            hideWait();
        }

        @Override
        public void onResponse(JSONObject response) {

            Gson gson = new Gson();
            UserLoginResponse r = gson.fromJson(response.toString(), UserLoginResponse.class);
            hideWait();
            // Status 300 shows the server message; only status 200 updates data; any other status
            // leaves everything as it was.
            if (r.getStatus() == 300) {
                showToast("登录失败：" + r.getMsgString());
            } else if (r.getStatus() == 200) {
                AppData.getData().setLocate_offset(r.getData().getLocate_offset());
                //会话id的获取也在这个里边
                if (r.getData().getSession() != null) {
                    AppData.getData().setSession(r.getData().getSession());
                    //用户赋值
                    AppData.getData().setUser(new User(r));
                }

                UserLoginResponse.DataEntity data = r.getData();
                // Family 0 means the account belongs to no family circle, so data is cleared and
                // the user is sent back to login.
                if (data.getFamily() == 0) {
                    //没有家庭圈，需要重新登录
                    AppData.getData().cleanData();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                } else {

                    AppData.getData().setBabys(r);
                    AppData.getData().setFamilyUsers(r);
                    AppData.getData().setAuthList(r.getData().getAuthlist());
                    // The service is stopped and started again so it receives the topic taken
                    // after the new baby data is stored.
                    Intent i = new Intent(MyApp.getInstance(), MqttService.class);
                    i.putExtra("topic", AppData.getData().getTopic());
                    MyApp.getInstance().stopService(i);
                    L.e("topic" + AppData.getData().getTopic());
                    MyApp.getInstance().startService(i);
                    refresh();
                }
            }
        }
    };

    /**
     * Shows a dialog for the first entry of AppData's auth list. The entry is not removed here;
     * the Confirm and Disalow reply handlers remove it and call this again, so one reply is needed
     * per request.
     */
    private void checkAuthList() {
        L.e("申请加入家庭圈_ mainactivity");

        List<UserLoginResponse.DataEntity.AuthlistEntity> authlist = AppData.getData().getAuthList();
        L.e("authlist.size() = " + authlist.size());
        if (authlist.size() != 0) {

            final UserLoginResponse.DataEntity.AuthlistEntity authlistEntity = authlist.get(0);

            String msg = "用户：" + authlistEntity.getPhone() + " " + authlistEntity.getRelate() + "申请加入家庭圈，是否同意？";
            new CustomDialog.Builder(this).setMessage(msg)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request(FamilyConfirmRequest.make(AppData.getData().getSession(), authlistEntity.getUserid()));
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request(FamilyDisavowRequest.make(AppData.getData().getSession(), authlistEntity.getUserid()));
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).create().show();
        }
    }

    private void checkUserAuthList() {
        L.e("申请加入家庭圈_main--activity");

        // Called only after the MQTT handler has created authlist and added to it. Either answer
        // removes the head right away and shows the next one.
        L.e("authlist.size() = " + authlist.size());
        if (authlist.size() != 0) {

            final MqttNewAuthEvent authlistEntity = authlist.get(0);

            String msg = "用户：" + authlistEntity.getPhone() + " " + authlistEntity.getRelateString() + "申请加入家庭圈，是否同意？";
            new CustomDialog.Builder(this).setMessage(msg)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The head must be removed before the recursive call; otherwise the same
                        // request would be shown again.
                        authlist.remove(0);
                        request(FamilyConfirmRequest.make(AppData.getData().getSession(), authlistEntity.getUserid()));
                        dialog.dismiss();
                        dialog.cancel();
                        checkUserAuthList();
                    }
                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    authlist.remove(0);
                    request(FamilyDisavowRequest.make(AppData.getData().getSession(), authlistEntity.getUserid()));
                    dialog.dismiss();
                    dialog.cancel();
                    checkUserAuthList();
                }
            }).create().show();
        }
    }

    /**
     * Empty event type used only by the logging handler above.
     */
    class BaseEvent {

    }

    /**
     * Bluetooth state change from the watch link. A connect starts wear counting and unlocks the
     * anti-lost switch. A disconnect stops counting and schedules the uploads that close it out.
     */
    public void onEventMainThread(BtEvent e) {
        //状态回调，暂时不刷新界面
        if (e.state) {
            linkBlueToothTime = System.currentTimeMillis();//记录连上蓝牙时间。
            showToast("蓝牙已连接");
            Message m = new Message();
            m.what = 0;
            // Message 0 makes the first wear tick 500 ms after connecting; each tick then
            // schedules the next one 60 s later.
            myHandler.sendMessageDelayed(m, 500);

            //家长才有防丢按键，所以只有家长需要处理防丢
            BT_OK = true;
            ((SlideSwitch) dragLayout.findViewById(R.id.antilost_button))
                .setSlideable(true);
            m = new Message();
            m.what = 2;
            // Message 2 reports the connection 15 s after it happens.
            myHandler.sendMessageDelayed(m, 15 * 1000);
        } else {
            showToast("蓝牙已断开");
            BT_OK = false;
            L.e("蓝牙已断开——hideWait");
            hideWait();//关闭所有等待
            // Removing pending message 0 stops the minute ticks, so keep no longer grows while
            // disconnected.
            if (myHandler.hasMessages(0)) {
                myHandler.removeMessages(0);
            }
            ((SlideSwitch) dragLayout.findViewById(R.id.antilost_button))
                .setSlideable(false);
            // After 15 s message 1 uploads the minutes still counted; after 20 s message 3 reports
            // the disconnect, so the two arrive in that order.
            Message m = new Message();
            m.what = 1;
            myHandler.sendMessageDelayed(m, 15 * 1000);
            m = new Message();
            m.what = 3;
            myHandler.sendMessageDelayed(m, 15 * 1000 + 5 * 1000);
        }
    }

    /**
     * When Bluetooth is off it asks the user to turn it on. When it is on it allows the update
     * check and cycles the adapter off, then back on.
     */
    public void check_bt_on() {
        if (!checkBtOpen()) {
            showOpenBTDialog();
        } else {

            updata = true;//允许强更

            //重启蓝牙
            BluetoothAdapter.getDefaultAdapter().disable();
            // The 1000 ms pause before enabling runs on a separate thread so the UI thread is not
            // blocked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            }).start();

        }
    }

    private boolean checkBtOpen() {

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return checkBluetoothSupport();
        }
        // Without an adapter the support check logs and gives false. Otherwise the result is the
        // adapter's enabled state.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Returns true only when an adapter exists and the system reports the BLE feature; each
     * failure is logged with its reason.
     */
    private boolean checkBluetoothSupport() {

        boolean r = false;

        if (BluetoothAdapter.getDefaultAdapter() == null) {

            L.wtf("not support bluetooth");

        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            L.wtf("not support ble");

        } else {
            r = true;
        }

        return r;
    }

    /**
     * Each incoming chat message adds one to the unread count, redraws the badge with the same 99+
     * cap as refreshUnread, and adds one to the baby's take index.
     */
    public void onEventMainThread(MqttMessageEvent e) {

        AppData.getData().chatUnread = AppData.getData().chatUnread + 1;

        findViewById(R.id.main_chat_unread1).setVisibility(View.VISIBLE);

        String text = "" + AppData.getData().chatUnread;

        if (AppData.getData().chatUnread > 99) {
            text = "99+";
        }

        ((Button) findViewById(R.id.main_chat_unread1)).setText(text);
        AppData.getData().getNowBaby().getIndex().setTake(AppData.getData().getNowBaby().getIndex().getTake() + 1);
    }

    /**
     * Leaving the family closes this screen only on status 200.
     */
    public void onEventMainThread(FamilyGetoutEvent e) {
        if (e.getStatus() != 300 && e.getStatus() == 200) {
            finish();
        }
    }

    public void onEventMainThread(FamilyDelBabyEvent e) {

        if (e.getStatus() == 200) {
            finish();
        }
    }

    /**
     * Closes this screen unconditionally when another component asks for it.
     */
    public void onEventMainThread(FinishMainActivityEvent e) {

        finish();
    }

    /**
     * Falls back to a generic message when the event has none. The admin's watch link is dropped
     * before the dialog appears, not when it is answered.
     */
    public void onEventMainThread(ReLoginEvent e) {
        String msg = e.getMsg();
        if (TextUtils.isEmpty(msg)) {
            msg = "请重新登录";
        }
        //断开
        if (AppData.getData() != null && AppData.getData().getNowBaby() != null
            && !TextUtils.isEmpty(AppData.getData().getNowBaby().getBluetoothMac())) {
            if (AppData.getData() != null && AppData.getData().getUser() != null
                && AppData.getData().getUser().getAdmin() == 1) {//如果是管理员的话断开手表连接
                BroadcastHelper.disconnectWith(AppData.getData().getNowBaby().getBluetoothMac());
            }
        }

        new CustomDialog.Builder(this).setMessage(msg)
            .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the session stops onResume and the requests below from reusing the
                    // old one before the user logs in again.
                    AppData.getData().setSession("");
                    Intent i = new Intent();
                    i.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).create().show();
    }

    /**
     * Upload replies other than 200 show the server message; one that mentions "session" goes on
     * to the re-login path in showToast.
     */
    public void onEventMainThread(UserUploadEvent e) {
        L.e("UserUploadEventRequest" + e.getMsgString());
        if (e.getStatus() != 200) {
            showToast(e.getMsgString());
        }
    }

    AlertDialog openBtDialog;

    /**
     * Any earlier Bluetooth dialog is dismissed and dropped first, so at most one is held at a
     * time.
     */
    protected void showOpenBTDialog() {
        if (openBtDialog != null) {
            if (openBtDialog.isShowing()) {
                openBtDialog.dismiss();
            }
            openBtDialog.cancel();
            openBtDialog = null;
        }
        openBtDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Mickey_Mouse))
            .setTitle("蓝牙不可用").setMessage("蓝牙当前处于“关闭”状态。只有启用蓝牙后才能使用蓝牙相关功能。请在“设置”应用程序中启用蓝牙。")
            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Either answer allows the update check, which then runs at the next onResume.
                    updata = true;
                    dialog.dismiss();
                    dialog.cancel();
                }
            }).setNegativeButton("去设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updata = true;
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                    dialog.cancel();

                }
            }).create();
        // The window is given the system alert type before show.
        openBtDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        openBtDialog.show();
    }

    /**
     * Uses an empty title.
     */
    public void showWait(String msg) {
        this.showWait("", msg);
    }

    public void showWait(String tittle, String content) {
        if (waitDialog != null) {
            waitDialog.setTitle(tittle);
            waitDialog.setMessage(content);
            waitDialog.show();

        } else {
            waitDialog = new ProgressDialog(this);
            waitDialog.setTitle(tittle);
            waitDialog.setMessage(content);
            waitDialog.show();
        }
    }

    /**
     * Does nothing unless the dialog is showing; afterwards the field is null, so showWait builds
     * a new dialog.
     */
    public void hideWait() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog.cancel();
            waitDialog = null;
        }
    }

    /**
     * Runs the wear-time timers on the main thread. Message 0 is the minute tick, 1 the closing
     * upload, 2 and 3 the connect and disconnect reports.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick adds one minute to the baby's keep index and to the local counter,
                // then schedules the next tick 60 s later.
                case 0:
                    int s = AppData.getData().getNowBaby().getIndex().getKeep();
                    AppData.getData().getNowBaby().getIndex().setKeep(s + 1);
                    Message m = new Message();
                    m.what = 0;
                    myHandler.sendMessageDelayed(m, 60000);
                    keep = keep + 1;
                    // Uploads happen when the counter passes 15. After a connect at time 0, the
                    // 16th tick comes at about 15 min 0.5 s and sends "16", then the counter
                    // restarts at 0.
                    if (keep > 15) {//累计一定时长后再上报
                        request(UserUploadEventRequest.make(AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), "babykeep", keep + "",
                            (System.currentTimeMillis() / 1000) + ""));
                        keep = 0;
                    }
                    break;
                case 1:
                    // Sends the minutes counted since the last upload and resets the counter. The
                    // timestamp is in seconds, for example 1234567 ms becomes "1234".
                    request(UserUploadEventRequest.make(AppData.getData().getSession(),
                        AppData.getData().getNowBabyImei(), "babykeep", keep + "",
                        (System.currentTimeMillis() / 1000) + ""));
                    keep = 0;
                    break;
                // Reports "connection" under the "bluetooth" event type with a timestamp in
                // seconds.
                case 2:
                    request(UserUploadEventRequest.make(AppData.getData().getSession(),
                        AppData.getData().getNowBabyImei(), "bluetooth", "connection",
                        (System.currentTimeMillis() / 1000) + ""));
                    break;
                // Reports "disconnect" under the same event type.
                case 3:
                    request(UserUploadEventRequest.make(AppData.getData().getSession(),
                        AppData.getData().getNowBabyImei(), "bluetooth", "disconnect",
                        (System.currentTimeMillis() / 1000) + ""));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Spins the quan image around its centre, one full turn every 8000 ms at a constant speed,
     * repeating with no end.
     */
    public void rotate() {
        RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        // fromDegrees、toDegrees，整个圆周为360度
        ra.setDuration(8000);// 执行时间
        ra.setRepeatCount(Animation.INFINITE);// 重复次数
        ra.setRepeatMode(Animation.RESTART);// 动画重复模式
        LinearInterpolator lir = new LinearInterpolator();// 匀速
        ra.setInterpolator(lir);
        quan.startAnimation(ra);

    }

    /**
     * Leaving needs two presses no more than 1200 ms apart. A press at 5000 ms only stores the
     * time; one at 6000 (1000 later) leaves; one at 6300 instead (1300 later) stores a new time
     * and shows the hint again.
     */
    @Override
    public void onBackPressed() {

        if (lastBackPress != 0 && System.currentTimeMillis() - lastBackPress <= 1200) {
            super.onBackPressed();
        } else {
            lastBackPress = System.currentTimeMillis();
            showToast("再按一下退出软件");
        }
    }

    /**
     * Queues a join request pushed over MQTT. Only when the queue was empty does it open a dialog;
     * otherwise the request waits until the answers to the ones ahead of it reach it.
     */
    public void onEventMainThread(MqttNewAuthEvent e) {

        L.e("MqttNewAuthEvent——main" + e.getRelateString());

        if (authlist == null) {
            authlist = new ArrayList<>();
        }
        if (authlist.size() == 0) {
            authlist.add(e);
            checkUserAuthList();
        } else {
            authlist.add(e);
        }
    }
}
