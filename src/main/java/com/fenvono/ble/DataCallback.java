/*
 * Declares a callback that passes received bytes to its implementer.
 */
package com.fenvono.ble;

public interface DataCallback {
    void onDataReceived(byte[] data);
}
