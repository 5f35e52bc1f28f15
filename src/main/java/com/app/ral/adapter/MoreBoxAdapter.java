/*
 * Lists boxes for the box picker and makes a tap select a box. The tap writes the box number to
 * App.selectBoxDeviceNo and to the saved select_box value, which BoxBiz.getBoxs reads on the next
 * listing. It then broadcasts CHANGE_BOX_ACTION locally with the box status. setList replaces the
 * whole list.
 */
package com.app.ral.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.app.App;
import com.app.devlib.models.BoxBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.R;
import com.app.ral.views.MoreBoxDialog;

import java.util.ArrayList;
import java.util.List;

public class MoreBoxAdapter extends RecyclerView.Adapter<MoreBoxAdapter.Holder> {
    private final Context context;
    private List<BoxBean> list = new ArrayList<>();

    public MoreBoxAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<BoxBean> list) {
        // Null becomes an empty list, so getItemCount always has a list to measure. Any other list
        // is held as given.
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.more_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BoxBean box = list.get(position);
        holder.name_tv.setText(box.name);
        // Status 2 is offline; every other value, including 0 when the field is missing, shows as
        // online.
        holder.status_tv.setText(box.status == 2 ? R.string.box_offline : R.string.box_online);
        //选中盒子，通知 MainActivity 切换
        holder.itemView.setOnClickListener(v -> {
            // Both the in-memory and the saved selection are updated, so the choice outlasts a
            // restart.
            App.selectBoxDeviceNo = box.edgeNo;
            SharedPrefUtils.saveData(context, "select_box", box.edgeNo);
            // LocalBroadcastManager delivers only within this app; the status extra lets the
            // receiver handle an offline box.
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(MoreBoxDialog.CHANGE_BOX_ACTION).putExtra("status", box.status));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the two text views so that binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name_tv, status_tv;

        Holder(View view) {
            super(view);
            name_tv = view.findViewById(R.id.name_tv);
            status_tv = view.findViewById(R.id.status_tv);
        }
    }
}
