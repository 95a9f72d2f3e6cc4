/*
 * Asks the server for the latest published app version and, when its version code is higher than
 * the installed build's, shows a dialog offering the update. The request runs on an OkHttp worker
 * thread. onResponse parses the JSON and hands the name and download URL to showUpdateDialog
 * through a main-looper Handler. The caller's VersionCallback receives the URL only if the user
 * confirms. Failures and unreadable replies are only logged, so the app carries on without a
 * prompt.
 */
package com.zenrevex.order_goods.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrevex.order_goods.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本检查：服务器上的最新版本号大于当前版本时弹窗提示更新
 */
public class CheckVersionUtil {
    private static final String TAG = "CheckVersionUtil";
    /**
     * The path is appended directly, so BuildConfig.BASE_API_URL has to end with a slash.
     */
    static final String VERSION_URL = BuildConfig.BASE_API_URL + "pms-web/api/app/getLatestVersion";

    public interface VersionCallback {
        void skipNewVersion(String apkInnerUrl);
    }

    private final Context context;
    /**
     * Called only from the dialog's positive button; the cancel button just closes the dialog.
     */
    private final VersionCallback callback;

    public CheckVersionUtil(Context context, VersionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestCheckVersion() {
        Request request = new Request.Builder().url(VERSION_URL).get().build();
        // A fresh client is made for each check. The call is asynchronous, so requestCheckVersion
        // returns at once, and both callbacks run on an OkHttp thread rather than the main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "requestCheckVersion onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so an error reply's body is consumed
                // too. A missing body becomes an empty string, which JSONObject then rejects.
                String result = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    Log.i(TAG, "没有新版本：" + response.code());
                    return;
                }
                try {
                    JSONObject version = new JSONObject(result);
                    // Only a strictly higher code prompts: 13 on the server against 12 installed
                    // shows the dialog, while 12 against 12 does nothing. A missing versionCode,
                    // versionName or apkUrl field throws JSONException and ends in the log below.
                    if (version.getInt("versionCode") > BuildConfig.VERSION_CODE) {
                        String name = version.getString("versionName");
                        String apkUrl = version.getString("apkUrl");
                        // Dialogs have to be created on the UI thread, hence the post to the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(() -> showUpdateDialog(name, apkUrl));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "版本信息解析失败：" + result, e);
                }
            }
        });
    }

    private void showUpdateDialog(String versionName, String apkUrl) {
        // The context must be able to host a window, such as an Activity; this only runs on the
        // main thread, through the post above.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本 " + versionName + "，是否更新？")
                .setPositiveButton("更新", (dialog, which) -> callback.skipNewVersion(apkUrl))
                .setNegativeButton("取消", null)
                .show();
    }
}
