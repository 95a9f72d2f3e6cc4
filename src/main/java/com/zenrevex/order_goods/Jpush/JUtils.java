package com.zenrevex.order_goods.Jpush;

import android.content.Context;

import com.zenrevex.order_goods.utils.SPUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名绑定
 */
public class JUtils {
    private static int sequence;

    public static void bindJpushAlias(Context context, String alias) {
        JPushInterface.setAlias(context, ++sequence, alias);
        SPUtils.getInstance(context).setJPUSHAlias(alias);
    }

    public static void unbindJpushAlias(Context context) {
        JPushInterface.deleteAlias(context, ++sequence);
        SPUtils.getInstance(context).setJPUSHAlias("");
    }
}
