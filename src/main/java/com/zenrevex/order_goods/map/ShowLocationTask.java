package com.zenrevex.order_goods.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenrevex.order_goods.R;

/**
 * 定位当前位置（系统LocationManager），在地图上标出并回调
 */
public class ShowLocationTask implements LocationListener {
    private static final String TAG = "ShowLocationTask";

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(LatLng location);
    }

    private final AMap aMap;
    private final LocationManager locationManager;
    private OnMyLocationChangeListener mListener;
    private Marker myMarker;

    public ShowLocationTask(AMap aMap) {
        this.aMap = aMap;
        locationManager = (LocationManager) applicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** AMap不提供Context，取当前进程的Application */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mListener = listener;
    }

    public void showMyLocation() {
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                onLocationChanged(last);
            }
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "showMyLocation: " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (myMarker == null) {
            myMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.blue_marker)));
        } else {
            myMarker.setPosition(latLng);
        }
        if (mListener != null) {
            mListener.onMyLocationChange(latLng);
        }
    }
}
