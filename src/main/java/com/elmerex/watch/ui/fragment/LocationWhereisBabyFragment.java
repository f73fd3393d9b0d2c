/*
 * Shows where the currently selected watch last was, on an AMap 2D map, with its battery level,
 * address, accuracy radius, location time and fix type, and lets the user ask the watch for a
 * fresh position. onVisible asks the server for the last known location, and the
 * BabyLastLocateEvent handler draws it through setPoint. Tapping the live-locate button shows a
 * hint overlay, sends a BabyImmediateRequest, and then the BabyImmediateEvent, MqttStatusEvent and
 * MqttLocateEvent handlers each replace the hint text. Each step starts a sleeping thread that
 * hides the overlay only if the hint text is still the text that step set. The title bar also
 * carries an anti-lost switch, which the admin user can toggle while MainActivity.BT_OK is true.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.BabyLocate;
import com.elmerex.watch.network.http.event.BabyImmediateEvent;
import com.elmerex.watch.network.http.event.BabyLastLocateEvent;
import com.elmerex.watch.network.http.request.BabyImmediateRequest;
import com.elmerex.watch.network.http.request.BabyLastLocateRequest;
import com.elmerex.watch.network.mqtt.event.MqttLocateEvent;
import com.elmerex.watch.network.mqtt.event.MqttStatusEvent;
import com.elmerex.watch.ui.activity.BabySafeZoneActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.event.BtEvent;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.BitmapUtil;
import com.elmerex.watch.util.L;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationWhereisBabyFragment extends BaseFragment {

    TittleLayout tittleLayout;

    /**
     * Default wait in milliseconds, used by the no-argument newInstance and as the starting value
     * of waitTime.
     */
    public static final int defWaitTime = 3000;
    View rootView;
    private MapView mMapView;
    private AMap mAMap;

    Circle circle;

    Marker marker;
    Marker markerPortrait;

    private Bitmap babyPortrait;

    private TextView tv_last_location;

    private TextView tv_accuracy;

    private FrameLayout ll_hint;

    /**
     * Starts at the default; onCreate overwrites it only when a saved instance state bundle is
     * present, reading its "waitTime" key.
     */
    int waitTime = defWaitTime;

    boolean noClick = true;
    /**
     * Minute-precision pattern shared by all three places that fill the location time label.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static LocationWhereisBabyFragment newInstance() {
        return newInstance(defWaitTime);
    }

    /**
     * Stores the wait time in the argument bundle under the same "waitTime" key that onCreate
     * reads from saved state.
     */
    public static LocationWhereisBabyFragment newInstance(int waitTime) {
        Bundle args = new Bundle();
        args.putInt("waitTime", waitTime);

        LocationWhereisBabyFragment where = new LocationWhereisBabyFragment();
        where.setArguments(args);
        return where;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            waitTime = savedInstanceState.getInt("waitTime");
        }
    }

    /**
     * Always true here, so the anti-lost switch setup below depends only on the API level check.
     */
    private boolean Bluetooth = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_where_is_baby, container, false);

        tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("安全陪伴");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // JELLY_BEAN_MR2 is API 18, the first level with the Bluetooth LE APIs. Below it the slide
        // switch is left untouched.
        if (Bluetooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Every user sees the current anti-lost state, but setSlideable(false) means the
            // switch changes only through the click listener below.
            tittleLayout.getSlideSwitchButton().setState(AppData.getData().isAntiLost());
            tittleLayout.getSlideSwitchButton().setSlideable(false);

            // Only a user whose admin value is 1 gets the right-hand icon, the enabled switch, the
            // click listener and a visible switch.
            if (AppData.getData() != null && AppData.getData().getUser() != null && AppData.getData().getUser().getAdmin() == 1) {
                if(AppData.getData().isAntiLost()){
                    tittleLayout.setRightButton(R.mipmap.tittle_bt_on_icon_mikey, null);
                }else {
                    tittleLayout.setRightButton(R.mipmap.tittle_bt_off_icon_mikey, null);
                }
                tittleLayout.getSlideSwitchButton().setEnabled(true);
                tittleLayout.getSlideSwitchButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // The toggle takes effect only while MainActivity.BT_OK is true. It
                            // flips the stored flag, then syncs the switch and the on/off icon
                            // from the new value, so all three agree.
                            if (MainActivity.BT_OK) {
                                AppData.getData().setAntiLost(!AppData.getData().isAntiLost());
                                tittleLayout.getSlideSwitchButton().setState(AppData.getData().isAntiLost());
                                if(AppData.getData().isAntiLost()){
                                    tittleLayout.setRightButton(R.mipmap.tittle_bt_on_icon_mikey, null);
                                }else {
                                    tittleLayout.setRightButton(R.mipmap.tittle_bt_off_icon_mikey, null);
                                }
                            } else {
                                showToast("尚未连接到手表");
                            }

                    }
                });

                tittleLayout.getSlideSwitchButton().setVisibility(View.VISIBLE);
            }
        }


        // Treated as a percentage: the label shows it truncated to an int, and the thresholds
        // below pick the icon.
        double voltage = AppData.getData().getNowBaby().getVoltage();


        ImageView battery_staus_img = (ImageView) rootView.findViewById(R.id.battery_staus_img);
        TextView txt_battery_staus = (TextView) rootView.findViewById(R.id.txt_battery_staus);
        txt_battery_staus.setText((int) voltage + "%");
        // The boundaries are exclusive. For example, 60 fails the >75 test and passes >50, so it
        // gets the 75 icon, while exactly 75 also gets the 75 icon and 25 gets the lowest one.
        if (voltage > 75) {
            battery_staus_img.setImageResource(R.mipmap.location_battery_100_icon_mikey);
        } else if (voltage > 50) {
            battery_staus_img.setImageResource(R.mipmap.location_battery_75_icon_mikey);
        } else if (voltage > 25) {
            battery_staus_img.setImageResource(R.mipmap.location_battery_50_icon_mikey);
        } else {
            battery_staus_img.setImageResource(R.mipmap.location_battery_25_icon_mikey);
        }

        ImageView locationStaus = (ImageView) rootView.findViewById(R.id.location_staus_img);
        // Starts the status animation that the layout's image holds. The status handlers swap in
        // another drawable and start it again.
        AnimationDrawable anim = (AnimationDrawable) locationStaus.getDrawable();
        anim.start();


        // Created on the thread that runs onCreateView. It handles only what==1, which comes from
        // the 6-second timeout after a live-locate tap: it hides the overlay and shows a network
        // error toast.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    try {


                        ll_hint.setVisibility(View.GONE);
                        showToast("网络异常请重试！");

                    } catch (Exception e) {


                        e.printStackTrace();
                    }
                }

            }
        };
        /*实时定位*/
        rootView.findViewById(R.id.baby_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay and hint view are looked up on each tap and kept in fields, because
                // the event handlers and hintHandler work on the same views.
                ll_hint = (FrameLayout) rootView.findViewById(R.id.ll_hint);
                ll_hint.setVisibility(View.VISIBLE);

                tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
                tv_hint.setText("正在努力联系手表...");

                // The request is sent only when clickFast(3000) returns false, but the overlay and
                // the timeout thread below start on every tap.
                if (!clickFast(3000)) {
                    request(BabyImmediateRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));
                }

                // Times out the first stage: after 6 seconds, if no later event has changed the
                // hint, it posts what==1 to the local handler.
                new Thread() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The hint text serves as the stage marker. Any handler that sets new text
                        // cancels this timeout just by changing it.
                        if (tv_hint.getText().equals("正在努力联系手表...")) {

                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                    }
                }.start();
            }

        });
        /*轨迹回放*/
        rootView.findViewById(R.id.baby_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the track playback screen inside the hosting activity.
                getBaseActivity().addFragmentWith(BabyTrackFragment.newInstance());

            }
        });
        /*设置安全区域*/
        rootView.findViewById(R.id.baby_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The safe-zone editor is a separate activity, not a fragment.
                startActivity(new Intent(getBaseActivity(), BabySafeZoneActivity.class));
            }
        });

        mMapView = (MapView) rootView.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        mAMap = mMapView.getMap();
        // Turns on the phone's own location layer and hides the zoom buttons. The watch's position
        // is drawn with separate markers in setPoint.
        mAMap.setMyLocationEnabled(true);
        mAMap.getUiSettings().setZoomControlsEnabled(false);

        BabyLocate babyLocate = AppData.getData().getNowBaby().getBabyLocate();
        // Draws the cached location only when both coordinates are nonzero, because zero is
        // treated as no fix. A null cache or a zero coordinate shows the no-record toast instead.
        if (babyLocate != null && babyLocate.getLat() != 0 & babyLocate.getLon() != 0) {
            setPoint(babyLocate.getLat(), babyLocate.getLon(), babyLocate.getRadius());

            TextView tv_time = (TextView) rootView.findViewById(R.id.tv_last_time);
            // The timestamp is in seconds, so it is multiplied by 1000L into the milliseconds that
            // Date expects. The long literal keeps the product in 64 bits.
            tv_time.setText("定位时间：" + dateFormat.format(new Date(babyLocate.getTimestamp() * 1000L)));

            // Only the exact type "LBS" gets the cell-based icon. Any other value is shown as GPS.
            if(babyLocate.getType().equals("LBS")){
                ImageView type = (ImageView) rootView.findViewById(R.id.location_type_img);
                type.setImageResource(R.mipmap.location_lbs_icon_mikey);
            }else {
                ImageView type = (ImageView) rootView.findViewById(R.id.location_type_img);
                type.setImageResource(R.mipmap.location_gps_icon_mikey);
            }

        } else {
            showToast("无手表定位记录！");
        }

        // Loads the watch's portrait from the server path through Volley's ImageLoader, capped at
        // 60x60.
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + AppData.getData().getNowBaby().getPortrait(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may call this right away with a cached bitmap or with none. gotPortrait
                // ignores a null result, and the rounded copy is kept in babyPortrait so that a
                // later setPoint can draw it too.
                babyPortrait = BitmapUtil.toRoundBitmap(response.getBitmap());
                gotPortrait(babyPortrait);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, 60, 60);

        return rootView;
    }

    @Override
    protected void onVisible() {
        // Runs each time the fragment becomes visible, so the map is refreshed from the server.
        // The BabyLastLocateEvent handler processes the reply.
        request(BabyLastLocateRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei()));
    }

    /**
     * 根据定位点在地图上添加一个点
     */
    public void setPoint(double lat, double lon, int radius) {
        // The same offset from AppData is added to both latitude and longitude before anything is
        // drawn.
        lat = lat + AppData.getData().getLocate_offset();
        lon = lon + AppData.getData().getLocate_offset();
        // Nothing is drawn only when both shifted coordinates are exactly zero. For example, with
        // an offset of 0, a point of (0, 0) returns here.
        if (lat == 0 & lon == 0) {
            return;
        }

        LatLng latlng = new LatLng(lat, lon);
        // Removes the circle and both markers from the previous call, so that the map shows only
        // one location at a time.
        if (circle != null) {
            circle.remove();// 去除其他点
        }
        if (marker != null) {
            marker.remove();
        }
        if (markerPortrait != null) {
            markerPortrait.remove();
        }

        // An accuracy circle with a radius in meters is drawn only when radius is nonzero. A
        // radius of 0 gives just the markers.
        if (radius != 0) {
            circle = mAMap.addCircle(new CircleOptions().center(latlng)
                    .radius(radius)
                    .strokeColor(Color.argb(50, 253, 143, 85))
                    .fillColor(Color.argb(50, 253, 121, 53))
                    .strokeWidth(2));
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));// 根据经纬度定位
        // The zoom is applied after centering, as a second camera update, so each call ends at
        // zoom level 17 on the new point.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        marker = mAMap.addMarker(new MarkerOptions().position(latlng)
                .draggable(true)

                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.safe_map_point_icon_mikey)));
        // Anchoring at (0.5, 0.5) centers the icon on the coordinate rather than placing its
        // bottom edge there.
        marker.setAnchor(0.5f, 0.5f);
        marker.showInfoWindow();

        // The portrait marker is added only if the image has already loaded. Otherwise gotPortrait
        // adds it when the image arrives.
        if (babyPortrait != null) {
            markerPortrait = mAMap.addMarker(new MarkerOptions().position(latlng)
                    .draggable(true)

                    .icon(BitmapDescriptorFactory
                            .fromBitmap(babyPortrait)));
            markerPortrait.setAnchor(0.5f, 0.5f);
            markerPortrait.showInfoWindow();
        }
    }

    /**
     * Handles a portrait that arrives after a point was drawn. It reuses the point marker's
     * position and replaces any earlier portrait marker. If no marker exists yet, it does nothing,
     * and setPoint picks up the bitmap later.
     */
    public void gotPortrait(Bitmap babyPortrait) {
        if (marker != null && babyPortrait != null) {
            if (markerPortrait != null) {
                markerPortrait.remove();
            }
            markerPortrait = mAMap.addMarker(new MarkerOptions().position(marker.getPosition())
                    .draggable(true)

                    .icon(BitmapDescriptorFactory
                            .fromBitmap(babyPortrait)));
            markerPortrait.setAnchor(0.5f, 0.5f);
            markerPortrait.showInfoWindow();
        }
    }

    /**
     * MQTT连接状态改变
     *
     * @param mqttStatusEvent
     */
    public void onEventMainThread(MqttStatusEvent mqttStatusEvent) {

        // When online, the hint moves to the sending stage and the status icon switches to the
        // online animation. When offline, the hint shows an unstable-network message for 2 seconds
        // before hintHandler hides the overlay.
        if (mqttStatusEvent.isOnline()) {
            tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
            tv_hint.setText("正在发送定位请求...");


            ImageView locationStaus = (ImageView) rootView.findViewById(R.id.location_staus_img);
            locationStaus.setImageResource(R.drawable.location_online_icon_mikey);
            AnimationDrawable anim = (AnimationDrawable) locationStaus.getDrawable();
            anim.start();
        } else {
            tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
            tv_hint.setText("手表网络不稳定，请稍候重试!");

            // Posts what==1 after 2 seconds, but only if the hint still shows the unstable-network
            // text.
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (tv_hint.getText().equals("手表网络不稳定，请稍候重试!")) {

                        Message message = new Message();
                        message.what = 1;
                        hintHandler.sendMessage(message);
                    }

                }
            }.start();
        }
    }

    TextView tv_hint;

    /**
     * Built when the fragment is constructed, so it runs on that thread's Looper. Codes 1, 3 and 4
     * only hide the overlay, and code 2 also shows a connection error toast. Exceptions are caught
     * and printed, so a failed hide does not propagate.
     */
    final Handler hintHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (msg.what == 1) {
                    ll_hint.setVisibility(View.GONE);
                }

                if (msg.what == 2) {
                    ll_hint.setVisibility(View.GONE);
                    showToast("连接异常请重试！");
                }

                if (msg.what == 3) {
                    ll_hint.setVisibility(View.GONE);
                }

                if (msg.what == 4) {
                    ll_hint.setVisibility(View.GONE);
                }


            } catch (Exception e) {


                e.printStackTrace();
            }
        }
    };

    public void onEventMainThread(BabyImmediateEvent babyImmediateEvent) {
        // A status of 200 means the server accepted the request, and the hint moves to waiting for
        // the watch. Any other status shows the unstable-network text and hides the overlay after
        // 2 seconds with code 3.
        if (babyImmediateEvent.getStatus() == 200) {

            tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
            tv_hint.setText("定位请求发送成功,正在定位手表...");

            ImageView locationStaus = (ImageView) rootView.findViewById(R.id.location_staus_img);
            locationStaus.setImageResource(R.drawable.location_online_icon_mikey);
            AnimationDrawable anim = (AnimationDrawable) locationStaus.getDrawable();
            anim.start();

            //20秒没收到位置的处理事件
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Reports a connection error with code 2 only if no MqttLocateEvent has
                    // replaced the hint during the 20-second wait.
                    if (tv_hint.getText().equals("定位请求发送成功,正在定位手表...")) {

                        Message message = new Message();
                        message.what = 2;
                        hintHandler.sendMessage(message);
                    }

                }
            }.start();


        }else {
            tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
            tv_hint.setText("手表网络不稳定，请稍候重试!");

            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // If a later event has already replaced this text, the overlay is left for
                    // that event's own timer.
                    if (tv_hint.getText().equals("手表网络不稳定，请稍候重试!")) {

                        Message message = new Message();
                        message.what = 3;
                        hintHandler.sendMessage(message);
                    }

                }
            }.start();
        }
    }

    /**
     * Receives a fresh position pushed over MQTT. It draws the position, fills the address,
     * accuracy, time and type views, and then hides the overlay 2 seconds later with code 4.
     */
    public void onEventMainThread(MqttLocateEvent mqttLocateEvent) {

        tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
        tv_hint.setText("收到手表最新位置！正在为您跳转...");


        // The push goes through the same setPoint as the cached location, so the same offset
        // applies and it replaces the old markers.
        setPoint(mqttLocateEvent.getLat(),mqttLocateEvent.getLon(),mqttLocateEvent.getRadius());

        tv_last_location = (TextView) rootView.findViewById(R.id.tv_last_location);

        tv_last_location.setText(mqttLocateEvent.getAddress());


        tv_accuracy = (TextView) rootView.findViewById(R.id.tv_accuracy);
        tv_accuracy.setText("（定位精度:" + mqttLocateEvent.getRadius() + "米）");


        TextView tv_time = (TextView) rootView.findViewById(R.id.tv_last_time);
        tv_time.setText("定位时间：" + dateFormat.format(new Date(mqttLocateEvent.getTimestamp() * 1000L)));


        if(mqttLocateEvent.getType().equals("LBS")){
            ImageView type = (ImageView) rootView.findViewById(R.id.location_type_img);
            type.setImageResource(R.mipmap.location_lbs_icon_mikey);
        }else {
            ImageView type = (ImageView) rootView.findViewById(R.id.location_type_img);
            type.setImageResource(R.mipmap.location_gps_icon_mikey);
        }

        // This final stage has its own 2-second timer. A new tap that changes the hint in the
        // meantime keeps the overlay for the new request.
        new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (tv_hint.getText().equals("收到手表最新位置！正在为您跳转...")) {

                    Message message = new Message();
                    message.what = 4;
                    hintHandler.sendMessage(message);
                }

            }
        }.start();
    }

    public void onEventMainThread(BabyLastLocateEvent babyLastLocateEvent) {
        // Hides the wait indicator first, so it closes on success and failure alike.
        hideWait();

        if (babyLastLocateEvent.getStatus() == 200) {

            BabyLastLocateEvent.DataEntity lastLocate = babyLastLocateEvent.getData();
            if (lastLocate != null) {
                // A zero latitude or longitude leaves the map and labels unchanged, with no toast.
                if (lastLocate.getLat() != 0 && lastLocate.getLon() != 0) {
                    setPoint(lastLocate.getLat(), lastLocate.getLon(), lastLocate.getRadius());  //设置位置

                    tv_last_location = (TextView) rootView.findViewById(R.id.tv_last_location);

                    // An empty address shows a no-data placeholder instead of a blank label.
                    if(lastLocate.getAddress().equals("")){
                        tv_last_location.setText("无可用数据！");
                    }else {
                        tv_last_location.setText(lastLocate.getAddress());
                    }

                    // A zero radius clears the accuracy label. A zero timestamp clears the time
                    // label rather than formatting time zero.
                    if (lastLocate.getRadius() == 0) {
                        tv_accuracy = (TextView) rootView.findViewById(R.id.tv_accuracy);
                        tv_accuracy.setText("");
                    } else {
                        tv_accuracy = (TextView) rootView.findViewById(R.id.tv_accuracy);
                        tv_accuracy.setText("（定位精度:" + lastLocate.getRadius() + "米）");
                    }


                    if (lastLocate.getTimestamp() == 0) {
                        TextView tv_time = (TextView) rootView.findViewById(R.id.tv_last_time);
                        tv_time.setText("");
                    } else {
                        TextView tv_time = (TextView) rootView.findViewById(R.id.tv_last_time);
                        tv_time.setText("定位时间：" + dateFormat.format(new Date(lastLocate.getTimestamp() * 1000L)));
                    }

                    if(lastLocate.getType().equals("LBS")){
                        ImageView type = (ImageView) rootView.findViewById(R.id.location_type_img);
                        type.setImageResource(R.mipmap.location_lbs_icon_mikey);
                    }else {
                        ImageView type = (ImageView) rootView.findViewById(R.id.location_type_img);
                        type.setImageResource(R.mipmap.location_gps_icon_mikey);
                    }

                }
            }
        } else {
            // Any non-200 status shows the server's message string in a toast.
            showToast("获取最后位置失败: " + babyLastLocateEvent.getMsgString());
        }
    }

    @Override
    public void onPause() {
        // The MapView gets the fragment's onPause, onResume and onDestroy, as well as onCreate in
        // onCreateView.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();

        // The portrait's pixel memory is freed only after the map view has been torn down.
        if (babyPortrait != null) {
            babyPortrait.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Takes a duration in milliseconds and prints it as elapsed time, showing only the largest
     * units. For example, 90061000 ms gives day 1, hour 1, min 1 and the day-hour-minute form. Any
     * duration under 60000 ms falls through to the under-one-minute text.
     */
    private static String formatTimeDuration(long timeStamp) {
        long second = timeStamp / 1000;
        long secondOfMinute = timeStamp / 1000 % 60;
        long min = timeStamp / 1000 / 60 % 60;
        long hour = timeStamp / 1000 / 60 / 60 % 24;
        long day = timeStamp / 1000 / 60 / 60 / 24;

        return day > 0 ? "" + day + "天" + hour + "小时" + min + "分钟前" :
                hour > 0 ? "" + hour + "小时" + min + "分钟前" :
                        min > 0 ? "" + min + "分钟前" :
                                "一分钟内";
    }

    /**
     * Shows a progress dialog with the given message. After 3 seconds a background thread
     * dismisses it only when off is true, so with false the dialog stays up.
     */
    private void newDialog(String msg, final boolean off) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(msg);
        pd.show();

        new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (off) {
                    pd.dismiss();
                }

            }
        }.start();
    }

    /**
     * Shows the enable-Bluetooth dialog only when checkBtOpen reports Bluetooth as not enabled.
     */
    public void check_bt_on() {
        if (!checkBtOpen()) {
            showOpenBTDialog();
        }
    }

    protected void showOpenBTDialog() {
        // Closes and drops any dialog from an earlier call, so openBtDialog only ever refers to
        // the newest one.
        if (openBtDialog != null) {
            if (openBtDialog.isShowing()) {
                openBtDialog.dismiss();
            }
            openBtDialog.cancel();
            openBtDialog = null;
        }
        // The custom theme is applied through a ContextThemeWrapper around the activity. The
        // positive button only closes the dialog, and the negative button opens the system
        // Bluetooth settings.
        openBtDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Mickey_Mouse))
                .setTitle("蓝牙不可用")
                .setMessage("蓝牙当前处于“关闭”状态。只有启用蓝牙后才能使用蓝牙相关功能。请在“设置”应用程序中启用蓝牙。")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        // NEW_TASK lets the settings screen start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .create();
        // The system-alert window type lets the dialog show above other windows. This window type
        // needs the matching overlay permission on Android.
        openBtDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        openBtDialog.show();
    }

    /**
     * A device with no default adapter counts as not open, and its support status is only logged.
     * Otherwise the result is the adapter's enabled state.
     */
    private boolean checkBtOpen() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            checkBluetoothSupport();
            return false;
        }
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Returns true only when an adapter exists and the package manager reports Bluetooth LE. Each
     * failing case logs its own reason.
     */
    private boolean checkBluetoothSupport() {
        boolean result = false;
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            L.wtf("not support bluetooth");
        } else if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            L.wtf("not support ble");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Holds the single enable-Bluetooth dialog managed by showOpenBTDialog.
     */
    AlertDialog openBtDialog;

    /**
     * 蓝牙开关状态改变
     *
     * @param btEvent
     */
    public void onEventMainThread(BtEvent btEvent) {

        // Runs only when the event reports Bluetooth off on API 18 or higher. It rebuilds the same
        // anti-lost switch state and listener that onCreateView sets up.
        if (!btEvent.state && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            tittleLayout.getSlideSwitchButton().setState(AppData.getData().isAntiLost());
            tittleLayout.getSlideSwitchButton().setSlideable(false);

            // Unlike onCreateView, this path does not check AppData or the user for null before
            // reading the admin value.
            if (AppData.getData().getUser().getAdmin() == 1) {

                if(AppData.getData().isAntiLost()){
                    tittleLayout.setRightButton(R.mipmap.tittle_bt_on_icon_mikey, null);
                }else {
                    tittleLayout.setRightButton(R.mipmap.tittle_bt_off_icon_mikey, null);
                }
                tittleLayout.getSlideSwitchButton().setEnabled(true);
                tittleLayout.getSlideSwitchButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (MainActivity.BT_OK) {
                            AppData.getData().setAntiLost(!AppData.getData().isAntiLost());
                            tittleLayout.getSlideSwitchButton().setState(AppData.getData().isAntiLost());
                            if(AppData.getData().isAntiLost()){
                                tittleLayout.setRightButton(R.mipmap.tittle_bt_on_icon_mikey, null);
                            }else {
                                tittleLayout.setRightButton(R.mipmap.tittle_bt_off_icon_mikey, null);
                            }
                        } else {
                            showToast("尚未连接到手表");
                        }

                    }
                });

                tittleLayout.getSlideSwitchButton().setVisibility(View.VISIBLE);
            }
        }
    }
}
