/*
 * Gson target for the app version reply data, filled by field name.
 */
package com.app.devlib.models;

public class AppVersionBean {
    public int number;//版本号
    public String msg;
    public String downloadUrl;
}
