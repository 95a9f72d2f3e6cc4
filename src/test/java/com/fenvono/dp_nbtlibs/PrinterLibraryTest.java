/*
 * Exercises the printer library under Robolectric. It covers the codecs that read a printer's name
 * and MAC from a label code, the byte commands built for text, columns, images and QR codes, and
 * BluetoothFactory's classic SPP and BLE connections. setUp resets the shadowed printer and radio
 * and registers a handler that copies every message BluetoothFactory sends into messages. waitFor
 * then polls that list by message kind. Device replies are pushed in through the socket and GATT
 * shadows, and the main looper is idled so the handler sees them before the assertions run.
 */
package com.fenvono.dp_nbtlibs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.alvotec.util.BitmapUtils;
import com.fenvono.ble.LockableBase;
import com.fenvono.dp_nbtlibs.util.ChatServiceHelper;
import com.fenvono.dp_nbtlibs.util.StringCodec;
import com.printer.sdk.command.PrintCommand;
import com.zenrevex.order_goods.PrintTest;
import com.zenrevex.order_goods.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The two shadows stand in for the Bluetooth socket and adapter behaviour. Their static fields are
 * shared by all tests, which is why setUp resets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintTest.Printer.class, PrintTest.Radio.class})
public class PrinterLibraryTest {
    static final String MAC = "00:11:22:33:44:55";
    // Lookup table for encodeMac: each hex digit is replaced by the character three places after
    // it, so F at index 15 becomes the last character.
    static final String HEX = "0123456789ABCDEFSMY";
    // Copy-on-write, so waitFor can stream the list while the handler appends to it without a
    // ConcurrentModificationException.
    final List<Message> messages = new CopyOnWriteArrayList<>();
    BluetoothFactory btf;

    /** The printer label's MAC code: what BitmapUtils.formatMacAddress reads back as mac. */
    static String encodeMac(String mac) {
        String[] m = mac.split(":");
        // Puts the six bytes in the order sixth, fourth, fifth, second, third, first before
        // encoding them.
        String[] b = {m[5], m[3], m[4], m[1], m[2], m[0]};
        StringBuilder code = new StringBuilder();
        for (String part : b) {
            // Each byte is inverted within eight bits: 00 becomes FF and 55 becomes AA.
            String inverted = String.format("%02X", ~Integer.parseInt(part, 16) & 0xFF);
            for (char digit : inverted.toCharArray()) {
                // Shifting each digit three places along HEX turns FF into YY and AA into DD, so a
                // six-byte MAC yields a twelve-character code.
                code.append(HEX.charAt(HEX.indexOf(digit) + 3));
            }
        }
        return code.toString();
    }

