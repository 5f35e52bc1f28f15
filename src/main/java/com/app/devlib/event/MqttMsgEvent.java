/*
 * EventBus payload carrying one MQTT message; setData returns this, so the event can be built and
 * posted in one expression.
 */
package com.app.devlib.event;

import com.app.devlib.models.MQTTMsgBean;

public class MqttMsgEvent {
    private MQTTMsgBean data;

    public MqttMsgEvent setData(MQTTMsgBean data) {
        this.data = data;
        return this;
    }

    public MQTTMsgBean getData() {
        return data;
    }
}
