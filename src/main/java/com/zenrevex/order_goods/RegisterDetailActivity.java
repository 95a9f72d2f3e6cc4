/*
 * Shows an arrival or leaving registration for a shop on a map. Entries already registered show
 * both markers and the stored details. Otherwise the screen tracks the device location, measures
 * the straight-line distance to the shop and reverse geocodes the position into the address line.
 * Submitting posts the updated bean as JSON and returns the visit plan id the server replies with.
 * Back and more-info instead hand JSON results to the caller and close.
 */
package com.zenrevex.order_goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenrevex.order_goods.bean.MapRegisterBean;
import com.zenrevex.order_goods.databinding.ActivityRegisterDetailBinding;
import com.zenrevex.order_goods.dialog.LoadingDialog;
import com.zenrevex.order_goods.map.PositionEntity;
import com.zenrevex.order_goods.map.RegeocodeTask;
import com.zenrevex.order_goods.map.ShowLocationTask;
import com.zenrevex.util.ToastUtils;
import com.google.gson.Gson;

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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDetailActivity extends AppCompatActivity implements
  RegeocodeTask.OnRegeocodeListener{

  /**
   * The map lifecycle calls from this activity are forwarded to this view below.
   */
  MapView mMapView;
  private AMap aMap;
  ActivityRegisterDetailBinding binding;
  private RegeocodeTask mRegeocodeTask;
  /**
   * Received as the serializable "data" extra. The screen reads it, fills it in, and then either
   * returns it or submits it as JSON.
   */
  MapRegisterBean registerBean;
  /**
   * Stays null when the bean has no shop latitude or longitude.
   */
  LatLng shop_latLng;
  private LatLng currentLatlng;
  /**
   * Allowed distance in metres, or 500 when the bean gives none.
   */
  float provide_distance;
  /**
   * Distance in metres from the last fix to the shop, from AMapUtils.calculateLineDistance.
   */
  float positionDistance;
  /**
   * Starts at 2 (beyond range), so submitting is refused until a location fix places the device
   * within range.
   */
  int positionStatus = 2;
  ShowLocationTask mShowLocationTask;
  LoadingDialog mLoadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityRegisterDetailBinding.inflate(getLayoutInflater());
    mMapView = binding.mapView;
    setContentView(binding.getRoot());
    mMapView.onCreate(savedInstanceState);
    // Read before initView, which uses it at once.
    registerBean = (MapRegisterBean) getIntent().getSerializableExtra("data");
    initView();
  }

  private void initView() {
    mLoadingDialog = new LoadingDialog(this);
    aMap = mMapView.getMap();
    UiSettings uiSettings = aMap.getUiSettings();
    uiSettings.setZoomControlsEnabled(false);
    aMap.getUiSettings().setLogoBottomMargin(-200);
    binding.ivBack.setOnClickListener(view -> {
      onBackPressed();
    });

    // Type 1 is arrival and any other value is leaving. The same split picks the labels in
    // setRegisteredData.
    if (registerBean.getRegisterType() == 1) {
      binding.tvTitle.setText("抵达登记");
    } else {
      binding.tvTitle.setText("离开登记");
    }
    if (!TextUtils.isEmpty(registerBean.getShopsLat()) && !TextUtils.isEmpty(registerBean.getShopsLon())) {
      shop_latLng = new LatLng(Double.parseDouble(registerBean.getShopsLat()), Double.parseDouble(registerBean.getShopsLon()));
    }
    // Status 1 means already registered and shows read-only details. Any other value shows the
    // live registration form.
    if (registerBean.getRegisterStatus() == 1) {
      binding.detailView.setVisibility(View.VISIBLE);
      setRegisteredData();
    } else {
      binding.registerView.setVisibility(View.VISIBLE);
      initUnRegisterData();
    }
  }

  private void initUnRegisterData() {
    mRegeocodeTask = new RegeocodeTask(getApplicationContext());
    mRegeocodeTask.setOnRegeocodeListener(this);
    mShowLocationTask = new ShowLocationTask(aMap);
    mShowLocationTask.setOnMyLocationChangeListener(this::onMyLocationChange);
    // Fixes arrive in onMyLocationChange, which also starts the reverse geocode that fills the
    // address line.
    mShowLocationTask.showMyLocation();
    setMarker(registerBean.getShopsLat(), registerBean.getShopsLon(), R.mipmap.red_marker);

    // Shows the raw string from the bean, even when it is empty and the limit below falls back to
    // 500.
    binding.tvDistanceWarning.setText("距离客户位置超出" + registerBean.getDistanceDifference() + "米");

    // Parses the text as metres, e.g. "300" gives 300.0. Non-numeric text throws
    // NumberFormatException.
    provide_distance = TextUtils.isEmpty(registerBean.getDistanceDifference()
    ) ? 500 : Float.parseFloat(registerBean.getDistanceDifference());
    // Requests the location again, which repeats the distance check.
    binding.ivRefresh.setOnClickListener(view -> {
      mShowLocationTask.showMyLocation();
    });
    binding.tvMoreInfo.setOnClickListener(view -> {
      moreInfo();
    });
    binding.tvAdmit.setOnClickListener(view -> {
      admit();
    });
  }

  private void setRegisteredData() {
    // Blue marks where the registration was made and red marks the shop.
    Marker registerMarker = setMarker(registerBean.getRegisterLat(), registerBean.getRegisterLon(), R.mipmap.blue_marker);
    Marker shopMarker = setMarker(registerBean.getShopsLat(), registerBean.getShopsLon(), R.mipmap.red_marker);
    // The camera is fitted, with 50 pixels of padding, only when both markers exist. Otherwise it
    // keeps its starting view.
    if (registerMarker != null && shopMarker != null) {
      LatLngBounds.Builder b = new LatLngBounds.Builder();
      if (registerMarker != null) {
        b.include(registerMarker.getPosition());
      }
      if (shopMarker != null) {
        b.include(shopMarker.getPosition());
      }
      aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }
    if (registerBean.getRegisterType() == 1) {
      binding.tvTimeName.setText("抵达时间");
      binding.tvRLocationName.setText("抵达位置");
    } else {
      binding.tvTimeName.setText("离开时间");
      binding.tvRLocationName.setText("离开位置");
    }
    binding.tvTime.setText(registerBean.getRegisterDate());
    binding.tvRLocation.setText(registerBean.getRegisterAddress());
    binding.tvCLocation.setText(registerBean.getShopsAddress());
  }


  /**
   * Adds a marker and returns it only when both coordinate strings are non-empty, else returns
   * null. Non-numeric text throws NumberFormatException.
   */
  private Marker setMarker(String lat, String lon, int icon) {
    MarkerOptions options = new MarkerOptions();
    options.icon(BitmapDescriptorFactory.fromResource(icon));
    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
      double mLat = Double.parseDouble(lat);
      double mLon = Double.parseDouble(lon);
      options.position(new LatLng(mLat, mLon));
      return aMap.addMarker(options);
    } else {
      return null;
    }
  }


  @Override
  public void onBackPressed() {
    // Back returns returnType 1, while a successful submit returns 2 through backWithVisitPlan.
    back(1);
  }

  /**
   * Puts a JSON object holding shopId, registerType and returnType under the "back" extra, then
   * closes the screen.
   */
  void back(int type) {
    Intent intent = new Intent();
    Map<String, Object> map = new HashMap<>();
    map.put("shopId", registerBean.getShopsId());
    map.put("registerType", registerBean.getRegisterType());
    map.put("returnType", type);
    intent.putExtra("back", new Gson().toJson(map));
    setResult(RESULT_OK, intent);
    finish();

  }

  /**
   * Same result as back, plus the visitPlanId the server sent after a successful submit.
   */
  void backWithVisitPlan(int type, String id) {
    Intent intent = new Intent();
    Map<String, Object> map = new HashMap<>();
    map.put("shopId", registerBean.getShopsId());
    map.put("registerType", registerBean.getRegisterType());
    map.put("visitPlanId", id);
    map.put("returnType", type);
    intent.putExtra("back", new Gson().toJson(map));
    setResult(RESULT_OK, intent);
    finish();

  }

  /**
   * A null location is ignored. A fix stores the point, requests its address, recomputes distance
   * and status, and fits the camera around the device and the shop.
   */
  public void onMyLocationChange(LatLng location) {
    if (location != null) {
      currentLatlng = location;
      mRegeocodeTask.search(currentLatlng.latitude, currentLatlng.longitude);
      positionDistance = AMapUtils.calculateLineDistance(currentLatlng, shop_latLng);
      // Status 1 means within the allowed distance and 2 means beyond it. A distance exactly equal
      // to the limit counts as within; with no shop position nothing is within.
      if (shop_latLng == null || positionDistance > provide_distance) {
        positionStatus = 2;
      } else {
        positionStatus = 1;
      }
      // The warning shows only when out of range and positionAbnormalStatus is 1. For example, a
      // limit of 500 and a distance of 620 give status 2, so the warning appears if that flag is
      // 1.
      if (positionStatus == 2 && registerBean.getPositionAbnormalStatus() == 1) {
        binding.warningView.setVisibility(View.VISIBLE);
        binding.tvDistanceWarning.setVisibility(View.VISIBLE);
      } else {
        binding.warningView.setVisibility(View.GONE);
        binding.tvDistanceWarning.setVisibility(View.GONE);
      }
      LatLngBounds.Builder b = new LatLngBounds.Builder();
      b.include(currentLatlng);
      b.include(shop_latLng);
      aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }
  }

  /**
   * Returns the bean under the "data" extra instead of submitting. Without a fix, lat and lon keep
   * their old values, while distance and status carry their starting values 0 and 2.
   */
  private void moreInfo() {
    if (currentLatlng != null) {
      registerBean.setLat(String.valueOf(currentLatlng.latitude));
      registerBean.setLon(String.valueOf(currentLatlng.longitude));
    }
    // The address is read back from the text view that onRegeocodeGet fills, so it stays empty
    // until a geocode result has arrived.
    registerBean.setAddress(binding.tvCurrentAddress.getText().toString());
    registerBean.setPositionDifference(String.valueOf(positionDistance));
    registerBean.setPositionStatus(positionStatus);

    Intent intent = new Intent();
    intent.putExtra("data", new Gson().toJson(registerBean));
    setResult(RESULT_OK, intent);
    finish();
  }

  private void admit() {
    // Force status 1 blocks this path and asks the user to take a photo instead.
    if (registerBean.getForceStatus() == 1) {
      ToastUtils.show(this, "抵达或离开需要拍照，请前往拍照");
      return;
    }
    // Status 1 is only set in onMyLocationChange after currentLatlng is stored, so currentLatlng
    // is non-null below.
    if (positionStatus == 2) {
      ToastUtils.show(this, "位置不符合");
      return;
    }
    registerBean.setLat(String.valueOf(currentLatlng.latitude));
    registerBean.setLon(String.valueOf(currentLatlng.longitude));
    registerBean.setAddress(binding.tvCurrentAddress.getText().toString());
    registerBean.setPositionDifference(String.valueOf(positionDistance));
    registerBean.setPositionStatus(positionStatus);
    String json = new Gson().toJson(registerBean);
    admitData(json);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Each lifecycle callback here forwards to the MapView after the activity's own handling.
    mMapView.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mMapView.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mMapView.onSaveInstanceState(outState);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onRegeocodeGet(PositionEntity entity) {
    // Fills the address that moreInfo and admit copy into the bean.
    binding.tvCurrentAddress.setText(entity.address);
  }

  @Override
  public void onGeocodeGet(PositionEntity entity) {

  }

  void admitData(String json) {
    // Shown until the request fails or its reply has been handled.
    mLoadingDialog.show();
    OkHttpClient client = new OkHttpClient.Builder().build();
    MediaType JSON =
      MediaType.parse("application/json; charset=utf-8");
    RequestBody requestBody = RequestBody.create(JSON, json);
    // Posts to the service base URL plus this path.
    Request request = new Request.Builder()
      .url(BuildConfig.BASE_SERVICE_URL + "pms-web/api/amap/addRegisterUploadLocation")
      .post(requestBody)
      .build();
    Call call = client.newCall(request);
    // OkHttp runs these callbacks off the main thread, so both of them post their view work
    // through a view.
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        binding.tvCurrentAddress.post(() -> {
          mLoadingDialog.hide();
          // If the exception has no message, ToastUtils shows nothing and only the dialog closes.
          ToastUtils.show(RegisterDetailActivity.this, e.getMessage());
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (response.body() != null) {
          // The body is read on the background thread and only the resulting text goes into the
          // posted block.
          String result = response.body().string();
          binding.tvCurrentAddress.post(() -> {
            try {
              JSONObject object = new JSONObject(result);
              // The reply needs a "status" field, and "SUCCESS" means the submit went through.
              // "result" then holds the visit plan id, which is returned with returnType 2. A
              // missing field throws JSONException, which is handled as a failure.
              if (object.getString("status").equals("SUCCESS")) {
                ToastUtils.show(RegisterDetailActivity.this, "提交成功");
                String s = object.getString("result");
                backWithVisitPlan(2, s);
              } else {
                ToastUtils.show(RegisterDetailActivity.this, "提交失败");
              }
            } catch (JSONException e) {
              e.printStackTrace();
              ToastUtils.show(RegisterDetailActivity.this, "提交失败");
            }
            // Runs after the try block, so the dialog also closes when the reply is not valid
            // JSON. Dismissed, not hidden: a successful submit has finished the screen.
            mLoadingDialog.dismiss();
          });
        }
      }
    });
  }
}
