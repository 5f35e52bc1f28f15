/*
 * Event carrying a title string, with constants for the foreground, background, reconnect and
 * disconnect states; setTitle returns this for chaining.
 */
package com.app.devlib.event;

public class StringEvent {
    public static final String FOREGROUND = "foreground";
    public static final String BACKGROUND = "background";
    public static final String RECONNECT = "reconnect";
    public static final String DISCONNECT = "disconnect";
    private String title;

    public StringEvent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
