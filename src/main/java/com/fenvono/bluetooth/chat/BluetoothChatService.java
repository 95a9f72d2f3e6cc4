/*
 * Manages a single shared instance that keeps one Bluetooth RFCOMM link at a time, using three
 * kinds of worker thread: AcceptThread listens, ConnectThread dials out, and ConnectedThread reads
 * and writes once linked. The workers report back through connected(), connectionFailed() and
 * connectionLost(), which cancel or replace the other workers and move mState. Each state change
 * is posted to the handler as message 20001, with the new value in arg1.
 */
package com.fenvono.bluetooth.chat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alvotec.util.BitCodec;
import com.alvotec.util.BitmapUtils;
import com.zenrevex.util.ToastUtils;
import com.fenvono.dp_nbtlibs.BluetoothFactory;

import java.util.UUID;

/**
 * This class does all the work for setting up and managing Bluetooth connections with other devices. It has a
 * thread that listens for incoming connections, a thread for connecting with a device, and a thread for performing
 * data transmissions when connected.
 */
public final class BluetoothChatService {
    private static BluetoothAdapter sBluetoothAdapter = null;

    /**
     * Shared by AcceptThread's listening socket and ConnectThread's outgoing socket, so both sides
     * look up the same service record.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private ConnectedThread mConnectedThread;
    private static BluetoothChatService sInstance;
    private AcceptThread mAcceptThread;

    final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    final Handler mHandler;
    ConnectThread mConnectThread;
    /**
     * Values set by this class: 0 at first and after connectionFailed(), 1 after start(), 2 after
     * connect(), 3 after connected(), 17 after stop(), 34 after connectionLost().
     */
    int mState = 0;
    private static BitmapUtils sPrintHelper;

    private BluetoothChatService(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * The handler only counts on the first call; later calls return the existing instance with its
     * original handler but still replace sPrintHelper and refresh sBluetoothAdapter.
     */
    public static BluetoothChatService getInstance(Handler handler) {
        if (sInstance == null) {
            sInstance = new BluetoothChatService(handler);
        }
        sPrintHelper = new BitmapUtils();
        sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return sInstance;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(20001, state, -1).sendToTarget();
    }

    private synchronized void connect(BluetoothDevice device) {
        // An earlier outgoing attempt is cancelled only while one is dialing (state 2); any live
        // connection is always dropped before the new ConnectThread starts.
        if (this.mState == 2) {
            ConnectThread connectThread = this.mConnectThread;
            if (connectThread != null) {
                connectThread.cancel();
                this.mConnectThread = null;
            }
        }
        ConnectedThread connectedThread = this.mConnectedThread;
        if (connectedThread != null) {
            connectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (device.getName() != null) {
            BluetoothFactory.mbtname = device.getName();
        }
        BluetoothFactory.mbtmac = device.getAddress();
        this.mConnectThread = new ConnectThread(this, device);
        this.mConnectThread.start();
        setState(2);
    }

    /**
     * An empty address is ignored, and a connection starts only from states 0, 17 or 34. start()
     * runs first, so listening is up and the state is 1 before connect() moves it to 2.
     */
    private static void connectToAddress(String address, BluetoothChatService service, Handler handler) {
        if (!address.equals("")) {
            if (service != null) {
                if (service.getState() == 0 || service.getState() == 34 || service.getState() == 17) {
                    service.start();
                    service.connect(sBluetoothAdapter.getRemoteDevice(address));
                    return;
                }
                return;
            }
            service = BluetoothChatService.getInstance(handler);
            if (service.getState() == 0 || service.getState() == 34 || service.getState() == 17) {
                service.start();
                service.connect(sBluetoothAdapter.getRemoteDevice(address));
            }
        }
    }

    /**
     * With isEncode false the address is a raw MAC. Otherwise it must look like name&mac^...: the
     * text before the first '&' is decoded into the name and the text between '&' and '^' is
     * formatted into the MAC. For example, "ab&XY^z" gives the sources "ab" and "XY". A '&' at
     * index 0, or no '&' at all, shows a failure toast instead.
     */
    public static void connectPrinter(String address, boolean isEncode, BluetoothChatService service, Context context, Handler handler) {
        if (!isEncode) {
            BluetoothFactory.mbtmac = address;
            connectToAddress(address, service, handler);
        } else if (address.indexOf("&") > 0) {
            String tempMac = address.substring(address.indexOf("&") + 1, address.indexOf("^"));
            String tempName = address.substring(0, address.indexOf("&"));
            tempMac = BitmapUtils.formatMacAddress(tempMac);
            BluetoothFactory.mbtname = BitCodec.decodeBitString(tempName);
            connectToAddress(tempMac, service, handler);
            BluetoothFactory.mbtmac = tempMac;
        } else {
            ToastUtils.show(context, "Printer Connection Failure！");
        }
    }

    // Reports a failed outgoing connection to the handler.
    void connectionFailed() {
        // State 0 lets connectToAddress() try again; the reason goes in message 20005 under the
        // key "toast".
        setState(0);
        Log.e("BluetoothChatService", "=========connectionFailed()=======");

        Message msg = mHandler.obtainMessage(20005);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private synchronized int getState() {
        return mState;
    }

    // Reports a dropped connection to the handler.
    void connectionLost() {
        setState(34);
        Log.e("BluetoothChatService", "=========connectionLost()=======");

        Message msg = mHandler.obtainMessage(20005);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Drops any dialing or connected worker but creates a listener only when none is held.
     */
    public final synchronized void start() {
        ConnectThread connectThread = mConnectThread;
        if (connectThread != null) {
            connectThread.cancel();
            mConnectThread = null;
        }
        ConnectedThread connectedThread = mConnectedThread;
        if (connectedThread != null) {
            connectedThread.cancel();
            mConnectedThread = null;
        }
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread(this);
            mAcceptThread.start();
        }
        setState(1);
    }

    /**
     * The accept thread is cancelled too, so no more incoming sockets arrive. Message 20004
     * carries the remote address under "device_name", and state 3 is set last.
     */
    public final synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        ConnectThread connectThread = this.mConnectThread;
        if (connectThread != null) {
            connectThread.cancel();
            this.mConnectThread = null;
        }
        ConnectedThread connectedThread = this.mConnectedThread;
        if (connectedThread != null) {
            connectedThread.cancel();
            this.mConnectedThread = null;
        }
        AcceptThread acceptThread = this.mAcceptThread;
        if (acceptThread != null) {
            acceptThread.cancel();
            this.mAcceptThread = null;
        }
        this.mConnectedThread = new ConnectedThread(this, socket);
        this.mConnectedThread.start();
        Message message = this.mHandler.obtainMessage(20004);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getAddress());
        message.setData(bundle);
        this.mHandler.sendMessage(message);
        setState(3);
    }

    public final void write(byte[] out) {
        ConnectedThread connectedThread;
        // The reference is taken under the lock but the write runs outside it, so a slow socket
        // write does not block the synchronized methods; outside state 3 the data is dropped.
        synchronized (this) {
            if (this.mState != 3) {
                return;
            }
            connectedThread = this.mConnectedThread;
        }
        connectedThread.write(out);
    }

    public final synchronized void stop() {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        setState(17);
    }
}
