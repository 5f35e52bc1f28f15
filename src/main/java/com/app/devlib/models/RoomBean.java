/*
 * Room row; RoomFragment shows temp as given, followed by a ℃ suffix.
 */
package com.app.devlib.models;

public class RoomBean {
    public String name;
    public String temp;
}
