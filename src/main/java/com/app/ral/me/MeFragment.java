/*
 * Profile page: it lists the cars of the selected box and starts car binding and settings.
 * runTeslaTask reloads the car scene, writes each model name on its own line, and opens the car
 * auth page when bind is true. Both pages are started through the host activity, so their results,
 * with codes 2003 and 10011, go to that activity rather than to this fragment.
 */
package com.app.ral.me;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.biz.CarBiz;
import com.app.devlib.models.CarBean;
import com.app.ral.R;
import com.app.ral.room.tesla.TeslaAuthActivity;

public class MeFragment extends Fragment {

    private TextView cars_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_fragment, container, false);
        cars_tv = view.findViewById(R.id.cars_tv);
        view.findViewById(R.id.bind_btn).setOnClickListener(v -> runTeslaTask(true));
        //退出登录结果由 MainActivity 处理
        view.findViewById(R.id.setting_btn).setOnClickListener(v ->
                getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 2003));
        return view;
    }

    /**
     * 加载选中盒子的车辆场景；bind 为 true 时再打开车辆授权页，结果由 MainActivity 处理
     */
    public void runTeslaTask(boolean bind) {
        CarBiz.teslaScene(App.instance, App.selectBoxDeviceNo, (status, msg, data) -> {
            StringBuilder text = new StringBuilder();
            // Reads CarBiz.cars, which the car scene request has already replaced on success;
            // after a failure the previous list is shown again.
            for (CarBean car : CarBiz.cars) {
                text.append(car.modelName).append('\n');
            }
            cars_tv.setText(text);
            // The auth page opens even when the scene request fails.
            if (bind) {
                getActivity().startActivityForResult(new Intent(getActivity(), TeslaAuthActivity.class), 10011);
            }
        });
    }
}
