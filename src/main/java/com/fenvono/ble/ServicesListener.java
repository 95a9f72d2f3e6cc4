/*
 * A memberless marker; GattCallback checks it for null before enabling notifications after
 * discovery.
 */
package com.fenvono.ble;

public final class ServicesListener {
    ServicesListener() {
    }
}
