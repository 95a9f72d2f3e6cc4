/*
 * Searches nearby Bluetooth devices for a printer behind a progress dialog that cannot be
 * cancelled. It turns the adapter on if needed, starts discovery, and closes when a device whose
 * name contains "DP" is found or discovery ends. Having no adapter, or having the enable request
 * refused, closes the screen at once.
 */
package com.zenrevex.order_goods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevex.order_goods.databinding.ActivitySearchBtBinding;
import com.zenrevex.util.ToastUtils;

public class SearchBTActivity extends Activity {


  ActivitySearchBtBinding binding;
  /**
   * Log tag, taken from the runtime simple class name.
   */
  private String TAG = this.getClass().getSimpleName();
  BluetoothAdapter _bluetooth;
  ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.setMessage("搜索设备中...");
    // Shown before the layout is set so it covers the whole search. Each path here that calls
    // finish also cancels it.
    progressDialog.show();
    binding = ActivitySearchBtBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    initView();
    // Registered after startScan has run, which puts the receiver in place for the STATE_ON
    // broadcast that resumes a scan waiting on enable().
    registerBroadcast();
  }

  public void initView(){
    startScan();
  }
  private  void startScan() {
    // Read again on each call, since the receiver runs startScan a second time after Bluetooth
    // turns on.
    _bluetooth = BluetoothAdapter.getDefaultAdapter();
    if (_bluetooth != null) {
      // 如果蓝牙没开,打开蓝牙
      if (!_bluetooth.isEnabled()) {
        // 直接开启蓝牙
        if (_bluetooth.enable()) {
          Log.v(TAG, "Enable BluetoothAdapter");
          // enable() only starts switching the adapter on; discovery starts when the receiver
          // hears STATE_ON.
          if (!_bluetooth.isEnabled()) {
            return;
          }
        } else {
          // A false return from enable() means the request to turn Bluetooth on failed, so the
          // search ends without a message.
          progressDialog.cancel();
          finish();
          return;
        }
      }
    } else {
      ToastUtils.show(this,"当前设备没有蓝牙模块");
      Log.d(TAG, "当前设备没有蓝牙模块");
      progressDialog.cancel();
      finish();
      return;
    }

    // Cancelling first restarts discovery if a search is already running.
    _bluetooth.cancelDiscovery();
    _bluetooth.startDiscovery();
  }
  /**
   * 注册 广播
   */
  public void registerBroadcast(){
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothDevice.ACTION_FOUND);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    registerReceiver(mBroadcastReceiver, filter);
  }
  public void stopSearch() {
    if (_bluetooth != null) {
      _bluetooth.cancelDiscovery();
    }
  }


  /**
   * The first found device whose name contains "DP" closes the screen. If discovery ends with no
   * match, the screen shows a no-printer toast and closes. Discovery starts once Bluetooth is on.
   */
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothDevice.ACTION_FOUND.equals(action)) { // found device
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // The match on the device name is case-sensitive, and devices without a name are skipped.
        if (bluetoothDevice!=null&&(!TextUtils.isEmpty(bluetoothDevice.getName()))&&bluetoothDevice.getName().contains("DP")){
          Log.e(TAG,"处理蓝牙扫描到："+bluetoothDevice.getName());
          progressDialog.cancel();
          finish();
        }
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // 完成查找
        Log.d(TAG, "finish discovery");
        progressDialog.cancel();
        ToastUtils.show(SearchBTActivity.this,"没有查找到可用的打印设备");
        finish();
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
          && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
        startScan();
      }
    }
  };
  private void unRegisterBroadcast(){
    if (mBroadcastReceiver!=null){
      unregisterReceiver(mBroadcastReceiver);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Discovery is cancelled before the receiver is removed, so the adapter stops searching once
    // the screen is gone.
    stopSearch();
    unRegisterBroadcast();
  }
}
