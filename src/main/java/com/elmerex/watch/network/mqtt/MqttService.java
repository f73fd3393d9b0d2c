/*
 * Long-running Android service that owns the MQTT connection and reacts to the events it
 * publishes. onStartCommand either forwards a keep-alive alarm to the current connection or
 * replaces that connection with one for the topic in the intent. The service is registered on the
 * default EventBus from onCreate until onDestroy. Its onEventMainThread handlers refresh the
 * cached baby and family lists through Volley, store successful replies in AppData, ask for a new
 * login when the current user is removed, and raise status-bar notifications.
 */
package com.elmerex.watch.network.mqtt;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.android.volley.Request;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.FamilyBabyEvent;
import com.elmerex.watch.network.http.event.FamilyUserEvent;
import com.elmerex.watch.network.http.request.FamilyBabyRequest;
import com.elmerex.watch.network.http.request.FamilyUserRequest;
import com.elmerex.watch.network.mqtt.event.MqttCustomEvent;
import com.elmerex.watch.network.mqtt.event.MqttMessageEvent;
import com.elmerex.watch.network.mqtt.event.MqttModifyBabyEvent;
import com.elmerex.watch.network.mqtt.event.MqttNewBabyEvent;
import com.elmerex.watch.network.mqtt.event.MqttNewFamilyEvent;
import com.elmerex.watch.network.mqtt.event.MqttOutBabyEvent;
import com.elmerex.watch.network.mqtt.event.MqttOutFamilyEvent;
import com.elmerex.watch.network.mqtt.event.MqttSafeRegionEvent;
import com.elmerex.watch.network.mqtt.event.MqttVoltageEvent;
import com.elmerex.watch.network.mqtt.event.ReLoginEvent;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.event.BabyChangeEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.List;

public class MqttService extends Service {

    /**
     * Built from the app's package name when the class loads, so the application instance must
     * already exist. MqttConnection tags its alarm intents with it, and onStartCommand compares
     * against it.
     */
    public static final String ACTION_KEEPALIVE = MyApp.getInstance().getPackageName() + ".KEEP_ALIVE";

    /**
     * 发送心跳包的时间
     */
    public static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 28;// 28 分钟

    /**
     * Null until a start intent with a non-empty topic arrives. Every later start intent
     * disconnects it and replaces it.
     */
    MqttConnection mqttConnection;

