package com.fenvono.dp_nbtlibs.print;

import com.fenvono.bluetooth.chat.BluetoothChatService;

/**
 * Writes built commands to the SPP link; nothing is sent while the link is not connected.
 */
public final class PrintSender {
    /** Set by BluetoothFactory.getBluetoothFactory. */
    public static int randomCode;

    public static void send(byte[] data, BluetoothChatService chatService) {
        if (chatService != null) {
            chatService.write(data);
        }
    }

    public static void sendLabel(byte[] data, BluetoothChatService chatService) {
        send(data, chatService);
    }
}
