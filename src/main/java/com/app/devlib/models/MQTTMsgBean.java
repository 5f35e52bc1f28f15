/*
 * MQTT message wrapper; HomeFragment matches only its topic against the selected box.
 */
package com.app.devlib.models;

public class MQTTMsgBean {
    public String topic;
}
