package com.zenrevex.order_goods.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenrevex.order_goods.R;

/**
 * 拍照或从相册选择；返回键或点击外部取消
 */
public class SelectPhotoDialog extends Dialog {
    public SelectPhotoDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_photo);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
