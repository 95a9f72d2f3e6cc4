/*
 * Wraps one BluetoothGatt kept in a static field, so every instance and the static helpers share a
 * single connection. connect closes any previous GATT before opening a new one with this class's
 * GattCallback. disconnect only asks the link to drop, while closeGatt releases it and runs on the
 * next connect or in onDestroy. BleManager sets the listener fields, and GattCallback only checks
 * them for null.
 */
package com.fenvono.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public final class  BluetoothLeService extends Service {

    public static BluetoothGatt gatt;
    private Context context;
     ServicesListener servicesListener;
    private  BluetoothGattCallback gattCallback = new GattCallback(this);
     NotifyHelper notifyListener;
     DisconnectListener disconnectListener;
     HexUtil connectedListener;

    /**
     * Built directly with a caller's context rather than started by the system; connectGatt uses
     * that context.
     */
    public BluetoothLeService(Context context) {
        this.context = context;
    }

    public static List getServices() {
        return gatt == null?null:gatt.getServices();
    }

    /**
     * Turns on local notification, then writes ENABLE_NOTIFICATION_VALUE to the client
     * configuration descriptor so the peripheral starts sending. Without that descriptor, only the
     * local side is enabled.
     */
    public static void enableNotification(BluetoothGattCharacteristic characteristic) {
        if(gatt != null) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.clientConfigUuid);
            if(descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }

        }
    }

    public static void disconnect() {
        if(gatt != null) {
            gatt.disconnect();
        }
    }

    private static void closeGatt() {
        if(gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public final void setConnectedListener(HexUtil listener) {
        this.connectedListener = listener;
    }

    public final void setNotifyListener(NotifyHelper listener) {
        this.notifyListener = listener;
    }

    public final void setDisconnectListener(DisconnectListener listener) {
        this.disconnectListener = listener;
    }

    public final void setServicesListener(ServicesListener listener) {
        this.servicesListener = listener;
    }

    public final boolean connect(BluetoothDevice device) {
        if(device == null) {
            return false;
        } else {
            closeGatt();
            // autoConnect is false, so this is a direct connection attempt rather than a
            // background wait for the device.
            gatt = device.connectGatt(this.context, false, this.gattCallback);
            return true;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        closeGatt();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
