package com.fenvono.dp_nbtlibs;

/**
 * Opens the BLE link to the found printer off the main thread (BluetoothFactory.connectFoundDevice submits it).
 */
final class ConnectTask implements Runnable {
    private final String address;

    ConnectTask(String address) {
        this.address = address;
    }

    @Override
    public void run() {
        BluetoothFactory.ble.open(BluetoothFactory.mcontext, address);
    }
}
