/*
 * Box entry from the box list; MoreBoxAdapter shows status 2 as offline and any other value as
 * online.
 */
package com.app.devlib.models;

public class BoxBean {
    public String edgeNo;
    public String master;//主盒子编号，从盒子才有
    public int status;//2 离线
    public String name;
}
