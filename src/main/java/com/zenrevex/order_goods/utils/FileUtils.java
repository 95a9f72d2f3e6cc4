/*
 * Helpers for the app-specific pictures directory and for creating a file together with any
 * missing parent directories.
 */
package com.zenrevex.order_goods.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 照片保存目录（res/xml/file_paths.xml 中的 photos）
     */
    public static String createRootPath(Context context) {
        // App-specific external storage, so no storage permission is needed and the directory is
        // removed along with the app.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean createFile(File file) {
        try {
            file.getParentFile().mkdirs();
            // An existing file counts as success; createNewFile runs only when the file is absent.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile: " + file, e);
            return false;
        }
    }
}
