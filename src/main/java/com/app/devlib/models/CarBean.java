/*
 * Car scene entry; MeFragment lists modelName, one per line.
 */
package com.app.devlib.models;

public class CarBean {
    public String modelName;
    public String deviceNo;
}
