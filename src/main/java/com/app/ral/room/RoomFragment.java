/*
 * Rooms page for the selected box: each refresh fetches its rooms and shows one line per room with
 * name and temperature. isInit becomes true once the view exists, so callers can tell whether
 * refreshData has a text view to write to.
 */
package com.app.ral.room;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.models.RoomBean;
import com.app.ral.R;

public class RoomFragment extends Fragment {

    public boolean isInit = false;
    private TextView rooms_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the TextView itself, so the same view is both returned and written
        // to.
        rooms_tv = (TextView) inflater.inflate(R.layout.room_fragment, container, false);
        isInit = true;
        refreshData();
        return rooms_tv;
    }

    //选中盒子的房间
    public void refreshData() {
        BoxBiz.getRooms(App.instance, App.selectBoxDeviceNo, (status, msg, data) -> {
            if (data == null) return;
            StringBuilder text = new StringBuilder();
            for (RoomBean room : data) {
                // Example: name Living and temp 22 give the line "Living  22℃".
                text.append(room.name).append("  ").append(room.temp).append("℃\n");
            }
            rooms_tv.setText(text);
        });
    }
}
