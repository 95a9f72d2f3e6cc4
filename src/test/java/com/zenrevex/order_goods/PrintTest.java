/*
 * Robolectric tests of printing an order. The page calls jsPrintMethod, and MainActivity fetches
 * the order from AppServer, searches for a Bluetooth printer, connects over an RFCOMM socket and
 * writes the slip. The Printer shadow captures the slip through a pipe so the test can read the
 * printed bytes. Radio shadows the adapter to slow down power-on, and found plays a discovered
 * device through the ACTION_FOUND broadcast. Shadow fields are static and outlive a test, so setUp
 * resets them and tearDown drops the link and MainActivity.connectstate; SearchBTActivityTest
 * reuses Radio.
 */
package com.zenrevex.order_goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.zenrevex.order_goods.utils.SPUtils;
import com.fenvono.bluetooth.chat.BluetoothChatService;
import com.zenrevex.order_goods.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintTest.Printer.class, PrintTest.Radio.class})
public class PrintTest {
    // One sale with one goods line and one return line. The first goods name is long enough to
    // wrap, and amounts come without fixed decimals, so the slip's own formatting shows in the
    // expected text.
    static final String ORDER = "{\"orderCode\":\"XS20261215001\",\"orderDate\":\"2026-12-15\",\"customerShortName\":\"人民广场店\","
            + "\"contractMobilePhone\":\"13800000000\",\"psnName\":\"张三\",\"psnMobile\":\"13900000000\",\"sumQuantity\":\"3\",\"sumAmount\":\"37.5\","
            + "\"orderBVOS\":[{\"goodsName\":\"特级有机红茶礼盒装五百克每盒\",\"quantity\":\"2\",\"hsPrice\":\"12.5\",\"hsAmount\":\"25\"}],"
            + "\"returnBVOS\":[{\"goodsName\":\"绿茶\",\"quantity\":\"1\",\"hsPrice\":\"12.5\",\"hsAmount\":\"12.5\"}]}";