    @Before
    public void setUp() {
        PrintTest.Printer.socket = null;
        PrintTest.Printer.unreachable = false;
        PrintTest.Radio.cannotListen = false;
        // BluetoothFactory reports connection state and device replies through this handler, keyed
        // by Message.what.
        btf = BluetoothFactory.getBluetoothFactory(RuntimeEnvironment.getApplication(), new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept for
                // later assertions.
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        // Closes any link the test opened before the next test's setUp runs.
        btf.Disconnect();
    }

    Message waitFor(int what) {
        // Returns the first matching message, so a test that expects a second message of the same
        // kind has to clear the list first.
        Waits.until(() -> messages.stream().anyMatch(m -> m.what == what));
        return messages.stream().filter(m -> m.what == what).findFirst().get();
    }

    /** The printer notifies these texts over BLE, each in a chunk of its own. */
    static void notifyChunks(BluetoothGatt gatt, String... chunks) {
        // Same characteristic UUID that the BLE test registers in its service.
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        for (String chunk : chunks) {
            // Encoded as GBK, the same charset these tests use to build their expected strings;
            // each Chinese character takes two bytes.
            data.setValue(chunk.getBytes(Charset.forName("GBK")));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
            // Idling after every chunk delivers any resulting handler message before the next
            // chunk arrives, so each chunk is handled as a separate notification.
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void codecsReadTheLabelsNameAndMac() {
        // Round trip: encodeMac's twelve-character code must read back as the original address.
        assertEquals(MAC, BitmapUtils.formatMacAddress(encodeMac(MAC)));
        // A five-character code, and a twelve-character code containing 0, 1 and 2 (which
        // encodeMac never outputs), are both expected to read back as the all-zero address.
        assertEquals("00:00:00:00:00:00", BitmapUtils.formatMacAddress("34567"));
        assertEquals("00:00:00:00:00:00", BitmapUtils.formatMacAddress("012345678912"));
        // The name codec is checked as encode followed by decode, which must return the same text.
        assertEquals("DP-58 Printer", com.alvotec.util.BitCodec.decodeBitString(StringCodec.encode("DP-58 Printer")));
    }

    @Test
    public void imageIsARasterOfItsDarkDots() {
        // Two rows of sixteen pixels: row 0 is dark on its left half and row 1 on its right half.
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            bitmap.setPixel(15 - x, 1, Color.BLACK);
        }
        // Each sixteen-pixel row packs into two bytes with dark pixels as set bits. So row 0 gives
        // FF 00 and row 1 gives 00 FF, placed between the command header and the trailing line
        // feed.
        assertArrayEquals(new byte[]{0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0xFF, 0x00, 0x00, (byte) 0xFF, 0x0A},
                PrintCommand.image(bitmap, 2));
    }

    @Test
    public void textAndColumnsSetAlignmentSizeSpacingAndPositions() {
        // The first nine bytes are the command prefix, ending in the spacing argument 50. The rest
        // is the GBK text plus a newline.
        byte[] title = PrintCommand.text("销售单", 2, 2, 50);
        assertArrayEquals(new byte[]{0x1B, 0x61, 1, 0x1D, 0x21, 0x11, 0x1B, 0x33, 50}, Arrays.copyOf(title, 9));
        assertEquals("销售单\n", new String(Arrays.copyOfRange(title, 9, title.length), Charset.forName("GBK")));
        // Each column's position goes out as two bytes, low byte first, as 520 & 0xFF and 520 >> 8
        // show for the last entry. The expected positions are 0, 252, 350 (94 + 256) and 520 (470
        // + 50), so the positions written are not the raw x values passed in.
        byte[] row = PrintCommand.alignedColumns("A", 0, "2.00", 250, "12.50", 360, "", 470, 50);
        assertArrayEquals(new byte[]{0x1B, 0x61, 0, 0x1D, 0x21, 0, 0x1B, 0x24, 0, 0, 'A',
                0x1B, 0x24, (byte) 252, 0, '2', '.', '0', '0',
                0x1B, 0x24, 94, 1, '1', '2', '.', '5', '0',
                0x1B, 0x24, (byte) (520 & 0xFF), 520 >> 8, 0x0A}, row);
    }

    @Test
    public void qrCodeStoresAndPrintsTheText() {
        // The data block's length field is the text length plus three, so ABC gives 6 (low byte,
        // then high byte), followed by the text itself.
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31,
                0x1D, 0x28, 0x6B, 6, 0, 0x31, 0x50, 0x30, 'A', 'B', 'C',
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30, 0x0A}, PrintCommand.qrCode("ABC", 6, 1));
    }

