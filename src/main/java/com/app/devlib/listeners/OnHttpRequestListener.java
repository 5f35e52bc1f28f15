/*
 * Single-result callback used by SystemBiz: status 0 means success, and msg carries the server or
 * error text.
 */
package com.app.devlib.listeners;

public interface OnHttpRequestListener<T> {
    void onResult(int status, String msg, T data);
}
