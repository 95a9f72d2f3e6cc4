/*
 * Runs the blocking accept loop for AcceptThread's server socket on its own thread, passing each
 * accepted socket to the chat service's connected() while its mState is 1 or 2, and stopping once
 * mState reaches 3 or accept() throws.
 */
package com.fenvono.bluetooth.chat;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

// Accepts incoming connections until the service is connected.
final class AcceptLoop implements Runnable {
    private  AcceptThread mAcceptThread;
    AcceptLoop(AcceptThread thread){
        mAcceptThread=thread;
    }
        public final void run() {
            mAcceptThread.setName("AcceptThread");
            while (mAcceptThread.mChatService.mState != 3) {
                try {
                    BluetoothSocket socket = mAcceptThread.mmServerSocket.accept();
                    if (socket != null) {
                        // The lock keeps mState from changing between this check and the hand-off;
                        // in states 0 and 3 the new socket is closed instead.
                        synchronized (mAcceptThread.mChatService) {
                            int state=mAcceptThread.mChatService.mState;
                            if(state!=0) {
                                if (state == 1||state==2) {
                                    mAcceptThread.mChatService.connected(socket, socket.getRemoteDevice());
                                    continue;
                                }else if(state!=3){
                                    continue;
                                }
                            }
                            try {
                                socket.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } catch (IOException e) {
                    // Closing the server socket through AcceptThread.cancel() makes accept()
                    // throw, which ends the loop here.
                    return;
                }
            }
        }

}
