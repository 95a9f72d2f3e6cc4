/*
 * Declares callbacks for a link opening, failing to open and closing.
 */
package com.fenvono.ble;

public interface ConnectionCallback {
    void OnOpen();

    void OnOpenFailed();

    void OnClose();
}
