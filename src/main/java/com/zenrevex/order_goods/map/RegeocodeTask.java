package com.zenrevex.order_goods.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码：由经纬度查地址（系统Geocoder），结果在主线程回调
 */
public class RegeocodeTask {
    private static final String TAG = "RegeocodeTask";

    public interface OnRegeocodeListener {
        void onRegeocodeGet(PositionEntity entity);

        void onGeocodeGet(PositionEntity entity);
    }

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRegeocodeListener mOnRegeocodeListener;

    public RegeocodeTask(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    public void setOnRegeocodeListener(OnRegeocodeListener listener) {
        mOnRegeocodeListener = listener;
    }

    public void search(double latitude, double longitude) {
        new Thread(() -> {
            String address = "";
            try {
                List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                if (list != null && !list.isEmpty()) {
                    address = list.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                Log.e(TAG, "search: " + e.getMessage());
            }
            PositionEntity entity = new PositionEntity(address);
            handler.post(() -> {
                if (mOnRegeocodeListener != null) {
                    mOnRegeocodeListener.onRegeocodeGet(entity);
                }
            });
        }).start();
    }
}
