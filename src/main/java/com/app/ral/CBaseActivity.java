/*
 * Base for the app's activities. onCreate records the screen size, sets the layout, then calls
 * initViews, initListeners and initDatas in that order, so listeners can use the views and data
 * loading can use both. It registers with EventBus, allowing pages with no subscriber methods, and
 * unregisters on destroy. The fragment helpers track the current fragment and the container id set
 * by changeContent, which switchContent reuses.
 */
package com.app.ral;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.app.devlib.app.App;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public abstract class CBaseActivity extends Activity {

    //当前显示的fragment
    protected Fragment fragment;
    private int contentId;

    public abstract int getContentView();

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initDatas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getScreenSize(this);
        setContentView(getContentView());
        initViews();
        initListeners();
        initDatas();
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            //页面没有订阅方法
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * Must run before switchContent, which adds new fragments into contentId; replace removes
     * whatever the container held before.
     */
    public void changeContent(Fragment to, int id) {
        contentId = id;
        fragment = to;
        getFragmentManager().beginTransaction().replace(id, to).commit();
    }

    public void switchContent(Fragment from, Fragment to) {
        // Switching to the same fragment changes nothing.
        if (from == to) return;
        fragment = to;
        FragmentTransaction transaction = getFragmentManager().beginTransaction().hide(from);
        // An already added fragment is just shown, keeping its views and state; a new one is added
        // to the container from changeContent.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(contentId, to);
        }
        transaction.commit();
    }

    public void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
