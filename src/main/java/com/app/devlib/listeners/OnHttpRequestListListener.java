/*
 * Callback for list replies: status 0 means success, and otherwise data is null.
 */
package com.app.devlib.listeners;

import java.util.List;

public interface OnHttpRequestListListener<T> {
    void onResult(int status, String msg, List<T> data);
}
