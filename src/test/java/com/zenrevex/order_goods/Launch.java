/*
 * Starts the local app server and launches MainActivity through its full create, start and resume
 * setup. It then prints the activity, the URL its WebView loaded, the object bound as the $App
 * JavaScript interface, and any dialog being shown.
 */
package com.zenrevex.order_goods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zenrevex.order_goods.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches MainActivity as the launcher would, with Robolectric as the phone and the
 * server stand-in as the app's server, and prints what the app shows. Not part of the test run:
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        AppServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check replies on an OkHttp thread. The pause gives it time before idling the
        // main looper runs the dialog it posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity:  " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("WebView loads: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Bridge offered to the page: $App -> "
                + shadowOf(activity.webView).getJavascriptInterface("$App").getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog without a standard message view is named by its class instead.
            System.out.println("Dialog: " + (message == null ? dialog.getClass().getSimpleName() : message.getText()));
        } else {
            System.out.println("Dialog: none (no newer version on the server)");
        }
    }
}
