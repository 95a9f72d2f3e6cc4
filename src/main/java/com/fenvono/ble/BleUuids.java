/*
 * Holds the UUIDs used to find and enable the notifying characteristic. The string UUIDs are
 * compared with UUID.toString(), which gives lowercase text, so they must stay lowercase.
 */
package com.fenvono.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public final class BleUuids {

    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static   String notifyCharUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static BluetoothGattCharacteristic notifyCharacteristic;

    public static String altCharUuid = "bef8d6c9-9c21-4c9e-b632-bd58c1009f9f";


    static {
        UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2");
    }

}
