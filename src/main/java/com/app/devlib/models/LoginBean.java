/*
 * Login reply data; LoginActivity saves token and hands the MQTT fields to MqttBiz.
 */
package com.app.devlib.models;

import java.util.List;

public class LoginBean {
    public String token;
    public String mqttUser;
    public String mqttPassword;
    public List<String> subscriptions;//mqtt 订阅主题，+ 为盒子编号
}
