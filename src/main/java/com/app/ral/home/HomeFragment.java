/*
 * Home page showing the selected box number and its system state. Tapping the box label opens
 * MoreBoxDialog to change boxes. refreshData() fetches state for App.selectBoxDeviceNo, and
 * refreshData(data) renders it. The fragment is registered with EventBus from onCreate to
 * onDestroy. An MQTT message on a systemstate/sync topic that contains the selected box triggers a
 * refetch.
 */
package com.app.ral.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.event.MqttMsgEvent;
import com.app.devlib.models.SystemStateBean;
import com.app.ral.R;
import com.app.ral.views.MoreBoxDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends Fragment {

    private TextView box_tv, state_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        box_tv = view.findViewById(R.id.box_tv);
        state_tv = view.findViewById(R.id.state_tv);
        //切换盒子
        box_tv.setOnClickListener(v -> new MoreBoxDialog(getActivity()).show());
        return view;
    }

    public void refreshData(SystemStateBean data) {
        // The label reads the global selection when the data arrives, not when the request was
        // sent.
        box_tv.setText(App.selectBoxDeviceNo + " ▼");
        // Only 1 reads as on. The other fields are joined as text, so a null shows as "null".
        state_tv.setText("系统开关：" + (data.systemSwitch == 1 ? "开" : "关") + "\n模式：" + data.mode
                + "\n风速：" + data.windSpeed + "\n场景：" + data.scene);
    }

    //重新查询选中盒子的系统状态
    public void refreshData() {
        BoxBiz.getSystemState(App.instance, App.selectBoxDeviceNo, (status, msg, data) -> {
            // A failed request leaves the last shown state in place.
            if (data != null) refreshData(data);
        });
    }

    //选中盒子的系统状态有变化
    @Subscribe
    public void onMqttMsgEvent(MqttMsgEvent event) {
        String topic = event.getData().topic;
        // Example: with box B1 selected, the topic x/B1/systemstate/sync triggers a refetch, and a
        // topic ending in another suffix does not.
        if (topic.endsWith("systemstate/sync") && topic.contains(App.selectBoxDeviceNo)) refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
