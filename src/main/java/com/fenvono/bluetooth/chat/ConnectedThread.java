/*
 * Owns the socket of an established link: run() loops reading the input stream, and write() sends
 * on the output stream from the caller's thread. Each read posts message 20002 with the byte count
 * in arg1 and the buffer as obj, and each write posts 20003 with the bytes sent. A read failure,
 * including one caused by cancel() closing the socket, ends the loop and reports connectionLost().
 */
package com.fenvono.bluetooth.chat;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
final class ConnectedThread extends Thread {
    private BluetoothChatService mService;
    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;

    public ConnectedThread(BluetoothChatService service, BluetoothSocket socket) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        mService = service;
        mmSocket = socket;
        try {
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
        }
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    /*
        Shuts down the connection
    */
    public final void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) {
        }
    }

    /*
        Write to the connected OutStream
    */
    public final void write(byte[] buffer) {
        try {
            mmOutStream.write(buffer);
            mService.mHandler.obtainMessage( 20003, -1, -1, buffer).sendToTarget();
        } catch (IOException e) {
        }
    }

    public final void run() {
        try {
            while (true) {
                // A fresh 60-byte buffer each pass keeps the array already posted to the handler
                // from being overwritten; arg1 tells how much of it holds data.
                byte[] buffer = new byte[60];
                int bytes = mmInStream.read(buffer);
                mService.mHandler.obtainMessage( 20002, bytes, -1, buffer).sendToTarget();
            }
        } catch (IOException e) {
            mService.connectionLost();
            return;
        }
    }

}
