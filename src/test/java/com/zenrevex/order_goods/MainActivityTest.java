/*
 * Drives MainActivity under Robolectric against a local app server. It covers loading the web app,
 * routing of links and geolocation prompts, the update check, and the JavaScript bridge methods
 * for login, logoff, scanning and payment, along with what each one stores, starts or sends back
 * to the page. Each test restarts and clears the server and publishes a version when it needs one.
 * Results are read from shadows: loaded URLs, the last evaluated script, started intents, toasts,
 * dialogs and log lines.
 */
package com.zenrevex.order_goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.king.zxing.CaptureActivity;
import com.zenrevex.order_goods.utils.SPUtils;

import com.zenrevex.order_goods.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Clears whatever earlier tests published, so no test sees another test's version.
        server.clear();
    }

    /** The activity as the launcher starts it, with location on and the given permissions. */
    static MainActivity start(String... permissions) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are granted after setup, so only code that runs later, such as the bridge
        // calls, sees them.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location is switched on with the GPS provider enabled, so the tests run with location
        // available.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return activity;
    }

    static String lastScript(MainActivity activity) {
        // The bridge answers the page by evaluating javascript: URLs; this returns the most recent
        // one.
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void startLoadsTheWebAppAndOffersTheBridge() {
        // Checks state straight after launch. The bridge object must be the activity itself,
        // compared by identity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        assertEquals("https://app.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("$App") == activity);
    }

    @Test
    public void otherSitesOpenOutsideTheAppAndGetNoPosition() {
        MainActivity activity = start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Returning true keeps another host out of the WebView: the URL opens in an external
        // activity, and the WebView stays on the app page.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.example/pay"));
        assertEquals("https://other.example/pay", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://app.example/", shadowOf(activity.webView).getLastLoadedUrl());
        // A URL on the app's own host is loaded in the WebView instead.
        client.shouldOverrideUrlLoading(activity.webView, "https://app.example/order");
        assertEquals("https://app.example/order", shadowOf(activity.webView).getLastLoadedUrl());

        List<Boolean> allowed = new ArrayList<>();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> allowed.add(allow));
        chrome.onGeolocationPermissionsShowPrompt("https://app.example/", (origin, allow, retain) -> allowed.add(allow));
        // Only the app's own origin is granted geolocation.
        assertEquals(Arrays.asList(false, true), allowed);
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // Uses the same version code as the build, so no dialog may appear.
        server.publishVersion(BuildConfig.VERSION_CODE, "1.1.2", "https://app.example/app-1.1.2.apk");
        MainActivity activity = start();
        // Gives the update request time to answer on its OkHttp thread, then runs anything it
        // posted to the main looper.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loginSavesBindsAndStartsUploadThenLogoffClears() {
        MainActivity activity = start(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With upload flag 1, the login is saved, the user name becomes the push alias, and
        // UploadPositionService is started.
        activity.jsLoginSuccessMethod("zhang", "pw", "u1", 1);
        SPUtils sp = SPUtils.getInstance(activity);
        assertEquals("zhang", sp.getUserName());
        assertEquals("pw", sp.getPassword());
        assertEquals("u1", sp.getUserId());
        assertEquals("zhang", sp.getJPUSHAlias());
        // The alias binding is checked through the first line logged under JPushInterface.
        String bound = ShadowLog.getLogsForTag("JPushInterface").get(0).msg;
        assertTrue(bound, bound.startsWith("setAlias ") && bound.endsWith(" zhang"));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UploadPositionService.class.getName(), service.getComponent().getClassName());

        // Logoff empties the saved login and alias and logs a deleteAlias call.
        activity.logoff();
        assertEquals("", sp.getUserName());
        assertEquals("", sp.getJPUSHAlias());
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(1).msg.startsWith("deleteAlias"));
    }

    @Test
    public void loginWithoutUploadStartsNoServiceAndBindsAnAliasOnce() {
        MainActivity activity = start(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        activity.jsLoginSuccessMethod("li", "pw", "u2", 0);
        // A repeated login with the same name binds the alias only once, and flag 0 starts no
        // upload service.
        activity.jsLoginSuccessMethod("li", "pw", "u2", 0);
        assertTrue(shadowOf(activity).getNextStartedService() == null);
        assertEquals(1, ShadowLog.getLogsForTag("JPushInterface").size());
    }

    @Test
    public void savedLoginGoesToAutoLoginWhenThePageHasLoaded() {
        MainActivity activity = start();
        activity.jsLoginSuccessMethod("zhang", "pw", "u1", 0);
        // Once the page finishes loading, the saved name and password are passed to the page's
        // autoLogin function.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://app.example/");
        assertEquals("javascript:autoLogin('{userName:zhang,password:pw}')", lastScript(activity));
    }

    @Test
    public void scanResultGoesToThePageAndAnEmptyOneToAToast() {
        MainActivity activity = start(Manifest.permission.CAMERA);
        activity.jsBarCodeMethod();
        // The scan opens CaptureActivity for a result, and the SCAN_RESULT extra is handed to
        // jsBarCodeCallbackMethod.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
        assertEquals("javascript:jsBarCodeCallbackMethod('6901234567892')", lastScript(activity));

        // An empty result shows a failure toast.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ""));
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayOpensTheAppOnlyWhenInstalled() {
        MainActivity activity = start();
        // With no app that can handle the payment scheme, only a toast appears and nothing is
        // started.
        activity.jsAliPayMethod("QR1");
        assertEquals("请先安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        ResolveInfo aliPay = new ResolveInfo();
        aliPay.activityInfo = new ActivityInfo();
        aliPay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        aliPay.activityInfo.name = "com.eg.android.AlipayGphone.AlipayLogin";
        // Registering a handler for the scheme makes the check succeed, so the payment URI
        // carrying the QR code is opened.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), aliPay);
        activity.jsAliPayMethod("QR1");
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=QR1",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void miniProgramIsNotOpenedWithoutWeChat() {
        MainActivity activity = start();
        // Without WeChat installed, the call starts nothing.
        activity.jsWXLaunchMiniProgramMethod("pages/order/index");
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void newerVersionIsOfferedAndOpened() {
        server.publishVersion(BuildConfig.VERSION_CODE + 1, "1.1.3", "https://app.example/app-1.1.3.apk");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polled, because the dialog appears only after the network reply is posted to the main
        // thread.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming starts an intent whose data is the APK URL and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://app.example/app-1.1.3.apk", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
