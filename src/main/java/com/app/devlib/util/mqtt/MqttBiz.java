/*
 * Keeps one shared MQTT connection for the app and sends incoming messages out as EventBus events.
 * Credentials go in first through updateMqttParams, and setBoxs should be set before subscribing.
 * Then open(context) builds and connects a client and starts a 10-second watchdog that rebuilds
 * the client while it exists but is disconnected. The singleton listens for StringEvent FOREGROUND
 * and BACKGROUND to reopen or close the connection. On every completed connection, MyMqttCallback
 * unsubscribes and resubscribes the topic templates, with "+" replaced by the selected box number
 * and by the edge numbers of boxes under it, and parsed messages are posted as MqttMsgEvent.
 */
package com.app.devlib.util.mqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.devlib.app.App;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.event.MqttMsgEvent;
import com.app.devlib.event.StringEvent;
import com.app.devlib.models.BoxBean;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.util.Utils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MqttBiz {

    /**
     * Read once when the class loads; the system property "mqtt_server" overrides the default
     * broker URI.
     */
    public static final String mqtt_server = System.getProperty("mqtt_server", "tcp://203.0.113.10:1883");
    /**
     * Static, set through updateMqttParams; open does nothing while either this or password is
     * empty.
     */
    public static String username;
    public static String password;
    /**
     * Shared static client: null means closed. open refuses to run while it is non-null, and close
     * sets it back to null.
     */
    static MqttClient client;
    /**
     * Topic templates in which "+" is replaced by a device or edge number before subscribing.
     */
    public static List<String> subscriptions;
    /**
     * Iterated by subscribeTopics and unSubscribeTopics without a null check, so it must be set
     * through setBoxs beforehand.
     */
    private List<BoxBean> boxs;
    private static volatile MqttBiz instance = null;

    /**
     * Registers on EventBus as soon as it is built, so the single instance receives StringEvents
     * from the first getInstance call until destroy.
     */
    private MqttBiz() {
        EventBus.getDefault().register(this);
    }

    public MqttBiz setBoxs(List<BoxBean> boxs) {
        this.boxs = boxs;
        return this;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static MqttBiz getInstance() {
        if (instance == null) {//双层检测机制
            synchronized (MqttBiz.class) {//同步锁
                if (instance == null) { //最终创建实例
                    instance = new MqttBiz();
                }
            }
        }
        return instance;
    }

    private Context context = null;

    /**
     * Returns after only logging if credentials are missing, a client already exists or the
     * context is null. The log shows the password only when it is empty and prints "***"
     * otherwise.
     */
    public void open(Context context) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || client != null || context == null) {
            System.out.println("init failured, username->" + username + " password->" + (TextUtils.isEmpty(password) ? password : "***") + " client->" + client + " context->" + context);
            return;
        }
        System.out.println("mqttbiz open start");
        this.context = context;
        init();
        startTask();
    }

    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
    /**
     * Rebuilds the connection. The watchdog calls dispatchMessage directly, which runs
     * handleMessage at once on the pool thread rather than through the Looper, so close and the
     * blocking init run off the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            close();
            init();
        }
    };

    /**
     * Set once and never cleared, so later open calls do not schedule a second watchdog.
     */
    private boolean taskStarted = false;

    private void startTask() {
        if (taskStarted)
            return;
        taskStarted = true;

        // Reconnects only when a network is available, the app is in the foreground and a client
        // exists but is disconnected. After close has cleared the client it does nothing, so
        // reconnection after background comes from the FOREGROUND event.
        Runnable runnable = () -> {

            if (isConnectIsNormal()) {

                if (Utils.isAppForeground(context)) {
                    if (client != null && !client.isConnected()) {//重新连接
                        handler.dispatchMessage(new Message());
                    }
                }
            }
        };
        // Fixed delay: each check starts 10 s after the previous one ends, so a slow connect (up
        // to the 10 s timeout) pushes the next check back.
        pool.scheduleWithFixedDelay(runnable, 10, 10, TimeUnit.SECONDS);
    }

    private boolean isConnectIsNormal() {
        // Needs the context stored by open; it is null before open and after destroy.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    private void init() {
        MqttConnectOptions options = new MqttConnectOptions();
        try {
            MemoryPersistence persistence = new MemoryPersistence();
            // The client ID comes from the Android ID, so a second connection from the same device
            // uses the same ID.
            client = new MqttClient(mqtt_server, "mqttandroid_" + App.androidId, persistence);
            // A clean session means the broker keeps no subscriptions between connections, which
            // is why connectComplete subscribes again each time.
            options.setCleanSession(true);
            // With automatic reconnect off, reconnection happens only through the watchdog or a
            // FOREGROUND event.
            options.setAutomaticReconnect(false);//不再自动重连
            options.setKeepAliveInterval(30);
            options.setConnectionTimeout(10);
            options.setUserName(username);
            options.setPassword(password.toCharArray());
            client.setCallback(new MyMqttCallback(context, this));
            // Blocks until the broker accepts or refuses. On failure the exception is printed but
            // the client stays assigned, so the watchdog later finds it disconnected and rebuilds
            // it.
            client.connectWithResult(options);
            System.out.println("mqttbiz open end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters first, so no FOREGROUND event can reopen the connection while it is being torn
     * down.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        this.context = null;
        close();
        pool.shutdown();
    }

    public void close() {
        System.out.println("mqttbiz close");
        if (client != null) {
            try {
                if (client.isConnected())
                    client.disconnect();
                client.close();
                client = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the values; they are used by the next init, and an open connection is left as it
     * is.
     */
    public void updateMqttParams(String userName, String psd) {
        username = userName;
        password = psd;
    }

    /**
     * Example: with template "t/+/state" and selected box "A", it subscribes "t/A/state". For each
     * box whose master is "A" with edgeNo "E1", it subscribes every template not ending in
     * "systemstate/sync" with "E1" in place of "+". Any exception other than MqttException stops
     * the remaining subscriptions.
     */
    public void subscribeTopics() {
        if (subscriptions == null || subscriptions.isEmpty())
            return;
        try {
            for (String str : subscriptions) {
                subscribeTopic(str.replace("+", App.selectBoxDeviceNo));
            }
            for (BoxBean box : boxs) {
                if (Objects.equals(App.selectBoxDeviceNo, box.master)) {
                    for (String str : subscriptions) {
                        if (!str.endsWith("systemstate/sync")) {
                            subscribeTopic(str.replace("+", box.edgeNo));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeTopic(final String topic) {
        try {
            client.subscribe(topic);
            System.out.println(" subscribeTopic topic->" + topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips a template when it or the selected box number is empty. It removes the same topic set
     * that subscribeTopics adds.
     */
    public void unSubscribeTopics() {
        if (subscriptions == null || subscriptions.isEmpty())
            return;
        for (String str : subscriptions) {
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(App.selectBoxDeviceNo))
                continue;
            unSubscribeTopic(str.replace("+", App.selectBoxDeviceNo));
        }
        for (BoxBean box : boxs) {
            if (Objects.equals(App.selectBoxDeviceNo, box.master)) {
                for (String str : subscriptions) {
                    if (!str.endsWith("systemstate/sync")) {
                        unSubscribeTopic(str.replace("+", box.edgeNo));
                    }
                }
            }
        }
    }

    private void unSubscribeTopic(String topic) {
        try {
            client.unsubscribe(topic);
            System.out.println(" unSubscribeTopic topic->" + topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * QoS 0 delivers at most once with no retry; the payload uses the platform default charset. It
     * needs an open client.
     */
    public void publishMessage(String publishTopic, String publishMessage) {

        try {
            MqttMessage message = new MqttMessage();
            message.setQos(0);
            message.setPayload(publishMessage.getBytes());
            client.publish(publishTopic, message);
        } catch (MqttException me) {
            System.err.println("Error Publishing: " + me.getMessage());
            me.printStackTrace();

        }
    }

    /**
     * ASYNC runs on an EventBus background thread, so the blocking connect in open does not hold
     * up the poster. RECONNECT is posted whether or not open actually connected.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(StringEvent event) {
        if (event.getTitle().equals(StringEvent.FOREGROUND)) {

            open(context);
            //发布重连事件
            EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.RECONNECT));
        }
        if (event.getTitle().equals(StringEvent.BACKGROUND)) {
            close();
        }
    }

    static class MyMqttCallback implements MqttCallbackExtended {
        Context context;
        MqttBiz biz;

        public MyMqttCallback(Context context, MqttBiz biz) {
            this.context = context;
            this.biz = biz;
        }

        @Override
        public void connectionLost(Throwable ex) {
            System.out.println("*********mqtt_connectionLost");
            try {
                //告诉订阅者，mqtt断开了
                EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.DISCONNECT));
                EventBus.getDefault().post(StringEvent.DISCONNECT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            try {
                String content = mqttMessage.toString();
                System.out.println("messageArrived*****" + topic + ":" + content);

                MQTTMsgBean msg = SystemBiz.gson.fromJson(content, MQTTMsgBean.class);
                msg.topic = topic;
                SystemBiz.getJSONObject(content).optJSONObject("properties");
                EventBus.getDefault().post(new MqttMsgEvent().setData(msg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            System.out.println("*********mqtt_deliveryComplete");
        }

        @Override
        public void connectComplete(boolean reconnect, String s) {
            try {
                System.out.println("connect complete, reconnect->" + reconnect + " serverURI->" + s);
                biz.unSubscribeTopics();
                biz.subscribeTopics();

                if (reconnect) {
                    //发布重连事件
                    EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.RECONNECT));
                    EventBus.getDefault().post(StringEvent.RECONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
