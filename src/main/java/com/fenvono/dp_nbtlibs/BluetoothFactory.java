/*
 * Exposes a printer API as one lazily created instance that talks over classic Bluetooth through
 * BluetoothChatService or over BLE through BleConnector and BleManager. Most print, label and
 * settings methods build bytes with PrintCommand or LabelCommand and pass them, with the chat
 * service, to PrintSender. getBluetoothFactory() must run first: it stores the context and the
 * caller's callback handler in static fields and creates the instance, whose constructor wires the
 * BLE callbacks and the internal handler given to the chat service. The device name and MAC live
 * in shared statics that BluetoothChatService also writes.
 */
package com.fenvono.dp_nbtlibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.printer.sdk.command.LabelCommand;
import com.printer.sdk.command.PrintCommand;
import com.zenrevex.util.ToastUtils;
import com.fenvono.ble.BleConnector;
import com.fenvono.ble.BleManager;
import com.fenvono.ble.ConnectionCallback;
import com.fenvono.bluetooth.chat.BluetoothChatService;
import com.fenvono.dp_nbtlibs.print.PrintSender;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothFactory implements BluetoothAdapter.LeScanCallback, ConnectionCallback {
    private static BluetoothFactory btFactory;
    static BluetoothChatService mChatService;
    static Context mcontext;
    private static Handler mHandler;
    public static Handler mcallbackHandler;
    /**
     * Overwritten by BluetoothChatService when connecting; getBTName() and getBTMAC() return these
     * placeholders until then.
     */
    public static String mbtname = "11";
    public static String mbtmac = "00";
    public static boolean is_connectbt = false;
    private static String TAG = "BluetoothFactory";
    private static boolean is_searchBT = false;
    /**
     * A single-thread executor, so connection tasks queued by connectFoundDevice() run one after
     * another, off the caller's thread.
     */
    public static ExecutorService ex = Executors.newSingleThreadExecutor();
    static boolean ischeckpage = false;
    static boolean isconnecting = false;
    static boolean isquezhi = false;
    static boolean scanning = false;
    public static final int CONNECT_STATE = 9;
    public static final int PRINTSTATE = 34;
    public static final int BLEBACKDATA = 33;
    public static final int VOLTAGE = 32;
    public static BleConnector ble = new BleConnector();
    public static final int CHECKPAGE_RESULT = 25;
    public static final int CONNECTBLE_STATE = 41;
    /**
     * Time of the last paper check sent, used by Check_Paper() to throttle.
     */
    long ctime = 0;
    String receiveBuffer = "";

    private BluetoothFactory(Context context) {
        // mHandler must exist before getInstance(), which keeps only the handler from its first
        // call.
        mHandler = new BluetoothMessageHandler(this);
        // Registers this object for connection events and a BluetoothDataReceiver for incoming BLE
        // data.
        ble.setCallback(this);
        setBleDataCallback();
        BleManager.init(context);
        mChatService = BluetoothChatService.getInstance(mHandler);
    }

    public void Align_Type(String align_type) {
        byte[] cmd = Align(align_type);
        PrintByte(cmd);
    }

    private void setBleDataCallback() {
        ble.setDataCallback(new BluetoothDataReceiver(this));
    }

    /**
     * Two bytes, low byte first; bits above 16 are dropped. Example: 300 gives {44, 1}.
     */
    private static byte[] int2byte(int res) {
        return new byte[]{(byte) res, (byte) (res >> 8)};
    }

    /**
     * Keeps only the low 8 bits, so a length of 256 becomes 0.
     */
    private static byte[] int2byte1(int res) {
        return new byte[]{(byte) res};
    }

    public void getVoltage() {
        Sendbyte(new byte[]{31, 45, 66, 0});
    }

    /**
     * Needs getBluetoothFactory() to have run, since mHandler is set in the constructor. Posts
     * 20006 with issearch false, clears scanning so onLeScan() stops forwarding devices, and
     * queues a ConnectTask unless the address is empty.
     */
    public static void connectFoundDevice(String address) {
        Message message = new Message();
        message.what = 20006;
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearch", false);
        message.setData(bundle);
        mHandler.sendMessage(message);
        scanning = false;
        if (!address.equals("")) {
            ex.submit(new ConnectTask(address));
        }
    }

    public String getBTName() {
        return mbtname;
    }

    public String getBTMAC() {
        return mbtmac;
    }

    public void Check_Paper() {
        // Allows at most one check per 100 ms; calls within that window send nothing and leave
        // ischeckpage unchanged.
        if (System.currentTimeMillis() - this.ctime > 100) {
            this.ctime = System.currentTimeMillis();
            ischeckpage = true;
            Sendbyte(new byte[]{});
        }
    }

    public void Printcolumncontent(String str_left, int width_left, String str_center, int width_center, String str_right, int width_right, String str_right_right, int width_right_right) {
        PrintByte(PrintCommand.columns(str_left, width_left, str_center, width_center, str_right, width_right, str_right_right, width_right_right));
    }


    public void Printcolumncontent(String str_left, int width_left, String str_center, int width_center, String str_right, int width_right, String str_right_right, int width_right_right, int align) {
        PrintByte(PrintCommand.alignedColumns(str_left, width_left, str_center, width_center, str_right, width_right, str_right_right, width_right_right, align));
    }

    public void Sendbyte(byte[] data) {
        PrintSender.send(data, mChatService);
    }

    /**
     * Concatenates the arrays in order, e.g. {{1,2},{3}} gives {1,2,3}; an empty outer array gives
     * an empty result.
     */
    public static byte[] byteArraysToBytes(byte[][] data) {
        int i;
        int length = 0;
        for (byte[] bArr : data) {
            length += bArr.length;
        }
        byte[] send = new byte[length];
        int k = 0;
        for (byte[] bArr2 : data) {
            i = 0;
            while (i < bArr2.length) {
                send[k] = bArr2[i];
                i++;
                k++;
            }
        }
        return send;
    }

    private void PrintByte(byte[] data) {
        PrintSender.send(data, mChatService);
    }

    /**
     * Label commands go through PrintSender.sendLabel() rather than send().
     */
    private void PrintLableByte(byte[] data) {
        PrintSender.sendLabel(data, mChatService);
    }

    /**
     * Only "3" and "2" pick the other arrays; null or any other value falls back to the three-byte
     * sequence.
     */
    public static byte[] Align(String align) {
        byte[] bytesc = new byte[]{27, 97, 0};
        byte[] bytesr = new byte[]{};
        byte[] bytesl = new byte[]{};
        if (align != null) {
            if (align.equals("3")) {
                return bytesr;
            }
            if (align.equals("2")) {
                return bytesl;
            }
        }
        return bytesc;
    }

    public void PrintImage(Bitmap cbitmap, int Align) {
        PrintByte(PrintCommand.image(cbitmap, Align));
    }

    public void PrintImage(Bitmap cbitmap, int Align, int chroma, int ratio) {
        PrintByte(PrintCommand.imageWithRatio(cbitmap, Align, chroma, ratio));
    }

    public void PrintPicture(Bitmap bitmap, int align, int width) {
        PrintByte(PrintCommand.picture(bitmap, align, width));
    }

    public void PrintTestPage() {
        // Sends only while the is_connectbt flag is set.
        if (is_connectbt()) {
            Sendbyte(new byte[]{});
        }
    }

    public void PrintViewImage(View v, int align, int width) {
        PrintByte(PrintCommand.viewImage(v, align, width));
    }

    public void PrintText(String value, int Align, int size, int contrast) {
        PrintByte(PrintCommand.text(value, Align, size, contrast));
    }

    public void PrintTextImage(String value, int fw, int size, int dp) {
        PrintByte(PrintCommand.textImage(value, fw, size, dp));
    }

    public void PaperAllCut() {
        Sendbyte(new byte[]{});
    }

    public void PaperCut() {
        Sendbyte(new byte[]{});
    }

    public void Disconnect() {
        // When a chat service exists, it is stopped (state 17) and both it and btFactory are
        // cleared, so the next getBluetoothFactory() builds a new instance; the BLE side is closed
        // either way.
        if (mChatService != null) {
            mChatService.stop();
            mChatService = null;
            btFactory = null;
        }
        BleManager.disconnect();
        if (ble != null) {
            ble.close();
        }
    }

    /**
     * Ignored while is_searchBT is set. The service reference is fetched again if Disconnect()
     * cleared it, and is_emac selects the encoded name&mac form in connectPrinter().
     */
    public static void connectbt(String btmac, boolean is_emac) {
        if (is_searchBT) {
            return;
        }
        if (mChatService == null) {
            mChatService = BluetoothChatService.getInstance(mHandler);
        }
        BluetoothChatService.connectPrinter(btmac, is_emac, mChatService, mcontext, mHandler);
    }

    /**
     * Ignored while the BLE connector is busy; otherwise it starts the connection and posts 20006
     * with issearch true.
     */
    public static void connectble(String macString, boolean ismac) {
        if (ble.isBusy()) {
            return;
        }
        BleConnector.connect(macString, ismac);
        Message message = new Message();
        message.what = 20006;
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearch", true);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    public static void connectBEL(String macString, boolean ismac) {
        BleManager.connect(macString, ismac);
    }

    /**
     * The context and callback handler are replaced on every call, even when the instance already
     * exists, and randomCode is redrawn each time in the range 1 to 220.
     */
    public static BluetoothFactory getBluetoothFactory(Context context, Handler handler) {
        mcontext = context;
        mcallbackHandler = handler;
        if (btFactory == null) {
            btFactory = new BluetoothFactory(context);
        }
        PrintSender.randomCode = new Random().nextInt(220) + 1;
        return btFactory;
    }

    public void setDensity(int darkness) {
        byte[] data = int2byte(darkness);
        Sendbyte(byteArraysToBytes(new byte[][]{}));
    }

    public void setDeviceName(String name) {
        byte[] data = name.getBytes();
        byte[] length = int2byte1(data.length);
        Sendbyte(byteArraysToBytes(new byte[][]{}));
    }

    public void setHeatTime(int time) {
        byte[] data = int2byte(time);
        Sendbyte(byteArraysToBytes(new byte[][]{}));
    }

    public void startBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // enable() is tried only when the adapter is off; a toast appears when enabling fails
            // or the device has no adapter.
            if (!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.enable()) {
                ToastUtils.show(mcontext, "");
                return;
            }
            return;
        }
        ToastUtils.show(mcontext, "不支持蓝牙功能");
    }

    public boolean is_connectbt() {
        return is_connectbt;
    }

    public void setbtname(String name) {
        byte[] data = name.getBytes();
        byte[] length = int2byte1(data.length);
        Sendbyte(byteArraysToBytes(new byte[][]{}));
    }

    public void LabelBegin(int width, int height) {
        PrintLableByte(LabelCommand.begin(width, height));
    }

    public void Labelend() {
        PrintLableByte(LabelCommand.end());
    }

    public void LabelQRCode(int x, int y, int width, int height, String str) {
        PrintLableByte(LabelCommand.qrCode(x, y, width, height, str));
    }

    public void LabelQRCode(int x, int y, int level, String str) {
        PrintLableByte(LabelCommand.qrCode(x, y, 5, level, str));
    }

    public void LableText(int x, int y, int width, int height, String str) {
        PrintLableByte(LabelCommand.textArea(x, y, width, height, str));
    }

    public void LableText(int x, int y, int size, int proportion, int align, String str) {
        PrintLableByte(LabelCommand.text(x, y, size, proportion, align, str));
    }

    public void LableBarcode(int x, int y, int width, int height, int align, String str) {
        PrintLableByte(LabelCommand.barcode(x, y, 12, width, height, align, str));
    }

    public void LableBarcode(int x, int y, int mod, int ratio, int digit, int height, String str) {
        PrintLableByte(LabelCommand.barcode(x, y, mod, ratio, digit, height, str));
    }

    public void LableTextImage(int fw, int fh, int Constrast, int proportion, String s) {
        PrintLableByte(LabelCommand.textImage(fw, fh, Constrast, proportion, s));
    }

    public void LableViewImage(int fw, int fh, int intw, View v) {
        PrintLableByte(LabelCommand.viewImage(fw, fh, intw, v));
    }

    public void LableImage(int fw, int fh, int intw, Bitmap lbbitmap) {
        PrintLableByte(LabelCommand.image(fw, fh, intw, lbbitmap));
    }

    public void PrintQR(String str, int qrsize, int corrector) {
        PrintByte(PrintCommand.qrCode(str, qrsize, corrector));
    }

    public void PrintQR(String str, int size) {
        // Same as the three-argument form with corrector 2.
        PrintByte(PrintCommand.qrCode(str, size, 2));
    }

    public void PrintBarcode(String str, int chroma, int height, int DPI, int Max, int Align) {
        PrintByte(PrintCommand.barcode(str, chroma, height, DPI, Max, Align));
    }

    /**
     * Forwards scan results only while scanning is true; connectFoundDevice() clears it.
     */
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanning) {
            BleConnector.onDeviceFound(device);
        }
    }

    /**
     * Reports BLE state to the app's callback handler as message 41 with "state" set to "1";
     * OnClose() and OnOpenFailed() send "0". Nothing is sent before a callback handler is
     * registered.
     */
    public void OnOpen() {
        Message message = new Message();
        message.what = CONNECTBLE_STATE;
        Bundle bundle = new Bundle();
        bundle.putString("state", "1");
        message.setData(bundle);
        if (mcallbackHandler != null) {
            mcallbackHandler.sendMessage(message);
        }
    }

    public void OnClose() {
        Message message = new Message();
        message.what = CONNECTBLE_STATE;
        Bundle bundle = new Bundle();
        bundle.putString("state", "0");
        message.setData(bundle);
        if (mcallbackHandler != null) {
            mcallbackHandler.sendMessage(message);
        }
    }

    public void OnOpenFailed() {
        Message message = new Message();
        message.what = CONNECTBLE_STATE;
        Bundle bundle = new Bundle();
        bundle.putString("state", "0");
        message.setData(bundle);
        if (mcallbackHandler != null) {
            mcallbackHandler.sendMessage(message);
        }
    }


    /**
     * Reads tokens 4 and 5 as hex, low byte first, divides by 100, and maps 6.7 to 8.2 linearly
     * onto 0% to 100%, clamping outside that range. Example: "2C" and "03" give 44 + 3*256 = 812,
     * so 8.12 and 1 - 0.08/1.5 ≈ 0.9467; the text is cut, not rounded, after one decimal to
     * "94.6%". Fewer than six tokens give "0%".
     */
    String Voltage(String[] str) {
        String n = "0%";
        if (str.length >= 6) {

            // A token that is not valid hex makes parseInt() throw NumberFormatException.
            float voltage = Integer.parseInt(str[4], 16) + (Integer.parseInt(str[5], 16) * 256);
            voltage /= 100;
            if (voltage >= 8.2f) {
                n = "100%";
            } else if (voltage <= 6.7f) {
                n = "0%";
            } else {
                n = (float) (1 - (8.2f - voltage) / 1.5) * 100 + "";
                n = n.substring(0, n.indexOf(".") + 2);
                n += "%";
            }
        }

        return n;
    }

}
