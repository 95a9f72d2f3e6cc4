/*
 * Makes one outgoing insecure RFCOMM connection on its own thread. run() stops discovery and
 * blocks in connect(); on success it hands the socket to connected(), and on failure it closes the
 * socket, restarts listening through start() and reports connectionFailed().
 */
package com.fenvono.bluetooth.chat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * This thread runs while attempting to make an outgoing connection
 * with a device. It runs straight through; the connection either
 * succeeds or fails.
 */
final class ConnectThread extends Thread {
    private BluetoothChatService mService;
    private final BluetoothDevice mDevice;
    private final BluetoothSocket mmSocket;

    public ConnectThread(BluetoothChatService service, BluetoothDevice device) {
        mService = service;
        mDevice = device;
        BluetoothSocket tmp = null;
        try {
            tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothChatService.SPP_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmSocket = tmp;
    }

    public final void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) {
        }
    }

    public final void run() {
        setName("ConnectThread");
        // Discovery is cancelled first because it slows down a connection attempt.
        mService.mAdapter.cancelDiscovery();

        try {
            mmSocket.connect();
        } catch (IOException e) {
            try {
                mmSocket.close();
            } catch (IOException e2) {
            }

            mService.start();
            mService.connectionFailed();
            return;
        }
        synchronized (mService) {
            // Cleared first so that connected() does not cancel this thread and close the socket
            // it is about to use.
            mService.mConnectThread = null;
        }
        mService.connected(mmSocket, mDevice);
    }


}
