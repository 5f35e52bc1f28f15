/*
 * Callback base for the car requests in OkHttpUtils; it parses the reply into T, as declared by
 * the subclass.
 */
package com.app.ral.room.tesla;

import com.app.devlib.biz.SystemBiz;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractNetWorkCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(String errorMsg);

    //按子类声明的类型解析回复
    public void onCarSuccessString(String jsonData) {
        // Needs a direct subclass with a concrete type argument, e.g. new
        // AbstractNetWorkCallback<CarDataBean>(){...}; a raw subclass fails this cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        onSuccess(SystemBiz.gson.fromJson(jsonData, type));
    }
}
