/*
 * Builds a dialog with a title, a content text and up to two buttons, configured through setters
 * that each return the dialog so calls can be chained. The constructor wires both buttons only to
 * dismiss, so a click on either simply closes it.
 */
package com.app.ral.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.ral.R;

public class ConfirmDialog extends Dialog {
    private final TextView title_tv, content_tv, left_btn, right_btn;

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.confirm_dialog);
        title_tv = findViewById(R.id.title_tv);
        content_tv = findViewById(R.id.content_tv);
        left_btn = findViewById(R.id.left_btn);
        right_btn = findViewById(R.id.right_btn);
        left_btn.setOnClickListener(v -> dismiss());
        right_btn.setOnClickListener(v -> dismiss());
    }

    //1 只显示左按钮，2 只显示右按钮，其他显示两个
    public ConfirmDialog setShowBtnNo(int no) {
        left_btn.setVisibility(no == 2 ? View.GONE : View.VISIBLE);
        right_btn.setVisibility(no == 1 ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        title_tv.setText(title);
        return this;
    }

    public ConfirmDialog setContent(String content) {
        content_tv.setText(content);
        return this;
    }

    /**
     * Only the content text is aligned by this; the title keeps its layout gravity.
     */
    public ConfirmDialog setGravity(int gravity) {
        content_tv.setGravity(gravity);
        return this;
    }

    /**
     * Only the right label can be set here; the left keeps the text from the layout.
     */
    public ConfirmDialog setRight(String text) {
        right_btn.setText(text);
        return this;
    }
}
