package com.fenvono.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.alvotec.util.BitmapUtils;
import com.fenvono.dp_nbtlibs.BluetoothFactory;

/**
 * The BLE link of BluetoothFactory: connect remembers the printer, the LE scan hands each device
 * to onDeviceFound, and the wanted one is opened over GATT with notifications on its data
 * characteristic. The link reports to the ConnectionCallback and passes notified bytes to the
 * DataCallback.
 */
public class BleConnector extends LockableBase {
    private static String targetMac = "";

    private ConnectionCallback callback;
    private DataCallback dataCallback;
    private BluetoothGatt gatt;
    private boolean busy;
    private boolean opened;

    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /** True from open until the link fails or closes. */
    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * The printer to look for: a plain address, or with encoded a label address "name&mac^..."
     * (or its mac part alone), decoded by BitmapUtils.formatMacAddress.
     */
    public static void connect(String mac, boolean encoded) {
        if (encoded) {
            String payload = mac.indexOf("&") > 0 ? mac.substring(mac.indexOf("&") + 1, mac.indexOf("^")) : mac;
            targetMac = BitmapUtils.formatMacAddress(payload);
        } else {
            targetMac = mac;
        }
    }

    /** A device from the LE scan; the wanted one stops the scan and is opened (BluetoothFactory.connectFoundDevice). */
    public static void onDeviceFound(BluetoothDevice device) {
        if (device.getAddress().equalsIgnoreCase(targetMac)) {
            BluetoothFactory.connectFoundDevice(device.getAddress());
        }
    }

    public synchronized void open(Context context, String address) {
        close();
        busy = true;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public synchronized void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        busy = false;
        if (opened) {
            opened = false;
            callback.OnClose();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                busy = false;
                if (opened) {
                    opened = false;
                    callback.OnClose();
                } else {
                    callback.OnOpenFailed();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic data = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    String uuid = characteristic.getUuid().toString();
                    if (uuid.equals(BleUuids.notifyCharUuid) || uuid.equals(BleUuids.altCharUuid)) {
                        data = characteristic;
                    }
                }
            }
            if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
                busy = false;
                callback.OnOpenFailed();
                return;
            }
            g.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor descriptor = data.getDescriptor(BleUuids.clientConfigUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }
            opened = true;
            callback.OnOpen();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            dataCallback.onDataReceived(characteristic.getValue());
        }
    };
}
