package com.zenrevex.order_goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zenrevex.order_goods.bean.ShopRouteBean;
import com.zenrevex.order_goods.databinding.ActivityShopRouteBinding;
import com.zenrevex.order_goods.databinding.ItemShopRouteBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 当天拜访路线：门店显示在地图和列表上。返回 type 0 路线（返回键），1 拜访（拜访按钮），2 门店信息（点击行）。
 */
public class ShopRouteActivity extends AppCompatActivity {

  MapView mMapView;
  private AMap aMap;
  ActivityShopRouteBinding binding;
  ShopRouteBean routeBean;
  ShopAdapter adapter;
  List<Marker> markers;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityShopRouteBinding.inflate(getLayoutInflater());
    mMapView = binding.mapView;
    setContentView(binding.getRoot());
    mMapView.onCreate(savedInstanceState);
    routeBean = new Gson().fromJson(getIntent().getStringExtra("data"), ShopRouteBean.class);
    initView();
  }

  private void initView() {
    aMap = mMapView.getMap();
    aMap.getUiSettings().setZoomControlsEnabled(false);
    binding.ivBack.setOnClickListener(view -> {
      onBackPressed();
    });
    ArrayList<MarkerOptions> options = new ArrayList<>();
    for (ShopRouteBean.ShopBean shop : routeBean.getBodyInfo()) {
      if (!TextUtils.isEmpty(shop.getShopsLat()) && !TextUtils.isEmpty(shop.getShopsLon())) {
        LatLng latLng = new LatLng(Double.parseDouble(shop.getShopsLat()), Double.parseDouble(shop.getShopsLon()));
        options.add(new MarkerOptions().position(latLng).title(shop.getShopsName())
          .icon(BitmapDescriptorFactory.fromResource(R.mipmap.red_marker)));
      }
    }
    // 显示全部门店
    markers = aMap.addMarkers(options, true);
    adapter = new ShopAdapter();
    adapter.setData(routeBean.getBodyInfo());
    adapter.setOnItemClickListener((view, position) -> back(2, new Gson().toJson(adapter.getItem(position))));
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    binding.recyclerView.setAdapter(adapter);
  }

  @Override
  public void onBackPressed() {
    back(0, new Gson().toJson(routeBean));
  }

  /**
   * 拜访：路线的人员、日期、路线id与该门店id
   */
  void visit(ShopRouteBean.ShopBean shop) {
    ShopRouteBean bean = new ShopRouteBean();
    bean.setPsndocId(routeBean.getPsndocId());
    bean.setVisitDate(routeBean.getVisitDate());
    bean.setReturnId(routeBean.getReturnId());
    bean.setShopsId(shop.getShopsId());
    back(1, new Gson().toJson(bean));
  }

  void back(int type, String data) {
    Intent intent = new Intent();
    intent.putExtra("type", type);
    intent.putExtra("data", data);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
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

  static class ShopHolder extends RecyclerView.ViewHolder {
    final ItemShopRouteBinding binding;

    ShopHolder(ItemShopRouteBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }

  class ShopAdapter extends BaseAdapter<ShopHolder, ShopRouteBean.ShopBean> {
    @NonNull
    @Override
    public ShopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ShopHolder(ItemShopRouteBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShopHolder holder, int position) {
      ShopRouteBean.ShopBean shop = getItem(position);
      holder.binding.tvShopName.setText(shop.getShopsName());
      holder.binding.tvShopAddress.setText(shop.getShopsAddress());
      holder.binding.tvVisit.setOnClickListener(view -> visit(shop));
    }
  }
}