    @Test
    public void encodedAddressConnectsOverSppAndALabelIsSentInOrder() throws Exception {
        // The address string joins the encoded printer name and the encoded MAC with &, then adds
        // a trailing ^1. Connecting has to decode both, which getBTName and getBTMAC report back.
        BluetoothFactory.connectbt(StringCodec.encode("DP-58") + "&" + encodeMac(MAC) + "^1", true);
        // Message 9 carries the connection state; 1 means the link opened.
        assertEquals("1", waitFor(9).getData().getString("state"));
        assertEquals("DP-58", btf.getBTName());
        assertEquals(MAC, btf.getBTMAC());

        // The label calls write to the shadowed socket, whose bytes collect in
        // PrintTest.Printer.printed.
        btf.LabelBegin(40, 30);
        btf.LableText(10, 20, 1, 1, 1, "品名：绿茶");
        btf.LabelQRCode(10, 60, 2, "XS001");
        btf.LableBarcode(10, 120, 2, 4, 1, 48, "6901234567892");
        btf.Labelend();
        // available() gives everything written so far, so a single read takes the whole job.
        byte[] written = new byte[PrintTest.Printer.printed.available()];
        PrintTest.Printer.printed.read(written);
        // The job starts with an escape byte, and each command ends in CR LF. The Chinese text is
        // compared after GBK decoding.
        assertEquals("\u001B@SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n"
                + "TEXT 10,20,\"TSS24.BF2\",0,1,1,1,\"品名：绿茶\"\r\n"
                + "QRCODE 10,60,Q,5,A,0,\"XS001\"\r\n"
                + "BARCODE 10,120,\"128\",48,1,0,2,4,\"6901234567892\"\r\n"
                + "PRINT 1,1\r\n", new String(written, Charset.forName("GBK")));
    }

    @Test
    public void sppRepliesReportPrintResultAndVoltage() throws Exception {
        // The link opens even when no listening socket can be opened.
        PrintTest.Radio.cannotListen = true;
        // A plain MAC, with no name and no ^ suffix, is also accepted.
        BluetoothFactory.connectbt(MAC, false);
        assertEquals("1", waitFor(9).getData().getString("state"));
        // Bytes written to the feeder appear on the socket's input stream as if the printer had
        // sent them.
        shadowOf(PrintTest.Printer.socket).getInputStreamFeeder().write(new byte[]{(byte) 0xFC, 0x4F, 0x4B});
        // Message 34 reports a print result. This three-byte reply counts as success, and the next
        // one counts as failure.
        assertTrue(waitFor(34).getData().getBoolean("printstate"));
        // waitFor returns the first match, so the success message is cleared before the failure is
        // expected.
        messages.clear();
        shadowOf(PrintTest.Printer.socket).getInputStreamFeeder().write(new byte[]{(byte) 0xFC, 0x6E, 0x6F});
        assertTrue(!waitFor(34).getData().getBoolean("printstate"));
        btf.getVoltage();
        shadowOf(PrintTest.Printer.socket).getInputStreamFeeder().write(new byte[]{0x1F, 0x2D, 0x42, 0x00, 0x20, 0x03});
        // Message 32 carries the battery level as a percentage string computed from the six-byte
        // reply.
        assertEquals("86.6%", waitFor(32).getData().getString("Voltage"));

        btf.Check_Paper();
        shadowOf(PrintTest.Printer.socket).getInputStreamFeeder().write(new byte[]{0x1A});
        // Waits for the reply to clear ischeckpage; after a 0x1A reply, isquezhi must be false.
        Waits.until(() -> !BluetoothFactory.ischeckpage);
        assertFalse(BluetoothFactory.isquezhi);
        // An awaited reply that fills the whole read has no run of zero bytes.
        ChatServiceHelper.awaitingReply = true;
        byte[] full = new byte[60];
        Arrays.fill(full, (byte) 0x41);
        // Sixty 0x41 bytes are logged in hex, so the log line ends with 41 41.
        shadowOf(PrintTest.Printer.socket).getInputStreamFeeder().write(full);
        // The reader clears awaitingReply once it has handled the reply.
        Waits.until(() -> !ChatServiceHelper.awaitingReply);
        assertTrue(ShadowLog.getLogsForTag("ChatServiceHelper").stream().anyMatch(log -> log.msg.endsWith(" 41 41")));

        // After Disconnect these calls have no link to write to and must return without throwing.
        btf.Disconnect();
        btf.getVoltage();
        btf.PrintText("断开后", 1, 1, 20);
    }

