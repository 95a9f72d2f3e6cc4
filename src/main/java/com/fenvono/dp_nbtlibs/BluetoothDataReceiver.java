/*
 * Reassembles chunked Bluetooth data into lines and reports each line to
 * BluetoothFactory.mcallbackHandler. Incoming chunks are kept as hex text in factory.receiveBuffer
 * until a line break byte shows up. Then the whole buffer is decoded as GBK text and cleared. A
 * line holding "}" is read as a bracketed voltage and sent as a VOLTAGE percentage, and any other
 * line goes out as BLEBACKDATA.
 */
package com.fenvono.dp_nbtlibs;

import android.os.Message;

import com.fenvono.ble.DataCallback;
import com.fenvono.ble.HexUtil;

import java.io.UnsupportedEncodingException;

final class BluetoothDataReceiver implements DataCallback {
    /**
     * Owner of receiveBuffer, which carries a partial line from one call to the next.
     */
    private BluetoothFactory factory;

    BluetoothDataReceiver(BluetoothFactory factory) {
        this.factory = factory;
    }

    @Override
    public final void onDataReceived(byte[] b) {
        try {
            // collect the hex text until a line break arrives; the space keeps the chunks' bytes apart
            factory.receiveBuffer += HexUtil.bytesToHex(b, b.length) + " ";
            // Any data after the line break in the same chunk is decoded with this line rather
            // than kept for the next one.
            if (factory.receiveBuffer.indexOf("0d") >= 0 || factory.receiveBuffer.indexOf("0a") >= 0 || factory.receiveBuffer.indexOf("0D") >= 0 || factory.receiveBuffer.indexOf("0A") >= 0) {
                b = HexUtil.hexToBytes(factory.receiveBuffer);
                String sv = new String(b, "GBK");
                // Cleared before parsing, so a line that fails below is not carried into the next
                // one.
                factory.receiveBuffer = "";
                if (sv.indexOf("}") >= 0) {
                    // Strips the first and last character of the trimmed line, so "{3.7}" gives
                    // 3.7.
                    float voltage = Float.parseFloat(sv.trim().substring(1, sv.trim().length() - 1));
                    if (voltage >= 4.1) {
                        final Message mm = new Message();
                        mm.what = BluetoothFactory.VOLTAGE;
                        mm.getData().putString("Voltage", "100%");
                        BluetoothFactory.mcallbackHandler.sendMessage(mm);
                        return;
                    }
                    // Maps 3.3–4.1 V linearly onto 0–100%: 3.7 gives (1 - 0.4 / 0.8) * 100 = 50.
                    // Anything below 3.3 is clamped to 0%.
                    float percent = (float) (1.0 - (4.1F - voltage) / 0.8) * 100;

                    final Message m = new Message();
                    m.what = BluetoothFactory.VOLTAGE;
                    // Keeps the whole percent, so "50.0" becomes "50%" and "9.75" becomes "9%".
                    m.getData().putString("Voltage", (int) Math.max(percent, 0) + "%");
                    BluetoothFactory.mcallbackHandler.sendMessage(m);
                    return;
                }

                final Message mm = new Message();
                mm.what = BluetoothFactory.BLEBACKDATA;
                mm.getData().putString("BLEBACKDATA", sv);
                BluetoothFactory.mcallbackHandler.sendMessage(mm);
            }
        } catch (UnsupportedEncodingException | NumberFormatException | IndexOutOfBoundsException e) {
            // A line with "}" that is not a bracketed number is dropped.
            e.printStackTrace();
        }
    }


}
