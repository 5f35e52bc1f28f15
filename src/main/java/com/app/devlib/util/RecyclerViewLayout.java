/*
 * Gives a RecyclerView a vertical grid with spanCount columns; for example, 3 puts three items in
 * each row.
 */
package com.app.devlib.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLayout {

    public static void setRecyclerViewGrid(Context context, RecyclerView view, int spanCount) {
        view.setLayoutManager(new GridLayoutManager(context, spanCount));
    }
}
