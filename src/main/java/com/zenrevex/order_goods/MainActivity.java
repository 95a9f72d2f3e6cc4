/*
 * Hosts the web front end in a WebView and exposes native features to its JavaScript under the
 * name $App: login state, photo capture and picking, barcode scanning, map screens, payment and
 * mini-program launches, and Bluetooth receipt printing. A page call lands on a bridge method,
 * which keeps any argument in a field such as mapInfo or printId and passes a request code through
 * getLocationPermission or getPermission. permissionSuccess then dispatches on that code to start
 * the matching activity or task. Results return in onActivityResult and go back to the page
 * through invokeJs, which calls a named global function with one string argument. Printing fetches
 * the order over HTTP, scans for a printer with a broadcast receiver, connects through
 * BluetoothFactory and is driven by MyHandler messages, with the static connectstate and
 * isPrinting flags shared across those steps.
 */
package com.zenrevex.order_goods;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenrevex.order_goods.Jpush.JUtils;
import com.zenrevex.order_goods.bean.MapRegisterBean;
import com.zenrevex.order_goods.bean.OrderBean;
import com.zenrevex.order_goods.bean.PrintTextBean;
import com.zenrevex.order_goods.dialog.LoadingDialog;
import com.zenrevex.order_goods.dialog.SelectPhotoDialog;
import com.zenrevex.order_goods.utils.CheckVersionUtil;
import com.zenrevex.order_goods.utils.CommonUtil;
import com.zenrevex.order_goods.utils.FileUtils;
import com.zenrevex.order_goods.utils.PicUtil;
import com.zenrevex.order_goods.utils.SPUtils;
import com.zenrevex.util.ToastUtils;
import com.google.gson.Gson;
import com.king.zxing.CaptureActivity;
import com.fenvono.dp_nbtlibs.BluetoothFactory;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends Activity{
    /**
     * Log tag taken from the runtime class name, so every log line in this activity shares it.
     */
    String TAG=getClass().getSimpleName();
    // web 地址
    private static String web_url="https://app.example/";
    /**
     * Assigned in onCreate before anything else uses it; invokeJs and every network callback post
     * through this view, so it must exist before the first bridge call.
     */
    WebView webView;

    /**
     * Activity request codes and the PERMISSION_ codes below share one code space.
     * REQUEST_CODE_CAMERA also goes to getPermission as a permission code, and the PERMISSION_
     * codes are also used as activity request codes when the user is sent to location settings.
     * onActivityResult and permissionSuccess tell the flows apart only by these values, so every
     * constant must stay distinct.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    //拍照返回
    private final static int REQUEST_CODE_CAMERA = 9000;
    //扫码返回
    private final static int REQUEST_CODE_SCAN_CODE = 10001;
    //定位设置返回
    private final static int REQUEST_CODE_LOCATION_SETTING= 10002;
    //高德地图登记返回
    private final static int REQUEST_CODE_MAP_REGISTER_BACK= 77;
    //高德地图路线返回
    private final static int REQUEST_CODE_MAP_ROUTE_BACK= 78;

    // 相册
    final static int PERMISSION_ALBUM = 0x66;
    // 定位
    final static int PERMISSION_LOCATION = 0x68;
    // 扫码
    final static int PERMISSION_SCAN_CODE = 0x69;
    // 授权拍照
    final static int REQUEST_JS_CAMERA = 0x6a;
    // 高德地图登记
    final static int PERMISSION_MAP_REGISTER= 0x6b;
    // 高德地图路线
    final static int PERMISSION_MAP_ROUTE= 0x6c;
    // 打印
    final static int PERMISSION_PRINT= 0x6d;

    //是否正在打印
    static boolean  isPrinting=false;
    /**
     * Static, and written through this.printId by jsPrintMethod. It has to outlive the
     * asynchronous permission request and the possible trip to location settings, after which
     * permissionSuccess reads it.
     */
    static String printId;

    /**
     * Pending file-input callback from the older openFileChooser overloads. Each one must be
     * answered exactly once, with a Uri or null, and then cleared; until that happens the page's
     * file input stays blocked.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It follows the same answer-once-then-null rule and
     * takes priority over uploadMessage in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    // 拍照返回的Uri
    private Uri imageUri;
    /**
     * Absolute path of the most recent file created by takePhoto. The REQUEST_JS_CAMERA result
     * reads it back to compress and upload the picture.
     */
    String imagePath;
    /**
     * Shown while a photo upload runs and hidden on upload completion or failure, and when the
     * start page finishes loading.
     */
    LoadingDialog mLoadingDialog;
    /**
     * Built lazily once by showDialog and reused, so its click and cancel listeners are attached
     * only once.
     */
    SelectPhotoDialog dialog;

    //当前高德地图数据
    String mapInfo;
    /**
     * Obtained in onCreate; the login bridge, auto-login, logoff and the printer handler read and
     * write values through its getters and setters.
     */
    SPUtils sp;

    /**
     * The order matters: sp must exist before the page loads because onPageFinished reads it, and
     * setWebViewSetting must run before loadUrl so the $App bridge and both clients are in place
     * when the page starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // loading弹窗
        mLoadingDialog=new LoadingDialog(this);
        sp=SPUtils.getInstance(this);
        webView=findViewById(R.id.webView);
        setWebViewSetting();
        // The start URL is also the exact URL that onPageFinished matches to trigger auto-login.
        webView.loadUrl(web_url);
        // Starts the version check. If it reports a newer build, the callback opens the download
        // URL and finishes this activity.
        requestCheckVersion();
    }

    /**
     * JavaScript must be enabled for the $App bridge to work. Caching is switched off both ways,
     * so each load fetches the page from the network.
     */
    private void setWebViewSetting(){
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        // 支持获取手机位置
        settings.setGeolocationEnabled(true);
        // 支持文件访问
        settings.setAllowFileAccess(true);
        // 保存本地的数据
        settings.setDomStorageEnabled(true);
        // 或者不阻塞网络加载图片
        settings.setBlockNetworkImage(false);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不缓存
        settings.setAppCacheEnabled(false);
        // 注册js调用方法
        webView.addJavascriptInterface(this,"$App");
        // MyWebClient keeps app-host navigation inside this view and hands other links to the
        // system; MyWebChromeClient answers geolocation prompts and file inputs.
        webView.setWebViewClient(new MyWebClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Called by the page after a successful login. It stores the credentials, user id and upload
     * status and marks the user as logged in; onPageFinished later reads these values for
     * auto-login.
     */
    @JavascriptInterface
    public void jsLoginSuccessMethod(String userName, String password, String userId, int uploadStatus) {
        sp.setUserName(userName);
        sp.setPassword(password);
        sp.setUserId(userId);
        sp.setUploadStatus(uploadStatus);
        sp.setLogStatus(true);
        Log.d(TAG, "jsLoginSuccessMethod"+uploadStatus);
        // Rebinds the push alias only when the stored alias differs from userName, so logging in
        // again as the same user does not bind twice.
        if (!sp.getJPUSHAlias().equals(userName)){
            JUtils.bindJpushAlias(this,userName);
        }
        // An upload status of 1 enters the location flow with PERMISSION_LOCATION; once permission
        // and GPS are in place, permissionSuccess starts UploadPositionService.
        if (sp.getUploadStatus() == 1){
            getLocationPermission(PERMISSION_LOCATION);
        }
    }
    @JavascriptInterface
    public void logoff() {
        // Clears everything held by sp, including the login flag, so the next start-page load does
        // not auto-login, and then unbinds the push alias.
        sp.clear();
        Log.d(TAG, "logoff");
        JUtils.unbindJpushAlias(this);
    }
    @JavascriptInterface
    public void jsPhotoReminderMethod() {
        // Unlike the file-input camera path, this photo never goes back as a Uri. After
        // REQUEST_JS_CAMERA returns, it is compressed to base64, uploaded natively, and the server
        // reply goes to jsPhotoReminderCallbackMethod.
        Log.d(TAG, "拍照回调：jsPhotoReminderMethod");
        requestCameraPermission(REQUEST_JS_CAMERA);

    }
    @JavascriptInterface
    public void jsBarCodeMethod() {
        // Needs only the camera permission. The scanner result returns under
        // REQUEST_CODE_SCAN_CODE and goes to jsBarCodeCallbackMethod.
        Log.d(TAG, "扫码回调：jsBarCodeMethod");
        getPermission(new String[]{Manifest.permission.CAMERA},PERMISSION_SCAN_CODE);
    }
    @JavascriptInterface
    public void jsAMapRegisterMethod(String s) {
        Log.d(TAG, "地图回调：jsAMapRegisterMethod:"+s);
        // The JSON is stored rather than used at once because the permission request may finish
        // later; permissionSuccess parses mapInfo into a MapRegisterBean when
        // PERMISSION_MAP_REGISTER is granted.
        mapInfo=s;
        //页面跳转
        getLocationPermission(PERMISSION_MAP_REGISTER);
    }
    @JavascriptInterface
    public void jsAMapRouteMethod(String s) {
        Log.d(TAG, "地图路线调用：jsAMapRouteMethod");
        // Shares mapInfo with the register flow; the later call overwrites the earlier one. In
        // this flow the string is passed unparsed to ShopRouteActivity.
        mapInfo=s;
        getLocationPermission(PERMISSION_MAP_ROUTE);
    }
    @JavascriptInterface
    public void jsWXLaunchMiniProgramMethod(String s) {
        // Creates a new API handle on every call and sends one launch request for the page path s.
        // The result of sendReq is not reported back to the page.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName ="YOUR_MINI_PROGRAM_ID"; //拉起的小程序的username
        req.path = s; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    @JavascriptInterface
    public void jsAliPayMethod(String s) {
        Log.d(TAG, "jsAliPayMethod");
        // Opens the payment client only when checkAliPayInstalled finds an activity for its URI
        // scheme; otherwise the user is asked to install it.
        if (checkAliPayInstalled(this)){
            // s becomes the qrcode query value exactly as the page passed it.
            String aliPayUrl="alipays://platformapi/startapp?saId=10000007&qrcode="+s;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(aliPayUrl);
            intent.setData(content_url);
            startActivity(intent);
        }else {
            ToastUtils.show(this,"请先安装支付宝客户端");
        }
    }

    @JavascriptInterface
    public void jsPrintMethod(String printId) {
        // Printing first goes through the GPS check and location permission, because the Bluetooth
        // discovery that follows depends on location access on Android. The id is kept in the
        // static printId for permissionSuccess.
        Log.e(TAG, "打印方法jsPrintMethod:"+printId);
        this.printId=printId;
        getLocationPermission(PERMISSION_PRINT);
    }

    /**
     * 调用h5 js 回调
     * methodNam 方法名参数
     * */
    public void invokeJs(String methodName, String data){
        // 转义后放入js字符串字面量
        String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Escaping runs backslashes first, so the backslashes added for quotes and line breaks are
        // not doubled; for example a'b becomes a\'b and the call is jsX('a\'b'). A null data gives
        // the literal text null inside the quotes.
        Log.e(TAG, "invokeJs:"+"javascript:"+methodName);
        // evaluateJavascript must run on the UI thread, which is why the network callbacks post to
        // webView before calling here. The returned value is only logged.
        webView.evaluateJavascript("javascript:"+methodName+"('"+escaped+"')", new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String s) {
                Log.i(TAG, "invoke js method"+methodName+" callback:" + s);
            }
        });
    }

    private void takePhoto(int photoCode) {
        // The file name is the current time in milliseconds plus .jpg, inside
        // FileUtils.createRootPath. The path is kept in imagePath before the camera starts so the
        // result handler can find the file.
        File imageFile = new File(FileUtils.createRootPath(this) + "/" + System.currentTimeMillis() + ".jpg");
        Log.e(TAG,imageFile.getAbsolutePath());
        imagePath=imageFile.getAbsolutePath();
        FileUtils.createFile(imageFile);
        /**
         * 兼容版本处理，因为 Android 7.0 以上，不能直接访问 ：file:///xxx
         * 需要清单文件中配置 获取
         * 同时，Camera 也不能再使用 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + imagePath))
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0, file URIs cannot be shared with other apps, so a content URI is
            // used instead. The authority, package name plus .fileprovider, must match the
            // provider declared in the manifest.
            imageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the camera app use the content URI. Together with EXTRA_OUTPUT, the photo is
            // written to imageFile rather than returned in the result intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //下面这句指定调用相机拍照后的照片存储的路径
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // photoCode decides where the result goes: REQUEST_CODE_CAMERA answers a page file input
        // with imageUri, and REQUEST_JS_CAMERA uploads the file at imagePath.
        startActivityForResult(intent, photoCode);
    }

    private void openImageChooserActivity() {
        // Picks a single image from external media. The chosen item comes back as the result
        // intent's data URI under FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both file-input sources, the gallery and the camera, arrive here and are answered
        // through whichever pending callback exists.
        if (requestCode == FILE_CHOOSER_RESULT_CODE || requestCode ==REQUEST_CODE_CAMERA) {
            // If no callback is pending, there is nothing to answer, so the result is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            // A cancel or a missing intent gives null, which tells the page that nothing was
            // chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback is answered by onActivityResultAboveL, which also handles the
            // camera case where the intent carries no data.
            if (uploadMessageAboveL != null) {
                Log.e(TAG, "onActivityResult:"+"uploadMessageAboveL != null"+(data==null?"  data==null":"  data!=null"));
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Log.e(TAG, "onActivityResult:uploadMessage != null");
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        else if(resultCode==RESULT_OK &&requestCode==REQUEST_CODE_SCAN_CODE){
            //处理扫描结果（在界面上显示）
            if (data != null) {
                // The scanner puts its decoded text under SCAN_RESULT. An empty value is treated
                // the same as a missing intent and only shows a toast.
                String result = data.getStringExtra("SCAN_RESULT");
                if (!TextUtils.isEmpty(result)){
                    invokeJs("jsBarCodeCallbackMethod",result);
                }
                else {
                    ToastUtils.show(this,"扫描失败");
                }
            }else {
                ToastUtils.show(this,"扫描失败");
            }
        }else if (requestCode==REQUEST_JS_CAMERA&&resultCode == RESULT_OK){
            // The path check guards against a result arriving when takePhoto never set imagePath.
            if (!TextUtils.isEmpty(imagePath)){
                String base64Image= PicUtil.compressImage(imagePath,"jpg");
                uploadPicture(base64Image);
            }
        }else if (requestCode==REQUEST_CODE_MAP_REGISTER_BACK){//高德地图登记返回
            // Register screen results: a non-empty back extra wins and goes to the return
            // callback. Only when it is empty is the data extra sent to the describe callback.
            if (data!=null){
                //高德地图关闭返回
                String result = data.getStringExtra("back");
                if (!TextUtils.isEmpty(result)){
                    invokeJs("jsAMapRegisterReturnCallbackMethod",result);
                }else {
                    result = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(result)){
                        invokeJs("jsAMapRegisterDescribeCallbackMethod",result);
                    }
                }
            }
        }else if (requestCode==REQUEST_CODE_MAP_ROUTE_BACK){//高德地图路线返回
            if (data!=null){
                // type defaults to 0 when absent, which routes to the return callback. Values
                // other than 0, 1 and 2 are ignored, and a missing data extra reaches the page as
                // null.
                int type = data.getIntExtra("type", 0);
                String result = data.getStringExtra("data");
               switch (type){
                   case 0:
                       invokeJs("jsAMapRouteReturnCallbackMethod",result);
                       break;
                   case 1:
                       invokeJs("jsAMapRouteVisitCallbackMethod",result);
                       break;
                   case 2:
                       invokeJs("jsAMapRouteShopsInfoCallbackMethod",result);
                       break;
               }
            }
        } else if ((requestCode==PERMISSION_LOCATION ||requestCode==PERMISSION_MAP_REGISTER
                ||requestCode==PERMISSION_MAP_ROUTE ||requestCode==PERMISSION_PRINT)){
            // 授权定位
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // This branch runs when the user comes back from location settings, opened by
            // getLocationPermission with the same code. If GPS is now on, the permission request
            // resumes with that code; if it is still off, nothing happens and the page has to call
            // again.
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                getPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},requestCode);
            }
        }

    }

    /**
     * Answers the array callback. A non-OK result gives null; a camera shot with no intent data
     * gives imageUri; otherwise the URIs come from ClipData or the data string. The callback is
     * always invoked and then cleared, so the file input is freed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL == null) {
            return;
        }
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != REQUEST_CODE_CAMERA) || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // The camera with EXTRA_OUTPUT normally returns no data. For example, a
            // REQUEST_CODE_CAMERA result with a null intent yields {imageUri}, the file takePhoto
            // created.
            if ((intent == null || intent.getDataString() == null) && requestCode ==REQUEST_CODE_CAMERA) {
                /**
                 *  如果intent == null 或不带数据 则认为是拍照成功
                 *  result赋值imageUri是照相成功的页面
                 */
                results = new Uri[]{imageUri};
                Log.e(TAG, "onActivityResultAboveL intent == null :"+imageUri.getPath());
            } else {
                String dataString = intent.getDataString();
                Log.e(TAG, "onActivityResultAboveL intent != null");
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData items, one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI replaces any ClipData list, so for a one-item pick the page
                // gets exactly that Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    void uploadPicture(String base64Image){
        mLoadingDialog.show();
        // A new client is built per upload. The JSON body carries a time-based file name, the JPEG
        // type and the base64 data, and is posted to the upload endpoint.
        OkHttpClient client= new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Map<String,String> body=new HashMap<>();
        body.put("fileName",System.currentTimeMillis()+".jpg");
        body.put("fileType","image/jpeg");
        body.put("base64",base64Image);
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(body));
        Request request=new Request.Builder().url("https://app.example/pms-web/common/uploadBase64")
                .post(requestBody)
                .build();
        // Both callbacks run on a background thread, so every dialog, toast and JavaScript call
        // inside them is posted to webView to reach the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                webView.post(()->{
                    mLoadingDialog.hide();
                    Log.e(TAG, "uploadPicture onFailure:"+e.getMessage());
                    ToastUtils.show(MainActivity.this,e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body()!=null){
                    Log.e(TAG, "uploadPicture onSuccess:"+response.body());
                    // The body is read here on the background thread, because string() blocks and
                    // can be consumed only once. Any response with a body, whatever its status
                    // code, is handed to jsPhotoReminderCallbackMethod.
                    String result=response.body().string();
                    webView.post(()->{
                        mLoadingDialog.hide();
                        invokeJs("jsPhotoReminderCallbackMethod",result);
                    });

                }
            }
        });
    }

    void showDialog(){
        // Built once. Its listeners read uploadMessage and uploadMessageAboveL when they fire, so
        // a single dialog instance serves every file-input request.
        if (dialog==null){
            dialog=new SelectPhotoDialog(this);
            //拍照
            dialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss does not fire the cancel listener, so the pending callback survives
                    // until onActivityResult answers it after the camera returns.
                    requestCameraPermission(REQUEST_CODE_CAMERA);
                    dialog.dismiss();
                }
            });
            // 选择照片
            dialog.findViewById(R.id.tv_select_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The album path needs storage read permission; once granted,
                    // permissionSuccess opens the image picker under PERMISSION_ALBUM.
                    getPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_ALBUM);
                    dialog.dismiss();
                }
            });
            // 取消
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    } else if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    private void requestCameraPermission(int code){
        // Asks for camera and storage together; code decides whether the photo answers a file
        // input or is uploaded.
        getPermission(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},code);
    }

    /**
     * 获取多个权限
     * */
    void getPermission(String[] perms, int code){
        // From Android 6.0, permissions are checked at run time. If any one is missing, the whole
        // set is requested, and the answer arrives in onRequestPermissionsResult under the same
        // code. Earlier versions grant at install, so the action runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean denied=false;
            for (int i = 0; i < perms.length; i++) {
                if (ContextCompat.checkSelfPermission(this, perms[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    denied=true;
                    break;
                }
            }
            if (!denied){
                permissionSuccess(code);
            }else {
                requestPermissions(perms, code);
            }
        } else {
            permissionSuccess(code);
        }
    }

    // 权限请求成功后
    private void permissionSuccess(int code) {
        // Maps each granted code to its action. An unknown code does nothing.
        switch (code){
            case PERMISSION_ALBUM:
                openImageChooserActivity();break;
            case PERMISSION_LOCATION:
                startService(new Intent(this,UploadPositionService.class));break;
            case PERMISSION_SCAN_CODE:
                startActivityForResult(new Intent(this, CaptureActivity.class),REQUEST_CODE_SCAN_CODE);break;
            case REQUEST_JS_CAMERA:
                takePhoto(REQUEST_JS_CAMERA);break;
            case PERMISSION_MAP_REGISTER:
                //页面跳转
                if (!TextUtils.isEmpty(mapInfo)){
                    MapRegisterBean bean=new Gson().fromJson(mapInfo, MapRegisterBean.class);
                    startActivityForResult(new Intent(this, RegisterDetailActivity.class).putExtra("data",bean), REQUEST_CODE_MAP_REGISTER_BACK);
                }
                break;
            case REQUEST_CODE_CAMERA:
                takePhoto(REQUEST_CODE_CAMERA);break;
            case PERMISSION_MAP_ROUTE:
                if (!TextUtils.isEmpty(mapInfo)){
                    // The route screen receives the raw JSON string under data, and its result
                    // returns under REQUEST_CODE_MAP_ROUTE_BACK.
                    startActivityForResult(new Intent(this, ShopRouteActivity.class).putExtra("data",mapInfo),REQUEST_CODE_MAP_ROUTE_BACK);
                }
                break;
            case PERMISSION_PRINT:
                // getPrintData starts the fetch, scan, connect and print chain; an empty printId
                // stops it here.
                if (!TextUtils.isEmpty(printId)){
                    getPrintData(printId);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, and nothing is done. A
        // single denial fails the whole set.
        if (grantResults.length > 0) {
            boolean denied=false;
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    denied=true;
                    break;
                }
            }
            if (!denied){
                permissionSuccess(requestCode);
            }else {
                // 选图或拍照未授权：当作取消，页面的文件选择得到null
                if (requestCode == REQUEST_CODE_CAMERA || requestCode == PERMISSION_ALBUM) dialog.cancel();
                // For the camera and album codes the dialog is cancelled first so its listener
                // answers the file input with null; every denial also shows this toast.
                ToastUtils.show(this,"请前往权限管理开启相关权限");
            }
        }
    }

    /**
     * 版本更新
     * */
    void requestCheckVersion(){
        // The callback only acts when the check reports a newer version. It opens the download URL
        // with ACTION_VIEW and finishes this activity, so the user leaves the page.
        new CheckVersionUtil(this, new CheckVersionUtil.VersionCallback() {
            @Override
            public void skipNewVersion(String apkInnerUrl) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(apkInnerUrl);
                intent.setData(content_url);
                startActivity(intent);
                finish();
            }
        }).requestCheckVersion();
    }

    /**
     * 是否开启位置权限
     * */
    public void getLocationPermission(int code){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. When it is off, the user is sent to location settings
        // with code as the request code, and onActivityResult resumes the same flow on return.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            getPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},code);
        }else {
            //提示用户开启GPS权限
            ToastUtils.show(this,"请开启位置服务");
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent,code);
        }
    }

    /**
     * 是否安装了支付宝客户端
     *
     * @param context 上下文
     * @return 有应用可处理支付宝Uri时返回true
     */
    public boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                uri);
        // Installed means some activity resolves a VIEW intent for the payment URI scheme; a null
        // component gives false.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /** 是否本应用的网页（与web_url同协议同域名） */
    boolean isAppUrl(String url) {
        Uri app = Uri.parse(web_url), uri = Uri.parse(url);
        return app.getScheme().equals(uri.getScheme()) && app.getHost().equals(uri.getHost());
    }

    /** webView 监听*/
    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Auto-login only fires when the URL equals web_url exactly, so inner pages do not log
            // in again.
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished:"+url);
            if (url.equals(web_url)){
                // Requires the login flag plus a stored user name and password; logoff clears
                // them, which ends auto-login.
                if (sp.getLogStatus() &&!TextUtils.isEmpty(sp.getUserName()) &&!TextUtils.isEmpty(sp.getPassword())){
                    // 自动登录
                    String param="{userName:"+sp.getUserName()+",password:"+sp.getPassword()+"}";
                    invokeJs("autoLogin",param);
                }
                // The view is made visible only after the start page has loaded.
                mLoadingDialog.hide();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null URL is left to the WebView's default handling.
            if (url == null) return false;
            try {
                // 只有本应用的网页在本WebView打开（能用$App），别的链接交给系统
                if (!isAppUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                return false;
            }
            return false;
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location only to origins on the app host and asks the WebView not to remember
            // the decision, so each prompt is decided again.
            callback.invoke(origin, isAppUrl(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // For Android 3.0-
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These overloads are not part of the public API and carry no @Override; older WebView
            // versions find and call them by name. All three store the single-Uri callback and
            // show the picker dialog.
            MainActivity.this.uploadMessage = uploadMsg;
            showDialog();
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            MainActivity.this.uploadMessage = uploadMsg;
            showDialog();
        }

        //For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            MainActivity.this.uploadMessage = uploadMsg;
            showDialog();

        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means this activity now owns filePathCallback and must invoke it.
            // onActivityResultAboveL or the dialog's cancel listener does that.
            MainActivity.this.uploadMessageAboveL = filePathCallback;
            showDialog();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Discovery is stopped and the receiver unregistered before the disconnect. btf is null
        // until the first print, hence the null check.
        stopSearch();//停止搜索设备
        unRegisterBroadcast();//停止广播
        if (btf!=null&&btf.is_connectbt()){
            btf.Disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The analytics agent needs this resume and pause pair to measure session time.
        super.onResume();
        // 友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟
        MobclickAgent.onPause(this);
    }

    /**
     * 获取打印数据
     * */
    void getPrintData(String id){
        // Fetches the order by id. The response is read on the background thread, then parsed and
        // acted on in a lambda posted to the UI thread, so orderBean and the Bluetooth objects are
        // only touched there.
        OkHttpClient client= new OkHttpClient();
        Request request=new Request.Builder().url( "https://app.example/pms-web/api/print/getOrderPrint?id="+id)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                webView.post(()->{
                    ToastUtils.show(MainActivity.this,e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body()!=null){
                    String result=response.body().string();
                    Log.i(TAG, "打印数据返回："+result);
                    webView.post(()->{
                        // orderBean is shared with printOrderData, which reads it field by field
                        // to build the receipt.
                        orderBean=new Gson().fromJson(result,OrderBean.class);
                        if (orderBean!=null){
                            // 未连接时搜索蓝牙设备
                            if (!connectstate){
                                if (mHandler == null)
                                    mHandler = new MyHandler();
                                if (btf == null)
                                    btf = BluetoothFactory.getBluetoothFactory(getApplicationContext(), mHandler);
                                // 启动蓝牙
                                btf.startBluetooth();
                                findPrinter();
                            }else {
                                printOrderData();// 打印
                            }

                        }
                    });

                }
            }
        });
    }
    /**
     * 注册广播并开始搜索打印机
     */
    private void findPrinter() {
        // The receiver must be registered before discovery starts, or early ACTION_FOUND and
        // STATE_ON broadcasts would be missed.
        registerBroadcast();//注册广播
        startScan();//开始搜索打印设备
    }

    public void connectbt(String mac, boolean need) {
        // Cleared up front so a failed or timed-out attempt leaves the state false. mHandler must
        // already exist; getPrintData creates it before any scan.
        connectstate = false;
        showProgressDialog("正在连接打印机...");

        BluetoothFactory.connectbt(mac, need);
        // 10秒内没连接上则超时
        mHandler.sendEmptyMessageDelayed(CONNECT_OUT_TIME, 10000);
    }

    public void showProgressDialog(String msg){
        // One dialog is reused across the search, connect and print stages. The message is updated
        // even while it is showing, and show is called only once.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        // Every path that ends printing goes through here, so isPrinting is also cleared here,
        // including after failures and timeouts.
        isPrinting=false;
    }
    /**
     * 连接状态
     */
    static boolean connectstate;
    /**
     * 连接等待框
     */
    ProgressDialog progressDialog;
    /**
     * Set only in getPrintData's UI callback and read by the print builders.
     */
    OrderBean orderBean;
    /**
     * 蓝牙相关
     */
    public BluetoothFactory btf;
    /**
     * 设备对象
     */
    BluetoothAdapter _bluetooth;


    /**
     * Local message codes handled in the same switch as BluetoothFactory's event codes, so their
     * values must not collide with those.
     */
    private static final int CONNECT_OUT_TIME = 0x25;
    private final int CHECKPAGE = 0x23;
    private final int VOLTAGE = 0x12;
    private final int AUTOCONNECT = 0x33;
    /**
     * Set to 1 while a paper check is pending so that repeated CHECKPAGE messages issue only one
     * Check_Paper; CHECKPAGE_RESULT resets it to 0.
     */
    private int checkpageing = 0;
    /**
     * 多行打印（商品名称）位置
     */
    int interval1 = 0;
    /**
     * 多行打印（数量）位置
     */
    int interval2 = 250;
    /**
     * 多行打印（单价）位置
     */
    int interval3 = 360;
    /**
     * 多行打印（金额）位置
     */
    int interval4 = 470;
    /**
     * Extra argument passed only with goods rows.
     */
    int right=50;
    /**
     * Separator lines used between receipt sections.
     */
    String line="================================================";
    String line2="------------------------------------------------";
    /**
     * Tracks whether mBroadcastReceiver is registered. onDestroy and the device-found branch can
     * both unregister it, and unregistering a receiver that is not registered throws.
     */
    boolean isRegister;
    /**
     * Rebuilt on each printOrderData call; printGoods appends to whichever list is current.
     */
    private ArrayList<PrintTextBean> printBeans;

    /**
     * 处理信息的Handler
     */
    public MyHandler mHandler ;

    /**
     * Created in getPrintData's posted lambda, so it binds to the main looper and its cases can
     * touch dialogs and toasts directly.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTOCONNECT:
                    // 17 is the length of a MAC address written as six hex pairs with five colons;
                    // anything else is ignored.
                    String autoConnectMAC = sp.getBTMAC();
                    if (autoConnectMAC != null && autoConnectMAC.length() == 17){
                        connectbt(autoConnectMAC, false);
                    }
                    break;
                case CHECKPAGE:
                    Log.e(TAG, "收到检查纸命令CHECKPAGE");
                    // The guard keeps a second check from being issued while one is pending.
                    if (checkpageing == 0) {
                        checkpageing = 1;
                        btf.Check_Paper();
                    }
                    break;
                case BluetoothFactory.CONNECT_STATE:// 连接结果
                    // Any connection answer first cancels the pending timeout. State 1 saves the
                    // MAC and prints, state 2 marks a disconnect, and any other value counts as a
                    // failure.
                    mHandler.removeMessages(CONNECT_OUT_TIME);
                    if (msg.getData().getString("state").equals("1")) {// 连接成功
                        connectstate = true;
                        String BTName = btf.getBTName();
                        String BTMAC = btf.getBTMAC();
                        sp.saveBTMAC(BTMAC);
                        Log.i(TAG, "打印机连接成功： BT_NAME:" + BTName + " BT_MAC:" + BTMAC);
                        showProgressDialog("正在打印中...");
                        printOrderData();
                    } else if(msg.getData().getString("state").equals("2")) { // 连接已断开
                        connectstate = false;
                        dismissProgress();
                    }else {// 连接失败
                        connectstate = false;
                        ToastUtils.show(MainActivity.this, R.string.printer_connection_failure);
                        dismissProgress();
                    }
                    break;

                case VOLTAGE:
                    // 检测打印机电量
                    btf.getVoltage();
                    break;
                case BluetoothFactory.VOLTAGE:
                    // 得到打印机电量
                    String voltage = msg.getData().getString("Voltage");
                    Log.i(TAG, "打印机电量："+voltage);
                    break;
                case BluetoothFactory.CHECKPAGE_RESULT:
                    Log.e(TAG, "检查纸命令回调");
                    // Cleared first so a new check can be issued even when this result is then
                    // ignored.
                    checkpageing = 0;
                    // 获取返回是否有纸的message
                    Log.i(TAG, "打印状态"+isPrinting);
                    // A result arriving while a job is running is dropped, so a receipt is never
                    // started twice.
                    if (isPrinting){
                        return;
                    }
                    // State 1 means paper is present: isPrinting is set before printing so later
                    // results are ignored. Any other state ends the job with a toast.
                    if (msg.getData().getString("state").equals("1")) {// 有纸
                        Log.i(TAG, getString(R.string.printer_have_paper));
                        isPrinting=true;
                        printOrderData();
                    } else {// 没有纸
                        Log.i(TAG, getString(R.string.printer_does_not_have_paper));
                        ToastUtils.show(MainActivity.this, R.string.printer_does_not_have_paper);
                        dismissProgress();
                    }
                    break;
                case BluetoothFactory.PRINTSTATE:
                    // 在监听到打印完成后
                    boolean printstate = msg.getData().getBoolean("printstate");
                    // The progress dialog is closed whether the print succeeded or not; the
                    // outcome is only logged.
                    dismissProgress();
                    if (printstate) {// 打印成功
                        Log.e(TAG, "print completed");
                    } else {
                        Log.e(TAG, "print_failure");
                    }
                    break;
                case CONNECT_OUT_TIME:// 连接超时，10秒内没连接上，连接超时
                    // Reached only when no CONNECT_STATE arrived within the 10 s set in connectbt.
                    dismissProgress();
                    connectstate = false;
                    ToastUtils.show(MainActivity.this, R.string.printer_connection_failure);
                    break;

            }
        }
    }

    /**
     * 打印机
     */
    private void printOrderData() {
        showProgressDialog("正在打印中...");
        // The loop runs twice and appends the whole receipt each time, so one job prints two
        // identical copies in sequence.
        printBeans = new ArrayList<>();
        for (int i=0;i<2;i++){
            printBeans.add(new PrintTextBean("\r\n示例销售单", 2,2,50));
            printBeans.add(new PrintTextBean("购货单位："+orderBean.getCustomerShortName(), 1,1,20));
        printBeans.add(new PrintTextBean("联系电话："+orderBean.getContractMobilePhone(), 1,1,20));
        printBeans.add(new PrintTextBean("销售单号："+orderBean.getOrderCode(), 1,1,20));
        printBeans.add(new PrintTextBean("销售日期："+orderBean.getOrderDate(), 1,1,20));
        printBeans.add(new PrintTextBean("业务员："+orderBean.getPsnName(), 1,1,20));
        printBeans.add(new PrintTextBean("业务员电话："+orderBean.getPsnMobile(), 1,1,20));
        printBeans.add(new PrintTextBean(line, 1,1,20));
        // Column header; the four texts start at the interval positions 0, 250, 360 and 470.
        printBeans.add(new PrintTextBean("序号 商品名称", interval1, "数量", interval2, "单价", interval3, " 金额", interval4));
        // Order lines print before return lines. Each list is numbered from 1 and closed by its
        // own separator, and an empty list adds nothing.
        printGoods(orderBean.getOrderBVOS());
        printGoods(orderBean.getReturnBVOS());
        printBeans.add(new PrintTextBean("合计数量："+orderBean.getSumQuantity(), interval1, "", interval2, "合计金额："+orderBean.getSumAmount(), interval3, "", interval4));
        printBeans.add(new PrintTextBean("客户签名：", 1,1,20));
        printBeans.add(new PrintTextBean(" ", 1,2,60));
        printBeans.add(new PrintTextBean("  ", 1,2,60));
        }
        for (PrintTextBean bean:printBeans) {
            // Beans print in the order they were added. dismissProgress runs as soon as this loop
            // returns, which also clears isPrinting.
            bean.doPrint(btf);
        }
        dismissProgress();
    }

    void printGoods(List<OrderBean.OrderGoodsBean> data){
        // A null or empty list adds nothing, not even the closing separator.
        if (data==null ||data.size()<1)
            return;
        int j=1;
        for (OrderBean.OrderGoodsBean goodsBean:data){
            // Names are cut into chunks by CommonUtil.getSplitStr with 13. The first chunk shares
            // the row with quantity, price and amount; the rest become indented text lines.
            List<String> list= CommonUtil.getSplitStr(goodsBean.getGoodsName(),13);
            String space=" ";
            // The padding keeps names aligned: item 9 gives " 9  name" and item 10 gives " 10
            // name", so both names start at the fifth character.
            if (j<10){
                space="  ";
            }else {
                space=" ";
            }
            printBeans.add(new PrintTextBean(" "+j+space+list.get(0), interval1, goodsBean.getQuantity(), interval2, goodsBean.getHsPrice(), interval3, goodsBean.getHsAmount(), interval4,right));
            for (int i=1;i<list.size();i++){
                // The last continuation line uses 30 as its final argument and the others 10, so
                // the spacing after a wrapped name differs from the spacing inside it.
                if (i==list.size()-1){
                    printBeans.add(new PrintTextBean("    "+list.get(i),1,1,30));
                }else {
                    printBeans.add(new PrintTextBean("    "+list.get(i),1,1,10));
                }
            }
            j++;
        }
        printBeans.add(new PrintTextBean(line, 1,1,20));
    }
    private void printOrderDataDirectly(){
        // Sends the same two-copy receipt straight to btf line by line, with no printBeans list in
        // between.
        for (int i=0;i<2;i++){
            btf.PrintText("\r\n示例销售单", 2,2,50);
            btf.PrintText("购货单位："+orderBean.getCustomerShortName(), 1,1,20);
            btf.PrintText("联系电话："+orderBean.getContractMobilePhone(), 1,1,20);
            btf.PrintText("销售单号："+orderBean.getOrderCode(), 1,1,20);
            btf.PrintText("销售日期："+orderBean.getOrderDate(), 1,1,20);
            btf.PrintText("业务员："+orderBean.getPsnName(), 1,1,20);
            btf.PrintText("业务员电话："+orderBean.getPsnMobile(), 1,1,20);
            btf.PrintText(line, 1,1,20);
            btf.Printcolumncontent("序号 商品名称", interval1, "数量", interval2, "单价", interval3, " 金额", interval4);
            printGoodsDirectly(orderBean.getOrderBVOS());
            printGoodsDirectly(orderBean.getReturnBVOS());
            btf.Printcolumncontent("合计数量："+orderBean.getSumQuantity(), interval1, "", interval2, "合计金额："+orderBean.getSumAmount(), interval3, "", interval4);
            btf.PrintText("客户签名：", 1,1,20);
            btf.PrintText(" ", 1,2,60);
            btf.PrintText("  ", 1,2,60);
        }
        dismissProgress();
    }
    void printGoodsDirectly(List<OrderBean.OrderGoodsBean> data){
        // Same rules as printGoods: skip empty lists, number from 1, pad single digits with two
        // spaces, and wrap names into 13-character chunks.
        if (data==null ||data.size()<1)
            return;
        int j=1;
        for (OrderBean.OrderGoodsBean goodsBean:data){
            List<String> list= CommonUtil.getSplitStr(goodsBean.getGoodsName(),13);
            String space=" ";
            if (j<10){
                space="  ";
            }else {
                space=" ";
            }
            btf.Printcolumncontent(" "+j+space+list.get(0), interval1, goodsBean.getQuantity(), interval2, goodsBean.getHsPrice(), interval3, goodsBean.getHsAmount(), interval4,right);
            for (int i=1;i<list.size();i++){
                if (i==list.size()-1){
                    btf.PrintText("    "+list.get(i),1,1,30);
                }else {
                    btf.PrintText("    "+list.get(i),1,1,10);
                }
            }
            j++;
        }
        btf.PrintText(line, 1,1,20);
    }
    /**
     * 蓝牙相关*****************************************************************************************************************************************************
     **/

    /**
     * 启动搜索蓝牙
     */
    private void startScan() {
        // A null default adapter means the device has no Bluetooth hardware.
        _bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (_bluetooth != null) {
            // enable() only starts switching the radio on, so isEnabled is still false just after
            // it and this call skips the scan; the STATE_ON broadcast then calls startScan again.
            if (!_bluetooth.isEnabled() && _bluetooth.enable()) {
                // 蓝牙开启需要时间，开启完成(STATE_ON)的广播到达后再搜索
                Log.v(TAG, "Enable BluetoothAdapter");
            }
            if (_bluetooth.isEnabled()) {

                showProgressDialog("正在搜索打印机...");

                // Any running discovery is cancelled before a new one starts. isHavePrint is reset
                // so the finish check judges this scan only.
                _bluetooth.cancelDiscovery();
                isHavePrint = false;
                _bluetooth.startDiscovery();
            }
        } else {
            ToastUtils.show(this, "当前设备没有蓝牙模块");
            Log.d(TAG, "当前设备没有蓝牙模块");
        }
    }

    /**
     * 广播接收器
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Runs on the main thread for broadcasts registered with registerReceiver, so the
            // dialogs and handlers used below are reached directly.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 处理找到的设备
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The first found device whose name contains DP is taken. Discovery is stopped and
                // the receiver unregistered before connecting, so no second device starts another
                // connection and discovery does not slow the link.
                if (bluetoothDevice!=null && !TextUtils.isEmpty(bluetoothDevice.getName())&&bluetoothDevice.getName().contains("DP")){
                    Log.e(TAG, "处理蓝牙扫描到："+bluetoothDevice.getName());
                    isHavePrint=true;
                    stopSearch();//停止搜索设备
                    unRegisterBroadcast();//停止广播
                    // 连接蓝牙
                    connectbt(bluetoothDevice.getAddress(), false);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 处理完成
                Log.d(TAG, "finish discovery");
                // Waits 3000 ms after discovery ends; if no printer was found in that time, the
                // user is told and the progress dialog is closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHavePrint){
                            ToastUtils.show(MainActivity.this,"没有查找到可用的打印设备");
                            dismissProgress();
                        }
                    }
                },3000);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                // Completes the enable path of startScan: once the radio reports STATE_ON, the
                // scan runs with the receiver still registered.
                startScan();
            }
        }
    };
    /**
     * Set when a matching printer is found and read by the delayed check after discovery ends.
     */
    boolean isHavePrint;

    /**
     * 注册广播接收器
     */
    public void registerBroadcast() {
        // 在得到的蓝牙设备列表中:选择自己的蓝牙打印机
        IntentFilter filter = new
                IntentFilter();
        // Found devices, end of discovery and radio state changes are the three events the
        // receiver acts on.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 当蓝牙有状态改变的时候，在接收器中我们会接受到Action
        registerReceiver(mBroadcastReceiver, filter);
        // Marks the receiver as registered so unRegisterBroadcast unregisters it only once.
        isRegister = true;
    }
    /**
     * 停止搜索设备
     */
    public void stopSearch() {
        // Does nothing if no scan ever ran, since _bluetooth is set only in startScan.
        if (_bluetooth != null)
            _bluetooth.cancelDiscovery();
    }
    /**
     * 停止广播
     */
    private void unRegisterBroadcast() {
        // The isRegister check keeps the second call, from onDestroy after a device was found,
        // from unregistering twice.
        if (mBroadcastReceiver != null & isRegister) {
            this.unregisterReceiver(mBroadcastReceiver);
            isRegister = false;
        }
    }
    @Override
    public void onBackPressed() {
        // The back key is consumed with no action: the activity is not closed and the WebView does
        // not go back.
        return;
    }

}
