/*
 * Shows a bottom pop-up dialog with a two-column grid of boxes loaded through BoxBiz. onCreate
 * sizes the panel from App.width, sets up the grid, adapter and spacing decoration, then calls
 * refreshBox. refreshBox's callback writes into the adapter, so the adapter must be created before
 * the request starts.
 */
package com.app.ral.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.models.BoxBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.Utils;
import com.app.devlib.views.UpPopBottomDialog;
import com.app.ral.R;
import com.app.ral.adapter.MoreBoxAdapter;

import java.util.List;

/**
 * 更多盒子dialog
 *
 */
public class MoreBoxDialog extends UpPopBottomDialog {
    public static final String CHANGE_BOX_ACTION = "com.app.ral.CHANGE_BOX_ACTION";
    Context context;
    private RecyclerView box_listview;
    private MoreBoxAdapter adapter;

    public MoreBoxDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_box_layout);
        View dialog_main = findViewById(R.id.dialog_main);
        dialog_main.getLayoutParams().width = App.width;
        // Height keeps a 375:500 ratio to the screen width, so a width of 750 gives a height of
        // 1000.
        dialog_main.getLayoutParams().height = App.width * 500 / 375;
        box_listview = findViewById(R.id.box_listview);
        RecyclerViewLayout.setRecyclerViewGrid(getContext(), box_listview, 2);
        // The adapter must exist before refreshBox runs, because the fetch callback calls setList
        // on it.
        adapter = new MoreBoxAdapter(context);
        box_listview.setAdapter(adapter);
        box_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                // With two spans, index 0 is the left column and 1 the right. Each side of the
                // shared edge gets half of the 15dp gap, so the columns end up 15dp apart and the
                // outer edges stay flush.
                if (layoutParams.getSpanIndex() % 2 == 0) {
                    outRect.left = 0;
                    outRect.right = Utils.dip2px(getContext(), 15.0F) / 2;
                } else {
                    outRect.right = 0;
                    outRect.left = Utils.dip2px(getContext(), 15.0F) / 2;
                }
            }
        });
        refreshBox();
    }

    private void refreshBox() {
        BoxBiz.getBoxs(context, new OnHttpRequestListListener<BoxBean>() {
            @Override
            public void onResult(int code, String msg, List<BoxBean> result) {
                // Passes the fetched boxes to the adapter, which fills the grid.
                adapter.setList(result);
            }
        });
    }
}
