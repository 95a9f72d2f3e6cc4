/*
 * Runs on messageHandler's looper thread, so changes to BleManager.receiveBuffer and the
 * connection flags caused by Bluetooth events happen there rather than on callback threads. Code 1
 * data is collected until a line end, then decoded and sent on either as plain text or as a
 * battery percentage.
 */
package com.fenvono.ble;

import android.os.Handler;
import android.os.Message;

import com.fenvono.dp_nbtlibs.BluetoothFactory;

import java.io.UnsupportedEncodingException;

/**
 * Handles the codes posted by GattCallback and NotifyHelper and reports to
 * BluetoothFactory.mcallbackHandler as CONNECTBLE_STATE, VOLTAGE (battery) or BLEBACKDATA.
 */
final class MessageHandler extends Handler {
    MessageHandler() {
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Code 1 carries the bytes of a changed or written characteristic.
                if (msg.obj != null) {

                    byte[] data = (byte[]) msg.obj;

                    try {

                        // Chunks pile up as uppercase hex text, so a 0x0D or 0x0A byte shows up as
                        // "0D" or "0A"; the space keeps one chunk's last byte apart from the next.
                        BleManager.receiveBuffer += HexUtil.bytesToHex(data, data.length) + " ";
                        // Process the buffer once a line end has been received
                        if (BleManager.receiveBuffer.indexOf("0d") >= 0 || BleManager.receiveBuffer.indexOf("0a") >= 0||BleManager.receiveBuffer.indexOf("0D") >= 0||BleManager.receiveBuffer.indexOf("0A") >= 0) {

                            // The whole buffer, line end included, is turned back into bytes and
                            // decoded as GBK, so a multi-byte character split across chunks is
                            // joined before decoding.
                            data = HexUtil.hexToBytes(BleManager.receiveBuffer);
                            String receBuffer= new String(data,"GBK");
                            // Cleared before parsing, so a reply that fails to parse is discarded
                            // rather than kept for the next line.
                            BleManager.receiveBuffer="";

                            // A reply containing "}" is read as a voltage such as "{3.7}". One
                            // whose text inside the braces is not a number is dropped.
                            if (receBuffer.indexOf("}") < 0) {
                                Message reply = new Message();
                                reply.what = BluetoothFactory.BLEBACKDATA;
                                reply.getData().putString("BLEBACKDATA", receBuffer);
                                BluetoothFactory.mcallbackHandler.sendMessage(reply);
                            } else {
                                // Battery voltage wrapped in braces
                                float vols = Float.parseFloat(receBuffer.trim().substring(1, receBuffer.trim().length() - 1));
                                if (vols >= 4.1) {
                                    Message reply = new Message();
                                    reply.what = BluetoothFactory.VOLTAGE;
                                    reply.getData().putString("Voltage", "100%");
                                    BluetoothFactory.mcallbackHandler.sendMessage(reply);
                                } else {
                                    // Linear scale over the 0.8 below 4.1. A reading of 3.7 gives
                                    // (1 - 0.4 / 0.8) * 100 = 50%, and 3.3 gives 0%.
                                    double drop = 4.1F - vols;
                                    float percent = (float) (1.0 - drop / 0.8) * 100.0F;
                                    // Readings under 3.3 would go negative, so they are clamped to
                                    // 0%; the int cast then truncates any fraction.
                                    percent=percent<0?0:percent;

                                    Message reply = new Message();
                                    reply.what = BluetoothFactory.VOLTAGE;
                                    reply.getData().putString("Voltage", (int) percent + "%");
                                    BluetoothFactory.mcallbackHandler.sendMessage(reply);
                                }
                            }



                        }
                    } catch (UnsupportedEncodingException | NumberFormatException | IndexOutOfBoundsException e) {
                        // Exceptions are only printed, and nothing is reported to mcallbackHandler
                        // for that line.
                        e.printStackTrace();
                    }


                }
                break;
            case 2:
                if (msg.obj != null) {
                    byte[] data = (byte[]) msg.obj;
                    HexUtil.bytesToHex(data, data.length);
                }
                break;
            case 3:
                // Code 3 arrives after STATE_CONNECTED; connecting stays set, so connect keeps
                // ignoring calls.
                BleManager.connected = true;

                Message connectedMessage = new Message();
                connectedMessage.what = BluetoothFactory.CONNECTBLE_STATE;
                connectedMessage.getData().putString("state", "1");
                if (BluetoothFactory.mcallbackHandler != null) {
                    BluetoothFactory.mcallbackHandler.sendMessage(connectedMessage);
                }
                break;
            case 4:
                // Clearing connecting here lets connect start a new attempt.
                BleManager.connecting = false;
                BleManager.connected = false;

                Message disconnectedMessage = new Message();
                disconnectedMessage.what = BluetoothFactory.CONNECTBLE_STATE;
                disconnectedMessage.getData().putString("state", "0");
                if (BluetoothFactory.mcallbackHandler != null) {
                    BluetoothFactory.mcallbackHandler.sendMessage(disconnectedMessage);
                }

        }

    }

}
