/*
 * Robolectric tests of the two ways the web page gets photos out of MainActivity. The photo
 * reminder starts the camera, uploads the shot to AppServer and calls the page back with the
 * server's answer. The page's file input shows SelectPhotoDialog and hands the picked or taken
 * image's URI to the WebView's ValueCallback. Each test starts from an emptied AppServer, cleared
 * FileProvider roots and a fresh activity. It then plays the other app's part by answering the
 * started intent through the shadow activity, and reads the page's answer from
 * MainActivityTest.lastScript or from the chosen list.
 */
package com.zenrevex.order_goods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import com.zenrevex.order_goods.dialog.SelectPhotoDialog;
import com.zenrevex.order_goods.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    AppServer server;
    MainActivity activity;
    /**
     * Every answer the file-input callback gets, in order, null ones included; tests count answers
     * by its size and read the newest from its last entry.
     */
    final List<Uri[]> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Emptied after start, so server.files holds only this test's uploads and index 0 is its
        // own.
        server.clear();
        // FileProvider keeps each authority's roots for the process; every test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it; it is static, so get(null) reads it with no
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Camera and storage permissions are passed to the start helper;
        // cancelledOrRefusedFileInputGetsNothing later takes camera away to reach the refusal
        // path.
        activity = MainActivityTest.start(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void photoReminderUploadsThePhotoAndHandsTheAnswerToThePage() throws Exception {
        activity.jsPhotoReminderMethod();
        // The reminder must start the camera for a result at once, so the next started activity is
        // the capture intent.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI names the file at imagePath under the provider's photos root: an
        // imagePath ending in /a/p.jpg gives a URI ending in /photos/p.jpg.
        assertEquals("content://com.zenrevex.order_goods.fileprovider/photos/" + activity.imagePath.substring(activity.imagePath.lastIndexOf('/') + 1), output.toString());

        // Acts as the camera app by writing a 64x48 blue JPEG at imagePath, the file the capture
        // URI points to, so the upload has real bytes.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(activity.imagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers with no data intent, so the activity has only imagePath to go on; the
        // loading dialog must show before the upload ends.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(activity.mLoadingDialog.isShowing());

        // Upload and callback run off the test thread, so the test polls until a script has been
        // sent to the page.
        Waits.until(() -> MainActivityTest.lastScript(activity) != null);
        assertEquals(1, server.files.size());
        assertTrue(server.files.get(0).length() > 0);
        String script = MainActivityTest.lastScript(activity);
        assertTrue(script, script.startsWith("javascript:jsPhotoReminderCallbackMethod('{\"status\":\"SUCCESS\""));
        // The page gets the uploaded file's public address, built from the name the server stored
        // it under.
        assertTrue(script, script.contains("https://app.example/files/" + server.files.get(0).getName()));
        assertFalse(activity.mLoadingDialog.isShowing());
    }

    /**
     * Opens the page's file input as the WebView would, with a callback that records each answer
     * in chosen and null chooser params. It asserts that the photo dialog came up and returns it,
     * so a test can click one of its choices.
     */
    private Dialog openFileInput() {
        ValueCallback<Uri[]> callback = chosen::add;
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectPhotoDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void fileInputGetsTheAlbumPick() {
        openFileInput().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The album pick comes wrapped as Intent.EXTRA_INTENT inside a chooser intent, so the test
        // unwraps it to check the action.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery names the picked image as the data URI; the callback must get exactly that
        // URI in a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));
    }

    @Test
    public void fileInputGetsTheTakenPhoto() {
        // Camera apps answer with no intent or with an empty one.
        for (Intent answer : new Intent[]{null, new Intent()}) {
            // Each pass opens the input again and expects a new answer: the URI the capture intent
            // told the camera to write, whatever the answer intent holds.
            openFileInput().findViewById(R.id.tv_take_photo).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, answer);
            assertArrayEquals(new Uri[]{output}, chosen.get(chosen.size() - 1));
        }
    }

    @Test
    public void cancelledOrRefusedFileInputGetsNothing() {
        // Cancelling must still answer the callback, with null; Dialog delivers its cancel
        // listener through a handler message, so the main looper is idled first.
        openFileInput().cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));

        // With camera taken away, taking a photo asks for permissions instead of starting the
        // camera.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        openFileInput().findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request's own code and permissions are echoed back with one of the two refused.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        // A refusal also answers the callback with null, as its second entry.
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }
}
