/*
 * Posts a characteristic's value as code 1, so MessageHandler buffers it on its own thread.
 */
package com.fenvono.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public final class NotifyHelper {
    NotifyHelper() {
    }

    public static void dispatchData(BluetoothGattCharacteristic characteristic) {
        BleManager.messageHandler.obtainMessage(1, characteristic.getValue()).sendToTarget();
    }
}
