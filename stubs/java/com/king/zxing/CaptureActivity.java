/*
 * Stand-in for zxing-lite's CaptureActivity (its camera libraries aren't served, and the scanner
 * is a camera device). With no camera it closes at once without a result; the scan result
 * ("SCAN_RESULT") is what the real one returns.
 */
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
