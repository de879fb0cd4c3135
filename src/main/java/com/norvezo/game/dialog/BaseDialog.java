package com.norvezo.game.dialog;

import android.content.Context;
import android.view.View;

public class BaseDialog extends ActionDialog {
    public BaseDialog(Context ctx, int theme) {
        super(ctx, theme);
    }

    public void bindViewClickEvent(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }
}
