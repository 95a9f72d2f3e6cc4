/*
 * A memberless marker; GattCallback only checks it for null before reporting a disconnect.
 */
package com.fenvono.ble;

public final class DisconnectListener {
    DisconnectListener() {
    }
}
