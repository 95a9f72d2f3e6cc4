/*
 * Acts on three internal message codes. 20006 starts or stops a BLE scan with factory as the
 * callback. 20001 turns a connection state in arg1 into connection flags and a CONNECT_STATE
 * report, and 20002 classifies a received byte array and forwards it. These branches read and
 * write static fields of BluetoothFactory (scanning, isconnecting, is_connectbt, ischeckpage,
 * isquezhi) and of ChatServiceHelper (step, awaitingReply). Each result goes out as a new Message
 * to BluetoothFactory.mcallbackHandler, and a reply that is being waited for also goes to
 * ChatServiceHelper.handleReply.
 */
package com.fenvono.dp_nbtlibs;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;

import com.fenvono.dp_nbtlibs.util.ChatServiceHelper;
import com.fenvono.ble.HexUtil;

import java.io.UnsupportedEncodingException;

/**
 * Uses the factory only as the scan callback and to turn voltage replies into text.
 */
final class BluetoothMessageHandler extends Handler {
    private BluetoothFactory factory;

    BluetoothMessageHandler(BluetoothFactory factory){
        this.factory = factory;
    }

    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);

        int what = message.what;
        // For 20006, scanning is toggled on the default adapter, which is turned on first if it is
        // off.
        if (what == 20006) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Without an adapter there is nothing to scan.
            if (adapter == null)
            {
                return;
            }
            if (!adapter.isEnabled())
            {
                adapter.enable();
            }
            // A message without an "issearch" entry reads as false and stops the scan.
            boolean isSearch = message.getData().getBoolean("issearch");
            if(!isSearch)
            {
                // factory is the scan callback.
                BluetoothFactory.scanning = false;
                adapter.stopLeScan(factory);
            }
            else
            {
                BluetoothFactory.scanning = true;
                adapter.startLeScan(factory);
            }
        }
        else if(what == 20001)
        {
            // For 20001, arg1 holds the connection state. States 3, 0, 34 and 17 are reported as
            // CONNECT_STATE with state "1", "0", "2" and "3"; state 2 only sets the flags.
            int state = message.arg1;
            // Any arg1 other than 2, 3, 0, 34 or 17 falls through every test and is ignored.
            if (state == 2) {
                BluetoothFactory.isconnecting = true;
                BluetoothFactory.is_connectbt = false;
            } else if (state == 3) {
                BluetoothFactory.is_connectbt = true;
                BluetoothFactory.isconnecting = false;
                final Message m1 = new Message();
                m1.what = BluetoothFactory.CONNECT_STATE;
                m1.getData().putString("state", "1");
                if( BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(m1);
                }
                ChatServiceHelper.step = -1;

                // step is set to -1 before onConnected runs, so that call always starts with step
                // at -1.
                ChatServiceHelper.onConnected(BluetoothFactory.mChatService);
            } else if (state == 0) {
                final Message m1 = new Message();
                m1.what = BluetoothFactory.CONNECT_STATE;
                m1.getData().putString("state", "0");
                if( BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(m1);
                }
                BluetoothFactory.is_connectbt = false;
                BluetoothFactory.isconnecting = false;
            } else if (state == 34) {
                // Unlike state 0, states 34 and 17 leave isconnecting as it was.
                BluetoothFactory.is_connectbt = false;
                final Message m1 = new Message();
                m1.what = BluetoothFactory.CONNECT_STATE;
                m1.getData().putString("state", "2");
                if( BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(m1);
                }
            } else if (state == 17) {
                BluetoothFactory.is_connectbt = false;

                final Message m1 = new Message();
                m1.what = BluetoothFactory.CONNECT_STATE;
                m1.getData().putString("state", "3");
                if( BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(m1);
                }
            }
        }
        else if(what == 20002)
        {
            // sv becomes space-separated hex, which every test below reads.
            byte[] b = (byte[]) message.obj;
            String sv = "";
            try {
                sv = new String(b, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sv = HexUtil.bytesToHex(b,b.length);
            final Message mm = new Message();
            mm.what = BluetoothFactory.BLEBACKDATA;
            mm.getData().putString("BLEBACKDATA", sv);
            // Every reply is forwarded raw as BLEBACKDATA first, whatever the classification below
            // finds.
            BluetoothFactory.mcallbackHandler.sendMessage(mm);

            // the first three bytes identify the kind of reply
            String head = HexUtil.bytesToHex(b,3).trim();
            // The header tests form one else-if chain, so only the first matching header is
            // reported. "FE 23" can sit at bytes 0–1 or 1–2 of head. The state is "1" when a byte
            // "12" is also in head, so "FE 23 12" gives "1" and "FE 23 00" gives "0".
            if(head.indexOf("FE 23") >= 0 || head.indexOf("EF 23") >= 0)
            {
                final Message m3 = new Message();
                m3.what = BluetoothFactory.CHECKPAGE_RESULT;
                if(head.trim().indexOf("12") >= 0)
                {
                    m3.getData().putString("state","1");
                }
                else
                {
                    m3.getData().putString("state","0");
                }
                if(BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(m3);
                }
            }
            else if(head.indexOf("1F 2D 42") >= 0)
            {
                final Message mn = new Message();
                mn.what = BluetoothFactory.VOLTAGE;
                // sa holds each byte of the whole reply as one hex string, header included, for
                // factory.Voltage to read.
                String[] sa = sv.split(" ");
                String w = factory.Voltage(sa);
                mn.getData().putString("Voltage",w);
                if(  BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(mn);
                }
            }
            else if(head.indexOf("FC 4F 4B") >= 0)
            {
                final Message mn = new Message();
                mn.what = BluetoothFactory.PRINTSTATE;
                mn.getData().putBoolean("printstate",true);
                if(  BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(mn);
                }
            }
            else if(head.indexOf("FC 6E 6F") >= 0)
            {
                final Message mn = new Message();
                mn.what = BluetoothFactory.PRINTSTATE;
                mn.getData().putBoolean("printstate",false);
                if(  BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(mn);
                }
            }

            // ischeckpage works once: the next reply after it is set is reported as CHECKPAGE_RESULT
            // again, and then the flag is cleared.
            if(BluetoothFactory.ischeckpage )
            {
                final Message m3 = new Message();
                m3.what = BluetoothFactory.CHECKPAGE_RESULT;
                if(head.trim().indexOf("12") >= 0)
                {
                    m3.getData().putString("state","1");
                }
                else
                {
                    m3.getData().putString("state","0");
                }
                if(BluetoothFactory.mcallbackHandler != null)
                {
                    BluetoothFactory.mcallbackHandler.sendMessage(m3);
                }
                // Bytes are separated by spaces in sv, so these match only the bytes 0x1A, 0x0C,
                // 0x50 or 0x72.
                if( sv.indexOf("1A") >= 0 || sv.indexOf("0C") >= 0 || sv.indexOf("50") >= 0 || sv.indexOf("72") >= 0)
                {
                    // isquezhi ends up true only when none of those four bytes appears anywhere in
                    // the reply, header included.
                    BluetoothFactory.isquezhi = false;
                }
                else
                {
                    BluetoothFactory.isquezhi = true;
                }
                BluetoothFactory.ischeckpage = false;

            }
            if(ChatServiceHelper.awaitingReply)
            {
                // awaitingReply is cleared before the call, so handleReply gets only the first
                // reply after the flag was set.
                ChatServiceHelper.awaitingReply = false;
                // Only the hex text before the first "00 00 00" is passed on; without one, all of it.
                if (sv.indexOf("00 00 00") >= 0)
                {
                    // For "AA BB 00 00 00 CC" this keeps "AA BB ", trailing space included.
                    sv = sv.substring(0,sv.indexOf("00 00 00"));
                }
                ChatServiceHelper.handleReply(sv,BluetoothFactory.mChatService);
            }
        }
    }


}
