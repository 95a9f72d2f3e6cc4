/*
 * Robolectric tests of SearchBTActivity on its own, with PrintTest.Radio shadowing the adapter.
 * Starting the screen switches Bluetooth on and starts discovery, and a device with the printer's
 * name closes it. A discovery that finishes with no printer closes it with a toast. A slow
 * Bluetooth start holds discovery back until the state broadcast.
 */
package com.zenrevex.order_goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.Radio.class)
public class SearchBTActivityTest {

    @Test
    public void searchClosesOnAPrinterOrWithTheNoPrinterToast() {
        SearchBTActivity search = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Setup alone must enable Bluetooth and start the search.
        assertTrue(adapter.isEnabled() && adapter.isDiscovering());
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        // A device not named like the printer leaves the screen open.
        search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        shadowOf(getMainLooper()).idle();
        assertFalse(search.isFinishing());
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("DP-230L");
        search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(getMainLooper()).idle();
        assertTrue(search.isFinishing());

        SearchBTActivity nothing = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        // A second screen, whose discovery ends with nothing found, must toast and finish.
        nothing.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(getMainLooper()).idle();
        assertEquals("没有查找到可用的打印设备", ShadowToast.getTextOfLatestToast());
        assertTrue(nothing.isFinishing());
    }

    @Test
    public void searchStartsWhenBluetoothHasComeOn() {
        // slow is static and shared with PrintTest, so it is switched off again at the end.
        PrintTest.Radio.slow = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        SearchBTActivity search = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        assertFalse(adapter.isDiscovering());
        // turnedOn sets the state, broadcasts it and idles the main looper; only then must
        // discovery and the progress dialog be on.
        PrintTest.Radio.turnedOn(search);
        assertTrue(adapter.isDiscovering() && search.progressDialog.isShowing());
        PrintTest.Radio.slow = false;
    }
}