    @Override
    public void onCreate() {
        super.onCreate();

        EventBus.getDefault().register(this);

        L.e("eventbus开启");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 返回START_STICKY，服务被杀死后由系统重新启动
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can pass a null intent; then nothing is done and no connection is
        // rebuilt.
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_KEEPALIVE)) {
                keepAlive();
            } else {
                L.e("MqttService");
                // Any start intent other than a keep-alive closes the current connection first. If
                // the intent has no usable topic, the service is left without a connection.
                if (mqttConnection != null) {
                    mqttConnection.disconnect();
                }
                if (intent.hasExtra("topic")) {
                    String topic = intent.getStringExtra("topic");
                    if (!topic.equals("")) {
                        try {
                            // The new connection's constructor schedules its own keep-alive alarm,
                            // replacing the one cancelled by the disconnect above.
                            mqttConnection = new MqttConnection(this,topic);
                            mqttConnection.connect();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Disconnecting cancels the keep-alive alarm. Unregistering pairs with onCreate so the bus
        // holds no reference to a destroyed service.
        if (mqttConnection != null) {
            mqttConnection.disconnect();
        }

        EventBus.getDefault().unregister(this);

        L.e("eventbus关闭");

        super.onDestroy();
    }


    /**
     * 保持活跃
     */
    private synchronized void keepAlive() {
        // Synchronized, so keep-alive sends are serialized. With no connection, the alarm is
        // simply ignored.
        if (mqttConnection != null) {
            mqttConnection.sendKeepAlive();
        }
    }

    /**
     * Each of the three baby events only triggers a fresh fetch of the whole baby list with the
     * current session; the event's own content is not read.
     */
    public void onEventMainThread(MqttNewBabyEvent mqttNewBabyEvent) {


        request(FamilyBabyRequest.make(AppData.getData().getSession()));

    }

    public void onEventMainThread(MqttModifyBabyEvent mqttModifyBabyEvent) {


        request(FamilyBabyRequest.make(AppData.getData().getSession()));

    }

    public void onEventMainThread(MqttOutBabyEvent mqttOutBabyEvent) {


        request(FamilyBabyRequest.make(AppData.getData().getSession()));

    }

    public void onEventMainThread(FamilyBabyEvent familyBabyEvent) {

        // Only status 200 replaces the cached babies and posts BabyChangeEvent. Any other reply
        // leaves the cache as it was.
        if (familyBabyEvent.getStatus() == 200) {
            AppData.getData().setBabys(familyBabyEvent);

            EventBus.getDefault().post(new BabyChangeEvent());

        }

    }


    /**
     * The voltage and message handlers also use notification ID 0, so each of these replaces
     * whichever of them is showing.
     */
    public void onEventMainThread(final MqttSafeRegionEvent mqttSafeRegionEvent) {
        // 获得系统通知管理器
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 设置点击通知后返回到LoginActivity界面
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);

        Notification notify1 = new Notification();
        notify1.icon = R.mipmap.ic_launcher1; // 设置在顶部状态栏的通知图标
        // Only the exact action string enter counts as entering; any other value shows the leaving
        // text.
        if (mqttSafeRegionEvent.getAction().equals("enter")) {
            notify1.tickerText = "宝贝进入了安全区域"; // 设置在状态栏的通知标题
        } else {
            notify1.tickerText = "宝贝离开了安全区域"; // 设置在状态栏的通知标题
        }
        notify1.when = System.currentTimeMillis(); // 设置通知显示的时间

        notify1.setLatestEventInfo(this, "安全", mqttSafeRegionEvent.getString(), // 设置通知显示的内容
                pendingIntent);
        notify1.number = 1; // 设置消息通知的数量
        notify1.flags |= Notification.FLAG_AUTO_CANCEL;

        // 将通知显示
        manager.notify(0, notify1);
    }

    public void onEventMainThread(final MqttVoltageEvent mqttVoltageEvent) {
        // 获得系统通知管理器
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 设置点击通知后返回到LoginActivity界面
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);

        Notification notify1 = new Notification();
        notify1.icon = R.mipmap.ic_launcher1; // 设置在顶部状态栏的通知图标
        notify1.tickerText = "请注意：电量过低"; // 设置在状态栏的通知标题
        notify1.when = System.currentTimeMillis(); // 设置通知显示的时间

        // The voltage is shown as a percentage, so a value of 15 ends the text with 15%.
        notify1.setLatestEventInfo(this, "电量过低", "剩余电量：" + mqttVoltageEvent.getVoltage() + "%", // 设置通知显示的内容
                pendingIntent);
        notify1.number = 1; // 设置消息通知的数量
        notify1.flags |= Notification.FLAG_AUTO_CANCEL;

        // 将通知显示
        manager.notify(0, notify1);
    }

    //新消息 通知
    public void onEventMainThread(MqttMessageEvent mqttMessageEvent) {

        L.e("收到消息了。。。。。。。。。。。。。。。。。。。。。。。1。");

        // Notifies only when the app's own package is not on top. getCurrentPackageName returns an
        // empty string when the process is in the background, so that case always notifies.
        if(!getCurrentPackageName().equals("com.elmerex.watch")){

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), 0);

            Notification notify1 = new Notification();
            notify1.icon = R.mipmap.ic_launcher1;
            notify1.tickerText = "您有新短消息，请注意查收！";
            notify1.when = System.currentTimeMillis();
            // Sets a fallback text with the raw sender ID. The branches below overwrite it with a
            // relation name for UserAudio messages, or a baby name otherwise, when the sender is
            // in the cached map.
            notify1.setLatestEventInfo(this, "新消息", "来自成员" + mqttMessageEvent.getSender(), pendingIntent);

            // 让手机响铃和震动
            notify1.defaults = Notification.DEFAULT_SOUND;// 声音
            notify1.defaults |= Notification.DEFAULT_VIBRATE;// 震动

            if (mqttMessageEvent.getType().equals("UserAudio")) {
                if (AppData.getData().getFamilyUsers() != null &&
                        AppData.getData().getFamilyUsers().containsKey(mqttMessageEvent.getSender()))
                    notify1.setLatestEventInfo(this, "新消息", "来自" +
                            AppData.getData().getFamilyUsers().get(mqttMessageEvent.getSender()).getRelate(), pendingIntent);
            } else {
                if(AppData.getData() != null && AppData.getData().getBabys() != null){
                    if (AppData.getData().getBabys().containsKey(mqttMessageEvent.getSender())) {
                        notify1.setLatestEventInfo(this, "新消息", "来自" +
                                AppData.getData().getBabys().get(mqttMessageEvent.getSender()).getName(), pendingIntent);

                    }
                }
            }

            notify1.number = 1; // 设置消息通知的数量
            // 设置消息通知在状态栏上出现之后，手动点击后通知消失
            notify1.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(0, notify1);
        }

    }

    //获取栈顶界面的包名
    private String getCurrentPackageName(){
        String pkgName = "";
        // Since Android 5 getRunningTasks lists the app's own task even in the background, so a
        // process that is not in the foreground has no package on top.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(self);
        // getMyMemoryState fills in importance. Anything other than foreground returns the empty
        // name before the task list is queried.
        if (self.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return pkgName;
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks only for the most recent task, and its top activity's package is returned.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
        ComponentName componentInfo = taskInfo.topActivity;
        pkgName = componentInfo.getPackageName();

        return pkgName;
    }


    public void onEventMainThread(MqttNewFamilyEvent mqttNewFamilyEvent) {
        request(FamilyUserRequest.make(AppData.getData().getSession()));
    }

    public void onEventMainThread(MqttOutFamilyEvent mqttOutFamilyEvent) {
        // If the removed member is the logged-in user, a ReLoginEvent is posted instead of
        // refreshing a family list this user no longer belongs to.
        if (mqttOutFamilyEvent.getUserid().equals(AppData.getData().getUser().getUserid())) {
            EventBus.getDefault().post(new ReLoginEvent("您已被管理员删除"));
        } else {
            request(FamilyUserRequest.make(AppData.getData().getSession()));
        }
    }

    public void onEventMainThread(FamilyUserEvent familyUserEvent) {
        // Same rule as the baby list: the family cache is replaced only on status 200.
        if (familyUserEvent.getStatus() == 200) {
            AppData.getData().setFamilyUsers(familyUserEvent);
        }
    }

    public void onEventMainThread(MqttCustomEvent mqttCustomEvent) {


        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification mqttCustomNotification = makeNotification(mqttCustomEvent.getTitle(), mqttCustomEvent.getContent());
        // The ID comes from the event's hash code rather than the shared 0, so a custom push does
        // not replace the other notifications unless the codes match.
        nManager.notify(mqttCustomEvent.hashCode(), mqttCustomNotification);
    }

    private Notification makeNotification(String tittle, String msg) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher1);
        builder.setContentTitle(tittle);
        builder.setContentText(msg);
        // Unlike the other notifications, tapping this one opens MainActivity rather than
        // LoginActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
        // DEFAULT_ALL sets every default flag: sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        // build() exists from Jelly Bean onward, and older versions fall back to getNotification.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? builder.build() : builder.getNotification();

    }

    /**
     * Both overloads hand the request to the queue held by the application instance; the second
     * one also passes the tag along.
     */
    public <T> void request(Request<T> req) {
        MyApp.getInstance().addToRequestQueue(req);
    }

    public <T> void request(Request<T> req, String tag) {
        MyApp.getInstance().addToRequestQueue(req, tag);
    }

}
