/*
 * Two small string helpers: fixed-width chunking for printed lines and lenient number parsing.
 */
package com.zenrevex.order_goods.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    /**
     * 按长度切分字符串，如商品名称每13个字一行；空串得到一个空行
     */
    public static List<String> getSplitStr(String text, int length) {
        List<String> list = new ArrayList<>();
        // Steps by length and cuts each slice at the end of the text: 15 characters with length 13
        // give a 13-character piece and a 2-character piece.
        for (int i = 0; i < text.length(); i += length) {
            list.add(text.substring(i, Math.min(text.length(), i + length)));
        }
        if (list.isEmpty()) {
            list.add(text);
        }
        return list;
    }

    /**
     * 字符串转数字，为空或不是数字时为0
     */
    public static float getFloatFromString(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first, so " 2.5 " gives 2.5.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
