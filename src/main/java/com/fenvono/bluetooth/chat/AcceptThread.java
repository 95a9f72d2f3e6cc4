package com.fenvono.bluetooth.chat;

import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;

/**
 * Opens a listening server socket for incoming connections; the accept
 * loop itself runs on a separate thread.
 */
final class AcceptThread extends Thread {
    BluetoothChatService mChatService;
    final BluetoothServerSocket mmServerSocket;

    public AcceptThread(BluetoothChatService chatService) {
        BluetoothServerSocket tmp = null;
        this.mChatService = chatService;

        // Create a new listening server socket
        try {
            tmp = chatService.mAdapter.listenUsingRfcommWithServiceRecord("Global", BluetoothChatService.SPP_UUID);
        } catch (IOException e) {
        }
        mmServerSocket = tmp;
    }

    /*
        Will cancel the listening socket, and cause the thread to finish. Without a socket (it
        could not be opened) there is nothing to cancel or accept.
    */
    public final void cancel() {
        if (mmServerSocket == null) {
            return;
        }
        try {
            mmServerSocket.close();
        } catch (IOException e) {
        }
    }

    public final void run() {
        if (mmServerSocket != null) {
            new Thread(new AcceptLoop(this)).start();
        }
    }
}
