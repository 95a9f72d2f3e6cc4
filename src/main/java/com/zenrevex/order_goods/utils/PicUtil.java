/*
 * Turns an image file into a compressed, Base64-encoded string so it can be sent as text.
 */
package com.zenrevex.order_goods.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PicUtil {
    private static final int QUALITY = 80;

    /**
     * 读取图片并压缩，返回Base64字符串；type为"png"时压缩为PNG，否则为JPEG
     */
    public static String compressImage(String path, String type) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(type)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores QUALITY, which only affects the JPEG path.
        bitmap.compress(format, QUALITY, out);
        // The bitmap is recycled once its bytes are in the stream, so it must not be used
        // afterwards.
        bitmap.recycle();
        // NO_WRAP keeps the result on one line with no newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
