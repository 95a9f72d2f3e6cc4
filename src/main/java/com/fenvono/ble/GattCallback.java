/*
 * Receives BluetoothGatt events for BluetoothLeService and turns them into numbered messages on
 * BleManager.messageHandler: 1 for changed or written values, 2 for reads, 3 for connected and 4
 * for disconnected. Each event is forwarded only when the matching listener object on the service
 * is set. After a connection it starts service discovery, and on success it enables notifications
 * on characteristics whose UUID matches BleUuids.
 */
package com.fenvono.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Iterator;
import java.util.List;

 final class GattCallback extends BluetoothGattCallback {

    private BluetoothLeService service;


    GattCallback(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if(this.service.notifyListener != null) {
            // Posting hands the bytes to MessageHandler's thread, which appends them to the
            // receive buffer.
            NotifyHelper.dispatchData(characteristic);
        }

    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if(this.service.notifyListener != null) {
            BleManager.messageHandler.obtainMessage(2, characteristic.getValue()).sendToTarget();
        }

    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if(this.service.notifyListener != null) {
            // The value just written takes the same path as a notification, so it is also added to
            // the receive buffer.
            NotifyHelper.dispatchData(characteristic);
        }

    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Service discovery starts here, and notifications are enabled once it reports success.
        if(newState == BluetoothProfile.STATE_CONNECTED) {
            // newState alone decides and status is not checked. Discovery is requested on the
            // static gatt that BluetoothLeService.connect stored.
            BluetoothLeService.gatt.discoverServices();
            if(this.service.connectedListener != null) {
                // Code 3 sets BleManager.connected and reports state "1".
                BleManager.messageHandler.obtainMessage(3).sendToTarget();
            }
        } else if(newState == BluetoothProfile.STATE_DISCONNECTED && this.service.disconnectListener != null) {
            // Code 4 clears both connection flags and reports state "0".
            BleManager.messageHandler.obtainMessage(4).sendToTarget();
        }

    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Failed discovery enables nothing.
        if(status == BluetoothGatt.GATT_SUCCESS && this.service.servicesListener != null) {
            List services =  BluetoothLeService.getServices();
            if(services != null) {
                Iterator serviceIterator = services.iterator();

                // Enable notifications on every characteristic with a known UUID
                while(serviceIterator.hasNext()) {
                    Iterator characteristicIterator = ((BluetoothGattService)serviceIterator.next()).getCharacteristics().iterator();

                    while(characteristicIterator.hasNext()) {
                        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic)characteristicIterator.next();
                        if(characteristic.getUuid().toString().equals(BleUuids.notifyCharUuid) || characteristic.getUuid().toString().equals(BleUuids.altCharUuid)) {
                            // Each match overwrites this field, so with both UUIDs present the
                            // last one iterated is kept.
                            BleUuids.notifyCharacteristic = characteristic;
                            BluetoothLeService.enableNotification(characteristic);
                        }
                    }
                }
            }
        }

    }
}
