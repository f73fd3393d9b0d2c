/*
 * Keeps one MQTT subscription to a single topic alive and turns its pushed JSON messages into
 * typed EventBus events. The constructor only schedules a repeating keep-alive alarm aimed at
 * MqttService. connect rebuilds the client, attaches a tracer and a listener, and opens the link,
 * subscribing once it succeeds. Payloads are routed by their mtype field through a fixed table. A
 * dropped link is reconnected until disconnect sets needClose and cancels the alarm.
 */
package com.elmerex.watch.network.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.elmerex.watch.config.MqttConfig;
import com.elmerex.watch.network.mqtt.event.MqttCustomEvent;
import com.elmerex.watch.network.mqtt.event.MqttLocateEvent;
import com.elmerex.watch.network.mqtt.event.MqttMessageEvent;
import com.elmerex.watch.network.mqtt.event.MqttModifyBabyEvent;
import com.elmerex.watch.network.mqtt.event.MqttNewAuthEvent;
import com.elmerex.watch.network.mqtt.event.MqttNewBabyEvent;
import com.elmerex.watch.network.mqtt.event.MqttNewFamilyEvent;
import com.elmerex.watch.network.mqtt.event.MqttOutBabyEvent;
import com.elmerex.watch.network.mqtt.event.MqttOutFamilyEvent;
import com.elmerex.watch.network.mqtt.event.MqttSafeRegionEvent;
import com.elmerex.watch.network.mqtt.event.MqttStatusEvent;
import com.elmerex.watch.network.mqtt.event.MqttVoltageEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.hawtdispatch.Dispatch;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.codec.MQTTFrame;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttConnection {

	String TAG = "MqttConnection";

	private CallbackConnection callbackConnection;
	private MQTT mqtt;
	/**
	 * Maps each mtype value to the event class its JSON is parsed into. For example, a payload
	 * whose mtype is voltage becomes a MqttVoltageEvent. mtype values not listed here are dropped.
	 */
	private static Map<String,Class> MqttEventList = new HashMap<String,Class>(){
		{
			put("custom", MqttCustomEvent.class);
			put("locate", MqttLocateEvent.class);
			put("message", MqttMessageEvent.class);
			put("modifybaby", MqttModifyBabyEvent.class);
			put("newauth", MqttNewAuthEvent.class);
			put("newbaby", MqttNewBabyEvent.class);
			put("newfamily", MqttNewFamilyEvent.class);
			put("outbaby", MqttOutBabyEvent.class);
			put("outfamily", MqttOutFamilyEvent.class);
			put("saferegion", MqttSafeRegionEvent.class);
			put("status", MqttStatusEvent.class);
			put("voltage", MqttVoltageEvent.class);
		}
	};
	private Gson gson;

	// 当前连接的mqtt消息主题
	private String topic;

	private Context context;

	/**
	 * Within this class only disconnect sets it. The listener checks it so that a deliberate close
	 * is not undone by the automatic reconnect.
	 */
	public boolean needClose = false;

	/**
	 * Does not connect: it only stores the topic and context and schedules the keep-alive alarm,
	 * so connect must be called afterwards.
	 */
	public MqttConnection(Context context, String topic) throws URISyntaxException {
		this.topic = topic;

		this.context = context;
		startKeepAlives();

		L.e("MqttConnection");
	}


	/**
	 * Any previous connection is closed first so this instance keeps one client. Clean session is
	 * on, so the broker keeps no subscription across connections, which is why startConn
	 * subscribes again after every connect.
	 */
	public void init() throws URISyntaxException {
		if(callbackConnection != null){
			callbackConnection.disconnect(null);
		}

		if (mqtt != null) {
			mqtt = null;
		}
		mqtt = new MQTT();

		mqtt.setHost(MqttConfig.getServerURI());

		mqtt.setClientId(MqttConfig.getClientID());
		mqtt.setUserName(MqttConfig.getUserName());
		mqtt.setPassword(MqttConfig.getPassword());

		mqtt.setCleanSession(true);
		mqtt.setKeepAlive(MqttConfig.getKeepAlive());  // 发送心跳包的间隔,单位是秒

		mqtt.setConnectAttemptsMax(10);                   //设置socket重试次数
		mqtt.setReconnectDelay(1000);                     //第一次重新连接的等待时间,单位毫秒
		mqtt.setReconnectDelayMax(30 * 1000);             //设置重新连接尝试之间的最大时间
		mqtt.setDispatchQueue(Dispatch.createQueue(topic));
		callbackConnection = mqtt.callbackConnection();
    }

	/**
	 * The order matters. init must run first because setTracer and setListener use the mqtt and
	 * callbackConnection it creates. startConn comes last so the listener is in place before any
	 * message arrives.
	 */
	public void connect() {
		L.e("MqttConnection connect");

		//2、创建MQTT连接
		try {
			init();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		//3、监听3种状态
		setTracer();
		//4、接收Mqtt服务端推送
		setListener();
		//5、服务端连接
		startConn();
    }


	public void setTracer(){
		mqtt.setTracer(new Tracer() {
			//onReceive在client链接和接收到服务器返回的一些东西的时候回调用。
			//client和server之间的ping也会被回调到。
			@Override
			public void onReceive(MQTTFrame frame) {
				L.w("Tracer中的receive：frame = " + frame.toString());
			}

			//onSend在client发送消息的时候
			@Override
			public void onSend(MQTTFrame frame) {
                L.w("Tracer中的send：frame = " + frame.toString());
			}

			//client和server之间的连接状态的改变，一般来说没什么用，扔调试信息。
			@Override
			public void debug(String message, Object... args) {
                L.w("Tracer中的receive：frame = " + String.format("debug: " + message, args));
			}
		});
	}



	public void setListener(){
		callbackConnection.listener(new Listener() {

			@Override
			public void onConnected() {
				L.w("mqtt 监听到连接成功了");
			}

			//当client与server的连接断开之后调用
			@Override
			public void onDisconnected() {
                L.w("mqtt 监听到连接断开了");
				L.w("mqtt", "异常连接断开，准备手动重连");

                // Without this check, disconnect would at once be followed by a new connection.
                if (!MqttConnection.this.needClose) {
                    MqttConnection.this.connect();
                }
			}
			//对于CallbackConnection里面有些操作是需要获取返回值的，
			//例如connect、subscribe、publish等进行一切可能出现异常的时候都会调用到这里。
			@Override
			public void onFailure(Throwable value) {
				L.w("mqtt 监听到连接失败时：" + value.getMessage());
			}

			//接收服务端的推送
			@Override
			public void onPublish(UTF8Buffer topic, Buffer payload, Runnable onComplete) {
				L.w("mqtt 接受到的推送：topic = " + topic.toString());

				String strResult = payload.utf8().toString();
				// Drops any bytes before the first brace so the rest parses as a JSON object. For
				// example, ab{"mtype":"status"} becomes {"mtype":"status"}.
				strResult = strResult.substring(strResult.indexOf("{"));

                L.w("mqtt 接受的推送：" + strResult);

				onComplete.run();//onComplete一定要run下，不然消息就一直停在服务器端，不会推送过来

				//分发消息
				try {
					JSONObject result = new JSONObject(strResult);
					// Messages without mtype, or with an mtype missing from MqttEventList, are
					// acknowledged above but posted nowhere.
					if(result.has("mtype")){
						String type = (String)result.get("mtype");
						L.w("mqtt 接受的推送: type = " +type);
						if(MqttEventList.containsKey(type)){
							L.w("containsKey -> " + type);
							gson = new Gson();
							// The whole payload, not just mtype, is parsed into the mapped class
							// and posted. MqttService's onEventMainThread handlers then receive it
							// on the main thread.
							EventBus.getDefault().post(gson.fromJson(strResult, MqttEventList.get(type)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void startConn(){
		callbackConnection.connect(new Callback<Void>() {
			@Override
			public void onSuccess(Void v) {

				L.w("mqtt connect的连接成功了：");

				L.w("mqtt 订阅主题：" + topic);

				// AT_LEAST_ONCE makes the broker redeliver until acknowledged, which is why
				// onPublish runs onComplete.
				Topic[] topics = {new Topic(topic, QoS.AT_LEAST_ONCE)};
				callbackConnection.subscribe(topics, new Callback<byte[]>() {
					@Override
					public void onSuccess(byte[] qoses) {
						L.w("mqtt 订阅主题成功");
					}

					@Override
					public void onFailure(Throwable value) {
						L.w("mqtt 订阅主题失败：" + value.toString());
					}
				});
			}

			@Override
			public void onFailure(Throwable value) {
				L.w("mqtt connect的连接失败" + Log.getStackTraceString(value));
			}
		});
	}

	/**
	 * needClose is set before closing so the onDisconnected callback this close triggers does not
	 * reconnect. Cancelling the alarm stops keep-alive intents from reaching the service.
	 */
	public void disconnect() {

		L.w("mqtt discontent");

		needClose = true;
		stopKeepAlives();
		if (callbackConnection != null) {
			callbackConnection.disconnect(null);
		}
	}

	/**
	 * Runs when the keep-alive alarm fires. It publishes the client ID to a topic made of that ID
	 * plus /keepalive; for example, ID abc gives topic abc/keepalive with payload abc.
	 */
	public void sendKeepAlive() {

		L.w("mqtt Sending keep alive");

		if (!connIsNull()) {
			publishToTopic(MqttConfig.getClientID() + "/keepalive", MqttConfig.getClientID());
		}
	}

	private void publishToTopic(String topicName, String message) {
		if (callbackConnection == null) {
			L.w("mqtt No connection to public to");
			return;
		}
		callbackConnection.publish(topicName, message.getBytes(), QoS.AT_LEAST_ONCE, false, null);
	}

	private void startKeepAlives() {
		Intent i = new Intent();
		i.setClass(context, MqttService.class);
		i.setAction(MqttService.ACTION_KEEPALIVE);
		// Request code 0 and an intent with the same class and action let stopKeepAlives build an
		// equal PendingIntent, which is what cancel matches on.
		PendingIntent pi = PendingIntent.getService(this.context, 0, i, 0);
		// RTC_WAKEUP wakes the device. The first alarm fires one KEEP_ALIVE_INTERVAL from now
		// (1000 * 60 * 28 = 1,680,000 ms) and then repeats at that interval.
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// 设置重复闹钟，定时发送心跳包
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MqttService.KEEP_ALIVE_INTERVAL, MqttService.KEEP_ALIVE_INTERVAL, pi);

	}

	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(context, MqttService.class);
		i.setAction(MqttService.ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this.context, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * callbackConnection是否为空
	 */
	public boolean connIsNull() {
		// True until the first connect, because init is the only place that sets
		// callbackConnection and nothing here resets it to null.
		return (callbackConnection == null);
	}

}
