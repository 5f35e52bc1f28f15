/*
 * Wraps the box endpoints; each method posts a deviceNo form through SystemBiz, and the listener
 * gets the parsed reply on the main thread. Listing boxes also sets App.selectBoxDeviceNo. It
 * prefers the saved select_box value and otherwise takes the first returned box, so getSystemState
 * and getRooms can then be given that number.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.app.App;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.BoxBean;
import com.app.devlib.models.RoomBean;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.Urls;

import java.util.Collections;
import java.util.HashMap;

public class BoxBiz {

    /**
     * 盒子列表；选中的盒子取缓存 select_box，没有则取第一个
     */
    public static void getBoxs(Context context, OnHttpRequestListListener<BoxBean> listener) {
        SystemBiz.postList(context, Urls.box_list, new HashMap<>(), BoxBean.class, (status, msg, data) -> {
            // An empty or failed list leaves App.selectBoxDeviceNo as it was. The saved choice is
            // used as is and is not checked against the returned list.
            if (data != null && !data.isEmpty()) {
                String box = SharedPrefUtils.getData(context, "select_box");
                App.selectBoxDeviceNo = box != null ? box : data.get(0).edgeNo;
            }
            // The listener runs after the selection is set, so it can already read
            // App.selectBoxDeviceNo.
            listener.onResult(status, msg, data);
        });
    }

    public static void getSystemState(Context context, String deviceNo, OnHttpRequestListener<SystemStateBean> listener) {
        SystemBiz.post(context, Urls.system_state, Collections.singletonMap("deviceNo", deviceNo), SystemStateBean.class, listener);
    }

    public static void getRooms(Context context, String deviceNo, OnHttpRequestListListener<RoomBean> listener) {
        SystemBiz.postList(context, Urls.room_info, Collections.singletonMap("deviceNo", deviceNo), RoomBean.class, listener);
    }
}
