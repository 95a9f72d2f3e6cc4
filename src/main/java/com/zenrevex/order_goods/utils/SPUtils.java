/*
 * Reads and writes the saved login, upload and log flags, push alias and Bluetooth printer address
 * in one private SharedPreferences file. Each getter falls back to an empty string, zero or false
 * when nothing has been saved, and clear wipes every key at once.
 */
package com.zenrevex.order_goods.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息、推送别名与打印机地址
 */
public class SPUtils {
    private static final String NAME = "order_goods";
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String USER_ID = "userId";
    private static final String UPLOAD_STATUS = "uploadStatus";
    private static final String LOG_STATUS = "logStatus";
    private static final String JPUSH_ALIAS = "jpushAlias";
    private static final String BT_MAC = "btMac";

    /**
     * getSharedPreferences returns the same underlying object for the same name within a process,
     * so separate SPUtils instances see each other's writes.
     */
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // The application context is used, so an instance never keeps an activity alive.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on every call; it holds no state of its own beyond the shared
     * preferences.
     */
    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void setUserName(String userName) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        sp.edit().putString(USER_NAME, userName).apply();
    }

    public String getUserName() {
        return sp.getString(USER_NAME, "");
    }

    public void setPassword(String password) {
        sp.edit().putString(PASSWORD, password).apply();
    }

    public String getPassword() {
        return sp.getString(PASSWORD, "");
    }

    public void setUserId(String userId) {
        sp.edit().putString(USER_ID, userId).apply();
    }

    public String getUserId() {
        return sp.getString(USER_ID, "");
    }

    public void setUploadStatus(int uploadStatus) {
        sp.edit().putInt(UPLOAD_STATUS, uploadStatus).apply();
    }

    public int getUploadStatus() {
        return sp.getInt(UPLOAD_STATUS, 0);
    }

    public void setLogStatus(boolean logStatus) {
        sp.edit().putBoolean(LOG_STATUS, logStatus).apply();
    }

    public boolean getLogStatus() {
        return sp.getBoolean(LOG_STATUS, false);
    }

    public void setJPUSHAlias(String alias) {
        sp.edit().putString(JPUSH_ALIAS, alias).apply();
    }

    /** 未绑定时为空串，不为null */
    public String getJPUSHAlias() {
        return sp.getString(JPUSH_ALIAS, "");
    }

    public void saveBTMAC(String mac) {
        sp.edit().putString(BT_MAC, mac).apply();
    }

    public String getBTMAC() {
        return sp.getString(BT_MAC, "");
    }

    public void clear() {
        // Removes the saved printer MAC together with the login, so anything that calls clear also
        // forgets the paired printer.
        sp.edit().clear().apply();
    }
}
