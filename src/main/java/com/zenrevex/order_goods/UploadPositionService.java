package com.zenrevex.order_goods;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.zenrevex.order_goods.utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录后（uploadStatus为1）定时上传设备位置
 */
public class UploadPositionService extends Service implements LocationListener {
    String TAG = getClass().getSimpleName();
    // 定位间隔
    private static final long INTERVAL = 60 * 1000;
    static final String UPLOAD_URL = BuildConfig.BASE_SERVICE_URL + "pms-web/api/position/uploadPosition";

    private LocationManager locationManager;
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this);
        } catch (SecurityException e) {
            Log.e(TAG, "没有定位权限：" + e.getMessage());
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", SPUtils.getInstance(this).getUserId());
        body.put("lat", location.getLatitude());
        body.put("lon", location.getLongitude());
        body.put("time", location.getTime());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body));
        Request request = new Request.Builder().url(UPLOAD_URL).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "uploadPosition onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "uploadPosition:" + response.code());
                response.close();
            }
        });
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
