/*
 * Hosts the home, room and me fragments behind three tab labels, starting on the home tab. On
 * start it asks SystemBiz for the latest app version and shows a non-dismissable upgrade dialog
 * when the server's number is higher than the installed version code. It then loads the box list,
 * shows an offline dialog if the first box has status 2, hands the boxes to MqttBiz and refreshes
 * the home fragment with the system state. A local box-change broadcast and a RECONNECT EventBus
 * event both end with the fragments reloading. A result for request code 10011 runs a Tesla
 * binding chain whose values live in static CarBiz fields, and reports the outcome 10 seconds
 * after the final post returns.
 */
package com.app.ral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.biz.CarBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.event.StringEvent;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.models.CarBean;
import com.app.devlib.service.VersionUpgradeService;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Urls;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.home.HomeFragment;
import com.app.ral.login.LoginActivity;
import com.app.ral.me.MeFragment;
import com.app.ral.room.RoomFragment;
import com.app.ral.room.tesla.AbstractNetWorkCallback;
import com.app.ral.room.tesla.CarDataBean;
import com.app.ral.room.tesla.CarDataDetailsBean;
import com.app.ral.room.tesla.OkHttpUtils;
import com.app.ral.room.tesla.UserBean;
import com.app.ral.utils.RalConstData;
import com.app.ral.views.MoreBoxDialog;
import com.app.ral.views.dialogs.ConfirmDialog;
import com.app.ral.views.dialogs.VersionUpGradeDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends CBaseActivity {

    /**
     * Tab labels that changeMenu recolors and re-icons, so exactly one looks selected after each
     * tab switch.
     */
    private TextView home_tv, room_tv, me_tv;

    /**
     * Each fragment is created once per activity instance, so every tab switch and refresh call
     * works on the same instances.
     */
    private final HomeFragment homeFragment = new HomeFragment();

    private final RoomFragment roomFragment = new RoomFragment();

    private final MeFragment meFragment = new MeFragment();

    /**
     * Stays null until an update is found, and is kept so onRequestPermissionsResult can start the
     * download once storage permission is granted.
     */
    private VersionUpGradeDialog upGradeDialog;

    @Override
    public int getContentView() {
        return R.layout.main_layout;
    }

    @Override
    public void initViews() {
        home_tv = (TextView) getView(R.id.home_tv);
        room_tv = (TextView) getView(R.id.room_tv);
        me_tv = (TextView) getView(R.id.me_tv);
    }

    /**
     * Handles MoreBoxDialog.CHANGE_BOX_ACTION. After re-checking the status it resubscribes the
     * MQTT topics and posts RECONNECT, so onMessageEvent reloads the fragments for the new box.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" extra reads as 0, which checkBoxStatus ignores, so only the
            // resubscribe and RECONNECT steps run.
            int status = intent.getIntExtra("status", 0);
            checkBoxStatus(status);

            MqttBiz.getInstance().subscribeTopics();
            EventBus.getDefault().post(new StringEvent().setTitle(StringEvent.RECONNECT));
        }
    };

    @Override
    public void initListeners() {

        // Registered here and unregistered in onDestroy; both use the same receiver field, so the
        // pair must stay matched.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver,
                        new IntentFilter(MoreBoxDialog.CHANGE_BOX_ACTION));

        // Positions 0, 1 and 2 map to home, room and me in changeMenu.
        home_tv.setOnClickListener(view -> {
            changeMenu(0);
        });

        room_tv.setOnClickListener(view -> {
            changeMenu(1);
        });

        me_tv.setOnClickListener(view -> {
            changeMenu(2);
        });

    }

    @Override
    public void initDatas() {

        // Shows the home fragment directly without calling changeMenu, so the tab labels start
        // with the colors and icons set in the layout.
        changeContent(homeFragment, R.id.content);

        checkAppUpdate();

        refreshBoxs();
    }

    private void checkAppUpdate() {

        SystemBiz.appVersion(this, (status, errorMsg, data) -> {

            if (data != null) {

                // Example: a server number of 122 against an installed code of 121 opens the
                // dialog, while 121 against 121 does nothing.
                if (data.number > Utils.obtainVersionCode(getApplicationContext())) {

                    appUpdate(data);
                }
            }
        });

    }

    private void appUpdate(AppVersionBean bean) {

        upGradeDialog = new VersionUpGradeDialog(this)
                .setUpgradeText(bean.msg).setUpgradeUrl(bean.downloadUrl);

        // Both back and outside touches are blocked, so the dialog closes only through its own
        // controls.
        upGradeDialog.setCancelable(false);
        upGradeDialog.setCanceledOnTouchOutside(false);
        upGradeDialog.show();
    }

    /**
     * Holds the last offline dialog so that a repeated status 2 closes the old one before a new
     * one is shown.
     */
    ConfirmDialog boxOfflineDialog;

    private void refreshBoxs() {
        BoxBiz.getBoxs(this, (status, errorMsg, data) -> {

            // A null or empty list does nothing at all: no status check, no MQTT start and no
            // state refresh. Only the first box's status is checked.
            if (data != null && !data.isEmpty()) {
                int boxStatus = data.get(0).status;
                checkBoxStatus(boxStatus);

                // setBoxs returns the same MqttBiz instance, so the boxes are set before the
                // connection is opened.
                MqttBiz
                        .getInstance().setBoxs(data)
                        .open(this);

                // The only call in this file passes false, so a missing system state neither
                // clears the cached "select_box" nor retries refreshBoxs.
                refreshSystemState(false);
            }
        });
    }

    public void checkBoxStatus(int boxStatus) {
        // Only status 2 reacts. Any other value leaves an existing offline dialog open.
        if (2 == boxStatus) {
            closeDialog(boxOfflineDialog);

            boxOfflineDialog = new ConfirmDialog(this);
            boxOfflineDialog
                    .setShowBtnNo(2)
                    .setTitle(getString(R.string.device_offline_title))
                    .setContent(getString(R.string.device_offline_text))
                    .setGravity(Gravity.CENTER)
                    .setRight(getString(R.string.i_know))
                    .show();
        }
    }

    private void refreshSystemState(boolean resetCacheBox) {

        // Queries the box stored in App.selectBoxDeviceNo and hands non-null data to
        // homeFragment.refreshData.
        BoxBiz.getSystemState(this, App.selectBoxDeviceNo, (status, errorMsg, data) -> {

            if (data != null) {
                homeFragment.refreshData(data);
            } else {

                if (resetCacheBox) {
                    // 重置缓存数据
                    SharedPrefUtils.saveData(getApplicationContext(), "select_box", null);
                    // 重试
                    refreshBoxs();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Clears the selected box, opens LoginActivity and finishes this activity, so it is no
        // longer on the back stack.
        if (requestCode == 2003) {
            App.selectBoxDeviceNo = null;
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (requestCode == 10011) {

            // Binding needs a result Intent with a non-empty "code". The verifier and email are
            // passed as they are, even if null.
            if (data == null) return;

            if (TextUtils.isEmpty(data.getStringExtra("code"))) return;


            Map<String, String> params = new HashMap<>();
            params.put("code", data.getStringExtra("code"));
            params.put("code_verifier", data.getStringExtra("code_verifier"));
            params.put("email", data.getStringExtra("email"));

            // Shown on the main thread before the background work starts. It is closed only inside
            // the delayed result handler.
            LoadingDialog ld = new LoadingDialog(this);
            ld.setLoadingText("授权绑定设备中").show();

            // Keeps the chain of network calls off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Exchanges the authorization code for a token and stores it in
                    // CarBiz.bindToken. Errors are ignored, so the earlier token value stays.
                    OkHttpUtils.getInstace().post(Urls.tesla_server + "api/tapi_auth/via_tesla_fleet/",
                            params, null,
                            new AbstractNetWorkCallback<UserBean>() {
                                @Override
                                public void onSuccess( UserBean userBean) {
                                    CarBiz.bindToken = userBean.auth_token.key;
                                }
                                @Override
                                public void onError(String errorMsg) {}
                            });

                    // Reads CarBiz.bindToken as it stands when this call is made and saves the
                    // first car's id and VIN.
                    OkHttpUtils.getInstace().get(Urls.tesla_server + "api/tapi_car/", null,
                            CarBiz.bindToken,
                            new AbstractNetWorkCallback<CarDataBean>() {
                                @Override
                                public void onSuccess(CarDataBean data) {
                                    // An empty response list leaves bindCarId and vin with
                                    // whatever values they held before.
                                    if (data.getResponse().size() > 0) {
                                        // Concatenating with "" turns the numeric id into the
                                        // string used in the next URL.
                                        CarBiz.bindCarId = data.getResponse().get(0).getId()+"";
                                        CarBiz.vin = data.getResponse().get(0).getVin();
                                    }
                                }
                                @Override
                                public void onError(String errorMsg) {}
                            });

                    // The URL uses bindCarId as it stands when this line runs. For example, an id
                    // of 42 gives tesla_server + "api/tapi_car/42/".
                    OkHttpUtils.getInstace().get(Urls.tesla_server + "api/tapi_car/"+CarBiz.bindCarId+"/", null,
                            CarBiz.bindToken,
                            new AbstractNetWorkCallback<CarDataDetailsBean>() {
                                @Override
                                public void onSuccess(CarDataDetailsBean data) {
                                    CarDataDetailsBean.ResponseBean responseBean = data.getResponse();
                                    // Maps car_type to a model name. The loop then takes the
                                    // deviceNo of the first CarBean whose modelName contains that
                                    // name. With no match, bindDeviceNo keeps its earlier value.
                                    CarBiz.bindModelName = CarBiz.teslaModelMap.get(responseBean.vehicle_config.car_type);
                                    for (CarBean carBean : CarBiz.cars) {
                                        if (carBean.modelName.contains(CarBiz.bindModelName)) {
                                            CarBiz.bindDeviceNo = carBean.deviceNo;
                                            break;
                                        }
                                    }
                                }
                                @Override
                                public void onCarSuccessString(String jsonData) {
                                    super.onCarSuccessString(jsonData);
                                }
                                @Override
                                public void onError(String errorMsg) {}
                            });

                    // Sends the selected box, matched device number, model name, VIN and token,
                    // using the values the CarBiz fields hold at this point.
                    CarBiz.postTeslaInfo(MainActivity.this, App.selectBoxDeviceNo, CarBiz.bindDeviceNo,
                            CarBiz.bindModelName, CarBiz.vin, CarBiz.bindToken, (status, text, result) -> {
                                // 延迟 10 秒后在主线程处理绑定结果
                                Timer timer = new Timer();
                                // Runs once after 10000 ms on the Timer's own thread. Cancelling
                                // the timer inside the task ends that thread, and runOnUiThread
                                // moves the dialog and toast work to the main thread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        MainActivity.this.runOnUiThread(()->{
                                            ld.close();
                                            // status 0 means the request itself succeeded. The
                                            // body's "code" then decides: 0 is success, and any
                                            // other value shows the server's "msg".
                                            if (status == 0) {
                                                try {
                                                    JSONObject object = new JSONObject(text);
                                                    int code = object.getInt("code");
                                                    String msg = object.getString("msg");
                                                    if (code == 0) {
                                                        Toast.makeText(MainActivity.this, "授权并绑定设备成功", Toast.LENGTH_SHORT).show();
                                                        // Only a parsed code of 0, or an unparseable body,
                                                        // triggers the me fragment's Tesla task with false.
                                                        meFragment.runTeslaTask(false);
                                                    } else {
                                                        Toast.makeText(MainActivity.this, "授权并绑定设备失败，请重试->"+msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // If the text is not JSON or lacks an int "code" or
                                                    // a "msg", the catch branch shows the same success
                                                    // toast and runs the same task as code 0.
                                                    Toast.makeText(MainActivity.this, "授权并绑定设备成功", Toast.LENGTH_SHORT).show();
                                                    meFragment.runTeslaTask(false);
                                                }
                                            }else {
                                                Toast.makeText(MainActivity.this, "授权并绑定设备失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                }, 10000);

                            });
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 版本更新所需存储权限的申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 87001 is handled here, and only its first grant result counts. Other
        // codes, and an empty result array, go to the superclass.
        if (requestCode == 87001) {

            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Starts the download only if an upgrade dialog was created by appUpdate.
                if (upGradeDialog != null) upGradeDialog.startVersionUpGrade();
                return;
            } else if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showLong(this, "需要前往手机设置 授权App存储相关权限才能正常下载更新版本（如相册）", Gravity.CENTER);
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void changeMenu(int pos) {

        // A position outside 0 to 2 switches no fragment, and the styling below then marks every
        // label as unselected.
        switch (pos) {
            case 1:
                switchContent(fragment, roomFragment);
                break;
            case 2:
                switchContent(fragment, meFragment);
                break;
            case 0:
                switchContent(fragment, homeFragment);
                break;
        }

        //设置按钮文字颜色
        home_tv.setTextColor((pos == 0) ? RalConstData.MENU_ON_COLOR : RalConstData.MENU_OFF_COLOR);

        // Each label is compared with its own position, so the selected tab gets MENU_ON_COLOR and
        // the other two get MENU_OFF_COLOR.
        room_tv.setTextColor((1 == pos) ? RalConstData.MENU_ON_COLOR : RalConstData.MENU_OFF_COLOR);

        me_tv.setTextColor((2 == pos) ? RalConstData.MENU_ON_COLOR : RalConstData.MENU_OFF_COLOR);

        // 设置按钮图标
        Utils.setDrawable(
                this, 1, home_tv,
                (0 == pos) ? RalConstData.MENU_ON_ICONS[0] : RalConstData.MENU_OFF_ICONS[0]);

        // Each label uses its own slot in the icon arrays. For example, pos 1 gives room_tv
        // MENU_ON_ICONS[1] and home_tv MENU_OFF_ICONS[0].
        Utils.setDrawable(
                this, 1, room_tv,
                (1 == pos) ? RalConstData.MENU_ON_ICONS[1] : RalConstData.MENU_OFF_ICONS[1]);

        Utils.setDrawable(
                this, 1, me_tv,
                (2 == pos) ? RalConstData.MENU_ON_ICONS[2] : RalConstData.MENU_OFF_ICONS[2]);

    }


    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    long exitTime = 0;

    @Override
    public void onBackPressed() {

        // Example: a press at 10000 ms shows the hint and records 10000. A press at 11500 ms gives
        // a gap of 1500, which is not above 2000, so the activity finishes and the process exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort(getApplicationContext(), getString(R.string.double_click_exit));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown removes the box-change receiver, stops the upgrade download service and closes
        // the MQTT connection opened in refreshBoxs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        stopService(new Intent(this, VersionUpgradeService.class));

        MqttBiz.getInstance().close();
    }

    /**
     * With ASYNC mode the handler runs on an EventBus background thread, not on the poster's
     * thread or the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)// 设置通道为异步，不阻塞后台
    public void onMessageEvent(StringEvent event) {

        if (event.getTitle().equals(StringEvent.RECONNECT)) {

            try {
                System.out.println("mainActivity refreshData");
                homeFragment.refreshData();

                // The room fragment is refreshed only after it reports isInit, because it may
                // never have been shown.
                if (roomFragment.isInit) roomFragment.refreshData();

            } catch (Exception e) {
                // Exceptions are caught and printed so a failing refresh ends here instead of
                // propagating back to EventBus.
                e.printStackTrace();
            }
        }
    }

}
