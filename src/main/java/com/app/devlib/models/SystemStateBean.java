/*
 * System state shown on the home page, where mode, windSpeed and scene appear as given.
 */
package com.app.devlib.models;

public class SystemStateBean {
    public int systemSwitch;//系统开关 1 开
    public String mode;
    public String windSpeed;
    public String scene;
}