    @Test
    public void aWaitingLockLetsItsHolderUnlock() throws Exception {
        class Link extends LockableBase {
            /**
             * Locks, signals on locked, waits for release, then unlocks.
             */
            void use(CountDownLatch locked, CountDownLatch release) {
                lockAccess();
                locked.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                unlockAccess();
            }
        }
        Link link = new Link();
        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread holder = new Thread(() -> link.use(locked, release));
        // The waiter's release latch is already at zero, so it unlocks right after it gets the
        // lock.
        Thread waiter = new Thread(() -> link.use(new CountDownLatch(1), new CountDownLatch(0)));
        // Daemon threads stop a deadlocked pair from keeping the JVM running after the test fails.
        holder.setDaemon(true);
        waiter.setDaemon(true);
        holder.start();
        locked.await();
        waiter.start();
        // The waiter's own latches never block, so WAITING means it is parked inside lockAccess.
        // The release below therefore happens while it is really waiting.
        Waits.until(() -> waiter.getState() == Thread.State.WAITING);
        release.countDown();
        // The five-second joins bound the test. A thread still alive afterwards means the waiter
        // never got the lock.
        holder.join(5000);
        waiter.join(5000);
        assertFalse(holder.isAlive() || waiter.isAlive());
    }

    @Test
    public void bleManagerConnectsToTheDecodedAddress() {
        // A malformed or empty address is ignored and leaves the next attempt free.
        BluetoothFactory.connectBEL("printer", false);
        BluetoothFactory.connectBEL("", false);
        BluetoothFactory.connectBEL(encodeMac(MAC), true);
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // Only the valid code opened a GATT connection, and it is on the decoded address.
        assertEquals(1, shadowOf(printer).getBluetoothGatts().size());
        shadowOf(printer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(getMainLooper()).idle();
        // One connection change is expected to yield two messages, both reporting an open link.
        assertTrue(messages.stream().allMatch(m -> m.what == BluetoothFactory.CONNECTBLE_STATE && "1".equals(m.getData().getString("state"))));
        assertEquals(2, messages.size());

        // A line ends only at a real 0x0D or 0x0A byte; a braced reply that is no number is dropped.
        messages.clear();
        // The text is split across chunks, with the Chinese characters in chunks of their own, so
        // the library has to join them until CR LF.
        notifyChunks(shadowOf(printer).getBluetoothGatts().get(0), "A0", "中", "文\r\n", "{?}\r\n");
        // The joined line keeps its CR LF, and the braced {?} line produces no message.
        assertEquals("A0中文\r\n", messages.get(0).getData().getString("BLEBACKDATA"));
        assertEquals(1, messages.size());
    }

    @Test
    public void bleConnectByEncodedAddressOpensAndReportsVoltage() {
        // Name, encoded MAC and ^1 as in the SPP test, but over BLE this starts an LE scan with
        // the factory as the scan callback.
        BluetoothFactory.connectble("DP-BLE&" + encodeMac(MAC) + "^1", true);
        shadowOf(getMainLooper()).idle();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(btf));
        // A scan result for another device is ignored. The matching device stops the scan and is
        // the only one that gets a GATT connection.
        btf.onLeScan(other, -60, new byte[0]);
        btf.onLeScan(printer, -50, new byte[0]);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Waits.until(() -> !shadowOf(printer).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(printer).getBluetoothGatts().get(0);
        // Service ffe0, with a notifying ffe1 characteristic, is made discoverable before the
        // connection change so that service discovery finds it.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(printer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Message open = waitFor(BluetoothFactory.CONNECTBLE_STATE);
        assertEquals("1", open.getData().getString("state"));
        // ble.isBusy is expected to be true once the link is up.
        assertTrue(btf.ble.isBusy());

        data.setValue("{3.7}\r\n".getBytes(Charset.forName("GBK")));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        // A braced number is a voltage reading, reported as a percentage: 3.7 gives 50% here, and
        // 3.35 gives 6% below.
        assertEquals("50%", waitFor(BluetoothFactory.VOLTAGE).getData().getString("Voltage"));

        messages.clear();
        notifyChunks(gatt, "{3.35}\r\n", "A0", "中", "文\r\n", "{?}\r\n");
        // The voltage reading and the text line arrive as separate messages in arrival order, and
        // {?} again adds none.
        assertEquals("6%", messages.get(0).getData().getString("Voltage"));
        assertEquals("A0中文\r\n", messages.get(1).getData().getString("BLEBACKDATA"));
        assertEquals(2, messages.size());
    }
}
