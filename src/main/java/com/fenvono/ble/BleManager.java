/*
 * Keeps one static Bluetooth LE link for the app. init builds a BluetoothLeService, hooks up the
 * four listener objects and looks up the adapter, and must run before connect or disconnect.
 * connect turns a plain or encoded address into a device, starts a GATT connection and reports
 * CONNECTBLE_STATE to BluetoothFactory.mcallbackHandler. Later link events come back through
 * GattCallback to messageHandler, which updates connected and connecting and forwards data.
 */
package com.fenvono.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alvotec.util.BitmapUtils;
import com.fenvono.dp_nbtlibs.BluetoothFactory;

public final class BleManager {

    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothDevice remoteDevice;
    static BluetoothLeService service;
    private static  BitmapUtils decoder;
    public static boolean connected;
    /**
     * Set when an attempt is issued and cleared only when that attempt fails to start or
     * MessageHandler handles a disconnect, so connect calls are ignored while connecting or
     * connected.
     */
    static boolean connecting;
    private static  ServicesListener servicesListener = new ServicesListener();
    private static  NotifyHelper notifyListener = new NotifyHelper();
    private static HexUtil connectedListener = new HexUtil();
    private static  DisconnectListener disconnectListener = new DisconnectListener();
    /**
     * Hex text of received chunks, appended and cleared by MessageHandler until a line end
     * arrives.
     */
    static String receiveBuffer = "";
    /**
     * Built with the no-argument Handler constructor during class loading, so it runs on the
     * looper of the thread that loaded BleManager rather than on Bluetooth callback threads.
     */
    static Handler messageHandler = new MessageHandler();

    public static void disconnect() {
        // Only requests a disconnect; the GATT object stays open so the STATE_DISCONNECTED
        // callback can reach MessageHandler, which clears the flags.
        if(service != null) {
            BluetoothLeService.disconnect();
        }
    }

    public static void init(Context context) {
        service = new BluetoothLeService(context);
        decoder = new BitmapUtils();
        service.setServicesListener(servicesListener);
        service.setNotifyListener(notifyListener);
        service.setDisconnectListener(disconnectListener);
        service.setConnectedListener(connectedListener);
        BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(manager != null) {
            bluetoothAdapter = manager.getAdapter();
            // With no adapter, connect ignores every call because its check needs a non-null
            // adapter.
            if (bluetoothAdapter == null) {
                Toast toast = Toast.makeText(context, "您的手机不支持蓝牙功能", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    public static void connect(String address, boolean encoded) {
        if(!connecting) {
            String target = address;
            if(encoded) {
                String payload = address;
                // Both '&' and '_' must appear after the first character; the payload is then the
                // text between the first '&' and the first '^'. For example, "k&AB12^x_1" gives
                // "AB12", and a missing '^' makes substring throw. Otherwise the whole address
                // goes to formatMacAddress.
                if(address.indexOf("&") > 0) {
                    if(address.indexOf("_") > 0) {
                        payload = address.substring(address.indexOf("&") + 1, address.indexOf("^"));
                    }
                }
                target = BitmapUtils.formatMacAddress(payload);
            }

            // An empty or malformed address, or no adapter, is ignored and leaves the flag clear.
            if(!"".equals(target) && bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(target)) {
                connecting = true;
                // getRemoteDevice throws IllegalArgumentException unless target is a valid
                // colon-separated hardware address, as checked above.
                remoteDevice = bluetoothAdapter.getRemoteDevice(target);
                if(service.connect(remoteDevice)) {
                    // State "1" here only means the attempt was issued. MessageHandler sends
                    // CONNECTBLE_STATE with "1" again once the link is up.
                    Message message = new Message();
                    message.what = BluetoothFactory.CONNECTBLE_STATE;
                    message.getData().putString("state", "1");
                    if (BluetoothFactory.mcallbackHandler != null) {
                        BluetoothFactory.mcallbackHandler.sendMessage(message);
                    }
                } else {
                    connecting = false;
                    Message message = new Message();
                    message.what = BluetoothFactory.CONNECTBLE_STATE;
                    message.getData().putString("state", "0");
                    if (BluetoothFactory.mcallbackHandler != null) {
                        BluetoothFactory.mcallbackHandler.sendMessage(message);
                    }
                }

            }
        }
    }
    
}
