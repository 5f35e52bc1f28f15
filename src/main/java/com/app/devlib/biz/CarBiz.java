/*
 * Holds car state shared across screens and wraps two car endpoints. The car scene request
 * replaces the static cars list with the returned list before it calls the listener, so callers
 * can read CarBiz.cars inside their callback. The binding request sends the box, device, model,
 * vin and token fields and returns the raw reply text.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.CarBean;
import com.app.devlib.util.Urls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBiz {
    //授权绑定中的车辆信息
    public static String bindToken;
    public static String bindCarId;
    public static String vin;
    public static String bindModelName;
    public static String bindDeviceNo;
    public static List<CarBean> cars = new ArrayList<>();
    //car_type -> 车型名
    public static final Map<String, String> teslaModelMap = new HashMap<>();

    static {
        teslaModelMap.put("models", "Model S");
        teslaModelMap.put("model3", "Model 3");
        teslaModelMap.put("modelx", "Model X");
        teslaModelMap.put("modely", "Model Y");
    }

    public static void teslaScene(Context context, String boxNo, OnHttpRequestListListener<CarBean> listener) {
        SystemBiz.postList(context, Urls.tesla_Scene, Collections.singletonMap("deviceNo", boxNo), CarBean.class, (status, msg, data) -> {
            // On failure data is null, so the previous list stays rather than being cleared.
            if (data != null) cars = data;
            listener.onResult(status, msg, data);
        });
    }

    public static void postTeslaInfo(Context context, String boxNo, String deviceNo, String modelName, String vin, String token,
                                     OnHttpRequestListener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("edgeNo", boxNo);
        params.put("deviceNo", deviceNo);
        params.put("modelName", modelName);
        params.put("vin", vin);
        params.put("teslaToken", token);
        // Uses call rather than post, so the listener gets the HTTP status (0 on success) and the
        // whole reply body, not a parsed data field. SystemBiz.form leaves out any null argument.
        SystemBiz.call(context, Urls.tesla_protocol, params, listener);
    }
}
