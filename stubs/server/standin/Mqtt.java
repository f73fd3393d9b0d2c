// Stand-in for the watch backend's MQTT broker and its pushes: an embedded moquette broker; the
// backend publishes {"mtype":..,..} to telling/<session>/<userid>/<mtype> of each user concerned
// (the app subscribes to telling/<session>/<userid>/# and dispatches on mtype, see MqttConnection).
package standin;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

final class Mqtt {
    private static Server broker;

    static void start(String host, int port) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("immediate_buffer_flush", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
    }

    static void stop() {
        if (broker != null) broker.stopServer();
        broker = null;
    }

    /** Publishes payload (mtype added) to the user's topic; a user without a session gets nothing. */
    static void push(JsonObject user, String mtype, JsonObject payload) {
        String session = State.s(user, "session");
        if (broker == null || session.isEmpty()) return;
        payload.addProperty("mtype", mtype);
        String json = payload.toString();
        String topic = "telling/" + session + "/" + State.s(user, "userid") + "/" + mtype;
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .messageId(1).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "standin");
        System.out.println("[standin] MQTT " + topic + " " + json);
    }
}
