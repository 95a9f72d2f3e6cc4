package com.zenrevex.order_goods.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenrevex.order_goods.R;

/**
 * 加载中弹窗
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }
}
