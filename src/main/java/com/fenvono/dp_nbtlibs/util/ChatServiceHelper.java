package com.fenvono.dp_nbtlibs.util;

import android.util.Log;

import com.fenvono.bluetooth.chat.BluetoothChatService;

/**
 * What is sent once an SPP link opens: the printer is initialised (ESC @) before anything is
 * printed. No reply is awaited for it.
 */
public final class ChatServiceHelper {
    private static final String TAG = "ChatServiceHelper";
    private static final byte[] INIT = {0x1B, 0x40};

    /** -1 before the link opens, 0 once the printer is initialised. */
    public static int step = -1;
    /** True while a step waits for the printer's reply. */
    public static boolean awaitingReply = false;

    public static void onConnected(BluetoothChatService chatService) {
        chatService.write(INIT);
        step = 0;
    }

    public static void handleReply(String hexText, BluetoothChatService chatService) {
        Log.d(TAG, "step " + step + " reply: " + hexText);
    }
}
