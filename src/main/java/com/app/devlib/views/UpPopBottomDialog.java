/*
 * Dialog whose window is anchored to the bottom edge of the screen once the dialog is created.
 */
package com.app.devlib.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

/**
 * 从屏幕底部弹出的dialog
 */
public class UpPopBottomDialog extends Dialog {

    public UpPopBottomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, after super, so the gravity already holds when the dialog is first
        // shown.
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