    /** The printer: each SPP socket is new and kept, and fails to connect when unreachable is set. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        /**
         * The last socket the app created, or null when none was; tests check for null to prove no
         * connection was tried.
         */
        public static volatile BluetoothSocket socket;
        /** What the app writes to the socket. */
        public static PipedInputStream printed;
        /**
         * When set, the created socket is closed and given a connect exception, so the app's
         * connect throws.
         */
        public static boolean unreachable;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The app must ask for the serial port profile UUID; any other UUID fails the test
            // from inside the app's call.
            assertEquals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), uuid);
            BluetoothSocket created = Shadow.newInstanceOf(BluetoothSocket.class);
            // The socket is still returned with its stream set, so the failure shows up only at
            // connect.
            if (unreachable) {
                created.close();
                shadowOf(created).setConnectException(new IOException("unreachable"));
            }
            // A new pipe for each socket, so printed always belongs to the newest one. A piped
            // writer blocks once the 65536-byte (1 << 16) buffer is full and no one reads, and
            // tests read only after printing, so both copies must fit.
            printed = new PipedInputStream(1 << 16);
            shadowOf(created).setOutputStream(new PipedOutputStream(printed));
            socket = created;
            return created;
        }
    }

    /**
     * The phone's Bluetooth: with slow set, switching it on takes until the test reports it on, and
     * polling it over and over fails; with cannotListen set, no listening socket can be opened.
     */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        /**
         * Static and read by enable and isEnabled; it stays set until a test clears it.
         */
        public static boolean slow;
        public static boolean cannotListen;
        /**
         * Counts isEnabled calls while slow is set; PrintTest.setUp resets it.
         */
        static int polls;

        @Implementation
        protected boolean enable() {
            // With slow set the state stays STATE_TURNING_ON, so isEnabled reports false until
            // turnedOn sets STATE_ON.
            setState(slow ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_ON);
            return true;
        }

        @Implementation
        protected boolean isEnabled() {
            // Past 1000 calls in the slow case the test fails, catching code that spins on
            // isEnabled instead of waiting for the state broadcast.
            if (slow && ++polls > 1000) {
                throw new AssertionError("busy-waits for Bluetooth to come on");
            }
            return super.isEnabled();
        }

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            if (cannotListen) {
                throw new IOException("Bluetooth is off");
            }
            return super.listenUsingRfcommWithServiceRecord(name, uuid);
        }

        /** Bluetooth has come on: the state and its broadcast. */
        public static void turnedOn(Context context) {
            // The state is set before the broadcast, so a receiver that checks the adapter sees it
            // on; idling the main looper delivers the broadcast before this returns.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            shadowOf(getMainLooper()).idle();
        }
    }

    // The slip is searched as GBK bytes, so every expected string is encoded the same way before
    // searching.
    static final Charset GBK = Charset.forName("GBK");
    AppServer server;
    MainActivity main;
    BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.clear();
        // O1 is the order the page's print call asks for in most tests.
        server.addOrder("O1", ORDER);
        // The shadows' statics outlive a test, so each is put back to the plain case: no socket,
        // reachable printer, quick Bluetooth, zero polls.
        Printer.socket = null;
        Printer.unreachable = false;
        Radio.slow = false;
        Radio.polls = 0;
        main = MainActivityTest.start(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @After
    public void tearDown() {
        if (main.btf != null) {
            // Drops any link the test made; connectstate is static, so it is reset for the next
            // test.
            main.btf.Disconnect();
        }
        MainActivity.connectstate = false;
    }

    /** The page asks to print; the order is fetched and the search for a printer starts. */
    void printUntilSearching(String id) {
        main.jsPrintMethod(id);
        // Waits for discovery to be on, the point after which found can be played.
        Waits.until(() -> adapter.isDiscovering());
    }

    void found(String name) {
        // Always the same address, so the saved printer address can be checked after printing.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // Plays the system's discovery broadcast, then idles the main looper so the receiver has
        // run before the helper returns.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theOrderIsPrintedTwiceOnTheFoundPrinter() throws Exception {
        printUntilSearching("O1");
        found("DP-230L");
        // A device with the printer's name stops the discovery.
        assertTrue(!adapter.isDiscovering());
        // Connecting and printing run asynchronously; the job counts as done once connected with
        // the progress dialog hidden.
        Waits.until(() -> MainActivity.connectstate && !main.progressDialog.isShowing());
        // available() counts the bytes buffered in the pipe; nothing has been read yet, so that is
        // the whole output.
        byte[] slip = new byte[Printer.printed.available()];
        Printer.printed.read(slip);
        // The slip must begin with the bytes 0x1B, 0x40.
        assertEquals(0x1B, slip[0]);
        assertEquals(0x40, slip[1]);
        // The found printer's address is saved through SPUtils.
        assertEquals("00:11:22:33:44:55", SPUtils.getInstance(main).getBTMAC());
        // Expected texts in order within one copy. The long goods name breaks so its last
        // character goes on an indented next line, and quantities and prices print with two
        // decimals: 2 as 2.00, 12.5 as 12.50, 25 as 25.00.
        String[] copy = {"示例销售单", "购货单位：人民广场店", "联系电话：13800000000", "销售单号：XS20261215001", "销售日期：2026-12-15",
                "业务员：张三", "业务员电话：13900000000", "序号 商品名称", " 1  特级有机红茶礼盒装五百克每", "2.00", "12.50", "25.00",
                "    盒", " 1  绿茶", "合计数量：3.00", "合计金额：37.50", "客户签名："};
        // Each search starts where the last match ended, so texts must appear in this order and
        // the second copy is looked for only after the first.
        int at = 0;
        for (int i = 0; i < 2; i++) {
            for (String text : copy) {
                int found = indexOf(slip, text.getBytes(GBK), at);
                assertTrue("copy " + (i + 1) + " lacks " + text, found >= 0);
                at = found + text.getBytes(GBK).length;
            }
        }
        // Nothing that starts a third copy follows the second.
        assertEquals(-1, indexOf(slip, "示例销售单".getBytes(GBK), at));
    }

    @Test
    public void aNewScreenPrintsItsOwnOrderAfterTheFirstIsGone() throws Exception {
        // O2 differs from O1 only in its order code, so that code tells which order got printed.
        server.addOrder("O2", ORDER.replace("XS20261215001", "XS20261215002"));
        // Replaces the setUp activity with one whose controller the test holds, so it can be
        // destroyed.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        printUntilSearching("O1");
        found("DP-230L");
        Waits.until(() -> MainActivity.connectstate && !main.progressDialog.isShowing());
        // The first screen goes through pause, stop and destroy, and the main looper is idled,
        // before the second one starts.
        first.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();

        main = MainActivityTest.start();
        printUntilSearching("O2");
        found("DP-230L");
        Waits.until(() -> MainActivity.connectstate && !main.progressDialog.isShowing());
        // printed now belongs to the socket made for the second screen, so it must hold O2's code
        // and not O1's.
        byte[] slip = new byte[Printer.printed.available()];
        Printer.printed.read(slip);
        assertTrue(indexOf(slip, "XS20261215002".getBytes(GBK), 0) >= 0);
        assertEquals(-1, indexOf(slip, "XS20261215001".getBytes(GBK), 0));
    }

    @Test
    public void printingWaitsForBluetoothToComeOn() {
        Radio.slow = true;
        // Bluetooth starts off and with slow set, so the app's enable leaves it turning on.
        adapter.disable();
        main.jsPrintMethod("O1");
        // The app must switch Bluetooth on itself and must not search before it is on.
        Waits.until(() -> adapter.getState() == BluetoothAdapter.STATE_TURNING_ON);
        assertTrue(!adapter.isDiscovering());
        // Only the state broadcast may start the search; spinning on isEnabled would already have
        // failed through Radio's poll limit.
        Radio.turnedOn(main);
        assertTrue(adapter.isDiscovering() && main.progressDialog.isShowing());
    }

    // Gives the first index at or after from where part occurs in bytes, or -1, comparing a copied
    // slice at each position. It returns -1 when part can no longer fit after from; an empty part
    // matches at from when from is at most bytes.length.
    static int indexOf(byte[] bytes, byte[] part, int from) {
        for (int i = from; i <= bytes.length - part.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aPrinterThatCannotBeReachedIsReported() {
        // The socket's connect throws, so the app must toast the failure, hide the progress dialog
        // and stay disconnected.
        Printer.unreachable = true;
        printUntilSearching("O1");
        found("DP-230L");
        Waits.until(() -> main.getString(R.string.printer_connection_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!main.progressDialog.isShowing());
        assertTrue(!MainActivity.connectstate);
    }

    @Test
    public void noPrinterFoundIsReported() {
        printUntilSearching("O1");
        // A device with another name is no printer, so discovery runs out with nothing chosen.
        found("Headset");
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Advances the main looper clock by three seconds, so delayed work after the finish
        // broadcast also runs before the toast is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("没有查找到可用的打印设备", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.progressDialog.isShowing());
        // No socket means no connection was tried.
        assertTrue(Printer.socket == null);
    }

    @Test
    public void aPhoneWithoutBluetoothIsReported() throws Exception {
        // A static shadow flag: the adapter now reports that the phone has no Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        main.jsPrintMethod("O1");
        Waits.until(() -> "当前设备没有蓝牙模块".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Printer.socket == null);
        // The link service lives for the process and keeps the adapter it started with: the
        // later tests' phone has Bluetooth.
        Field service = BluetoothChatService.class.getDeclaredField("sInstance");
        service.setAccessible(true);
        // sInstance is static, so the null owner is used both to open and to clear it.
        service.set(null, null);
    }
}
